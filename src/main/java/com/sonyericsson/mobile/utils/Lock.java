package com.sonyericsson.mobile.utils;

/**
 * This class implements a basic mutex which grants locks in a FIFO order.
 * ReentrantLock offers a similar functionality which can be
 * used instead of Lock after some small modifications.
 * ReentrantLock though is not available in all JRE's.
 */
public class Lock {

    /**
     * The number of free places to allocate when queue is full.
     */
    private static final int CAPACITY_INCREMENT = 10;
    
    /**
     * Queue of threads waiting for the lock.
     */
    private Thread [] queue = null;
    
    /**
     * Position of the last place retained in the queue.
     */
    private int tail = 0;
    
    /**
     * Number of locks currently granted.
     */
    private int numberOfLocks = 0;
    
    /**
     * The thread locking the mutex.
     */
    private Thread locker = null;

    /**
     * Constructor.
     */
    public Lock() {
        queue = new Thread[CAPACITY_INCREMENT];
    }

    /**
     * Acquires the mutex.
     * Processing waits until the mutex is free.
     * Lock calls can be nested within threads.
     */
    public synchronized void lock() {
        // The owner re-entering only bumps the count. Any other thread queues while the mutex is
        // held.
        Thread locker = Thread.currentThread();

        if ((this.locker != locker) && ((this.locker != null) || (tail > 0))) {
            queue[tail] = locker;

            tail++;
            // Grows by CAPACITY_INCREMENT once full, so tail always indexes a free slot.
            if (tail >= queue.length) {
                Thread [] newQueue = new Thread[queue.length + CAPACITY_INCREMENT];
                System.arraycopy(queue, 0, newQueue, 0, queue.length);
                queue = null;
                queue = newQueue;
                System.gc();
            }

            // notifyAll wakes every waiter, but only the thread at the head of the queue may
            // proceed once the owner has released. The others wait again. Interrupts are
            // swallowed, so interrupting does not abandon lock().
            while ((this.locker != null) || (queue[0] != locker)) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }

            // Removes itself from the head, shifting the remaining waiters forward by one.
            tail--;
            System.arraycopy(queue, 1, queue, 0, tail);
            queue[tail] = null;
        }

        if (this.locker != locker) {
            // we did not "wait" above so here we will own the lock
        }

        this.locker = locker;

        numberOfLocks++;
    }

    /**
     * Unlocks the mutex.
     * 
     */
    public final synchronized void unlock() {
        Thread locker = Thread.currentThread();

        // Only the owner may unlock. Any other thread gets a RuntimeException.
        if (this.locker != locker) {
            throw new RuntimeException();
        } else {
            numberOfLocks--;

            // Every lock() needs its own unlock(). Only the last one frees the mutex and wakes the
            // waiters.
            if (numberOfLocks == 0) {
                this.locker = null;
                notifyAll();
            }
        }
    }
}
