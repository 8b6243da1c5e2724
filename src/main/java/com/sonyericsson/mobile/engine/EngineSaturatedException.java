package com.sonyericsson.mobile.engine;

/**
 * Exception thrown when trying to put a state change into an already full
 * <code>ReliableEngine</code>
 * <p>
 * By default, the <code>ReliableEngine</code> will block the calling thread
 * until it can successfully add a new state change to the <code>ReliableEngine</code>.
 * If this behaviour is unwanted, an exception can be thrown instead.
 * <p>
 * An engine can also be configured to ignore new state changes, to discard old
 * state changes, or to expand its queue.
 *
 */
public class EngineSaturatedException extends RuntimeException {
	
	/**
	 * Creates a new <code>EngineSaturatedException</code>
	 */
	public EngineSaturatedException() {
		// Unchecked, so switchState() callers need not catch it. ReliableEngine throws it only
		// under THROW_EXCEPTION, on the calling thread.
		super();
	}
	
	/**
	 * Creates a new <code>EngineSaturatedException</code> with the 
	 * specified detail message.
	 * @param s The detail message.
	 */
	public EngineSaturatedException(final String s) {
		super(s);
	}
}
