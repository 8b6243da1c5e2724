/*
 * The first test stops an engine that has an empty handler right after starting it, and
 * engineStopped must still arrive within five seconds. The second keeps a ReliableEngine's handler
 * blocked on a latch and fills its queue. It then starts two threads whose switchState calls must
 * wait, stops the engine and frees the handler. Both threads must end within five seconds.
 */
package com.sonyericsson.mobile.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Stopping the state machines that the handlers and the recorder run on.
 */
public class EngineTest {

    @Test
    public void aStopRightAfterStartEndsTheEngine() throws Exception {
        final CountDownLatch stopped = new CountDownLatch(1);
        Engine engine = new Engine() {
            protected void handleState(int currentState) {
            }
        };
        engine.addEngineListener(new EngineListener() {
            public void engineStarted(Engine e) {
            }

            public void engineStopped(Engine e) {
                stopped.countDown();
            }
        });
        engine.start();
        engine.stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aStopReleasesCallersBlockedOnAFullQueue() throws Exception {
        final CountDownLatch handling = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final ReliableEngine engine = new ReliableEngine() {
            protected void handleState(State state) {
                handling.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        };
        engine.start();
        handling.await();
        // the default state is being handled; four more fill the queue of five
        for (int i = 1; i <= 4; i++) {
            engine.switchState(new State(i));
        }
        Thread[] callers = new Thread[2];
        for (int i = 0; i < callers.length; i++) {
            callers[i] = new Thread(() -> engine.switchState(new State(9)));
            callers[i].start();
        }
        // The pause makes it likely, though not certain, that both callers are already waiting
        // when stop runs.
        Thread.sleep(200);
        engine.stop();
        // Stop comes before the release, so the stop alone must free the callers while the handler
        // is still blocked.
        release.countDown();
        for (Thread caller : callers) {
            caller.join(5000);
            // join gives up after five seconds even if the thread still runs, so isAlive is what
            // detects a caller left blocked.
            assertFalse(caller.isAlive());
        }
    }
}
