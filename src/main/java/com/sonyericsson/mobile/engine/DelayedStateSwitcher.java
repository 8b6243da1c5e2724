package com.sonyericsson.mobile.engine;

import java.util.TimerTask;

/**
 * Timer task that switches the state of an Engine when the timer expires.
 */
public class DelayedStateSwitcher extends TimerTask {
	
	private Engine engine = null;
	/**
	 * 0 is Engine.STATE_DEFAULT, used by the one-argument constructor.
	 */
	private int state = Engine.STATE_DEFAULT;
	
	/**
	 * Creates a new DelayedStateSwitcher that will switch the state of pEngine
	 * to the default state when it ends.
	 * 
	 * @param pEngine The engine to switch
	 */
	public DelayedStateSwitcher(Engine pEngine) {
		this.engine = pEngine;
	}
	
	/**
	 * Creates a new DelayedStateSwitcher that will switch the state of pEngine
	 * to pState when it ends.
	 * 
	 * @param pEngine The engine to switch
	 * @param pState The state that should be set when time runs out
	 */
	public DelayedStateSwitcher(Engine pEngine, int pState) {
		this.engine = pEngine;
		this.state = pState;
	}
	
	/**
	 * This method is called when a timer expires and switches the engine's 
	 * state.
	 */
	@Override
	public void run() {
		// Runs on the timer's thread. Engine.switchState() ignores the call if the engine is not
		// running by then.
		this.engine.switchState(this.state);
	}
	
	/**
	 * Sets the engine to switch state of when the timer ends.
	 * 
	 * @param pEngine The engine to switch state of when the timer ends
	 */
	public final void setEngine(Engine pEngine) {
		// The setters only matter if called before the timer fires.
		this.engine = pEngine;
	}
	
	/**
	 * Sets the state to switch the engine to when the timer ends.
	 * 
	 * @param pState The state that will switch to on end
	 */
	public final void setState(int pState) {
		this.state = pState;
	}
}
