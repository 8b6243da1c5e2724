package com.sonyericsson.mobile.engine;

import com.sonyericsson.mobile.logging.Log;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Abstract state-machine engine base class.<br>
 * <br>
 * This engine is a finite state-machine engine implementation.<br>
 * The main thread will handle each event (states) in its queue<br>
 * in the same order as they where added.<br>
 * <br>
 * To trigger events/states to the engine, call switchState().<br>
 * The engine holds space for a number of events (see DEFAULT_CAPACITY);<br>
 * what happens when the queue is full depends on the saturation behaviour.<br>
 */
public abstract class ReliableEngine implements Runnable {
	
	
	/*
	 * Default class instance of model state and its value.
	 */
	public static final int STATE_DEFAULT_ID = 0;
	/**
	 * Null transitions let the default state follow any state.
	 */
	public static final State STATE_DEFAULT = new State(STATE_DEFAULT_ID, null); 

	/*
	 * Constants indicating what the engine should do if it gets
	 * saturated by more state changes than the max capacity.
	 */
	public static final int BLOCK_ON_STATE_CHANGES 	= 0; // This is default behaviour.
	public static final int THROW_EXCEPTION 		= 1;
	public static final int DO_NOTHING 				= 2; // Nice if you only want the first few state changes.
	public static final int DISCARD_OLD				= 3; // Nice if you're only interested in the latest state change.
	public static final int EXPAND_QUEUE 			= 4; 
	// Means the queue will never be saturated.

	
	/*
	 * Saturated means all the spaces for buffering next states are full
	 */
	private int saturationBehaviour = BLOCK_ON_STATE_CHANGES;
	/**
	 * An empty queue and a full one both have end == current; this flag tells them apart. It is
	 * set when an insert makes end reach current.
	 */
	private boolean saturated = false;
	/*
	 * True while the engine thread handles the state at current; DISCARD_OLD clears it when it
	 * drops that state.
	 */
	private boolean handling = false;
 
	
	/*
	 * The previous state
	 */
	private State lastState = null;

	/*
	 * The lock
	 */
	Object lock = new Object();

	/*
	 * A reference to the MIDlet to get resources etc from
	 */
	private MIDlet midlet = null;

	/*
	 * The Thread running the state machine
	 */
	private Thread thread = null;

	/*
	 * Indicates whether or not the state machine is running
	 */
	private boolean isRunning = false;

	/*
	 * The objects that listen to certain events of this engine.
	 */
	private Vector listeners = null;

	/*
	 * @field stateQueue contains all the next state changes that will occur 
	 * 
	 */
	private State[] stateQueue = null;
	/*
	 * Used to indicate where in the state array the manager currently finds,
	 * i.e. where the next state change will be taken from. 
	 */
	private int current = 0;
	/*
	 * The end is where the next event should be put in the state array.
	 */
	private int end = 0;
	
	/*
	 * @field capacity is the number of events an engine can hold at one time.
	 * This is dynamic and can be expanded when loads of events in one state is needed.
	 */
	private static final int DEFAULT_CAPACITY = 5;
	/**
	 * Always equals stateQueue.length; slots are used as a ring indexed modulo capacity.
	 */
	private int capacity = DEFAULT_CAPACITY;

	/*
	 * This is a flag signalling whether or not the engine wants to cascade
	 * a stop to other engines. This can be used to signal that a complete
	 * shut down of the MIDlet wants to be achieved.
	 */
	private boolean cascadeStop = false;


	/**
	 * Standard constructor.
	 */
	public ReliableEngine() {
		init(null, null);
	}


	/**
	 * Constructor which can be used to add a single listener directly to the
	 * Engine object.
	 * @param listener
	 * @throws NullPointerException if Listener parameter is null
	 */
	public ReliableEngine(final ReliableEngineListener listener) throws NullPointerException {
		//Make sure Listener is not null
		if (listener == null) {
			throw new NullPointerException("Listener parameter may not be null when using Engine(EngineListener) contructor");
		}
		init(listener, null);

	}


	/**
	 * Constructor which can be used to add a single listener and the MIDlet object to
	 * the Engine object.
	 * @param listener
	 * @param midlet
	 * @throws NullPointerException if a parameter is null.
	 */
	public ReliableEngine(final ReliableEngineListener listener, final MIDlet midlet)
	throws NullPointerException {
		//Make sure parameters are not null
		if (listener == null) {
			throw new NullPointerException("Listener parameter may not be null when using Engine(Listener, MIDlet) contructor");
		}
		if (midlet == null) {
			throw new NullPointerException("MIDlet parameter may not be null when using Engine(Listener, MIDlet) contructor");
		}
		init(listener, midlet);

	}


	/**
	 * Constructor which can be used to add the MIDlet object to the Engine object.
	 * @param midlet
	 * @throws NullPointerException if MIDlet parameter is null.
	 */
	public ReliableEngine(final MIDlet midlet) throws NullPointerException {

		//Make sure MIDlet is not null
		if (midlet == null) {
			throw new NullPointerException("MIDlet parameter may not be null when using Engine(MIDlet) contructor");
		}

		init(null, midlet);

	}


	/**
	 * Initialisation method to be called by complementary constructors
	 * @param listener
	 * @param midlet
	 */
	private void init(final ReliableEngineListener listener, final MIDlet midlet) {

		this.listeners = new Vector();
		this.addEngineListener(listener);
		this.midlet = midlet;
		
		stateQueue = new State[capacity]; 

	}


	/**
	 * Starts the state machine.<br>
	 * Does nothing if the engine was already started.
	 */
	public final void start() {
		synchronized (lock) {
			if (thread == null) {
				//Flag that the engine is running
				this.isRunning = true;

				//Set states to default
				this.current = 0;
				// Slot 0 is preloaded with STATE_DEFAULT, so the first state queued after each start is
				// the default one.
				this.end = 1;
				this.stateQueue[current] = STATE_DEFAULT; // Make it a legal state change.
				this.saturated = false;
				thread = new Thread(this);
				thread.start();
			} else {
				//Engine already started
				return;
			}
		}
	}


	/**
	 * Stops this Engine without cascading the stop.<br>
	 * Flags this Engine as complete and terminates execution of run().<br>
	 */
	public final void stop() {
		synchronized (lock) {
			this.stop(false);
		}
	}


	/**
	 * Stops this Engine and flags whether the stop should cascade to other
	 * Engines. The Engine finishes after the current state has been handled.
	 * @param cascadeStop
	 */
	public final void stop(final boolean cascadeStop) {

		synchronized (lock) {
			//Set cascadestop to passed value
			this.cascadeStop = cascadeStop;

			//Set this engine to be stopped
			this.isRunning = false;

			this.lock.notifyAll();
		}
	}


	/**
	 * The method containing the state machine.<br>
	 * The queue starts with STATE_DEFAULT.
	 */
	@Override
	public final void run() {

		//If any listeners listening for engine start...
		if (this.listeners.size() != 0) {
			for (final Enumeration i = this.listeners.elements(); i.hasMoreElements();) {
				final ReliableEngineListener el = (ReliableEngineListener) i.nextElement();
				el.engineStarted(this);
			}
		}
		//----------------------------------------------
		//Below is the reliable engine.
		//----------------------------------------------

		//Runforever
		while (this.isRunning) {
			State state;
			synchronized (lock) {
				// Fetch the next state change in queue
				// Wait for a new state change if there is no new ones to handle:

				state = stateQueue[current];
				// A null slot at current means the queue is empty. Looped so a wakeup without a
				// new state waits again; stop() ends the wait with the slot still null.
				while (stateQueue[current] == null && isRunning) {
					try {
						lock.wait();
					} catch (InterruptedException e) {}
					state = stateQueue[current];
				}
				handling = (state != null);
			}
			// state is null only when stop() ended the wait.
			if (state != null) {
				// handleState() runs outside the lock so other threads, and the handler itself,
				// can queue states meanwhile. A state whose transitions reject lastState is
				// skipped and lastState is kept. Under BLOCK_ON_STATE_CHANGES a handler must not
				// queue into a full queue, since only this thread frees slots.
				if (state.allowedToSwitch(lastState)) {
					handleState(state);
					lastState = state;
				}
				synchronized (lock) {
					// Rolls on unless DISCARD_OLD already dropped the handled state.
					if (handling) {
						stateQueue[current] = null;
						current++;
						current %= capacity;
						saturated = false;
					}
					handling = false;
					// Wakes switchState() callers blocked on a full queue.
					lock.notifyAll();
				}
			}

		} //END while: (this.isRunning == true)

		synchronized (lock) {
			// Drops states still queued so a later start() begins with only STATE_DEFAULT.
			for (int i = 0; i < stateQueue.length; i++) {
				stateQueue[i] = null;
			}

			//Before exiting, de-refer the thread so the engine can be started again
			this.thread = null;
		}

		//If any listeners listening for engine stop...
		if (this.listeners.size() != 0) {
			for (final Enumeration i = this.listeners.elements(); i.hasMoreElements();) {
				final ReliableEngineListener el = (ReliableEngineListener) i.nextElement();
				el.engineStopped(this);
			}
		}

	}


	/**
	 * Handler method to be called by thread to handle next state.
	 * @param state The state to be handled. 
	 */
	protected abstract void handleState(final State state);

	
	/**
	 * Called when new state changes (will be put in queue for later)
	 * are to be added.
	 * <p>
	 * Switches to a new state when the current state is done.<br>
	 * Ignored if the engine is not running.
	 */
	public final void switchState(final State nextState) {
		synchronized (lock) {
			// nextState is used before the running check, so a null state throws even when the
			// engine is stopped.
			Log.log("ReliableEngine.switchState(" + nextState.stateID + ") " +
					"Current: "+current+" End: "+end+" Capacity: " + capacity);
			if (this.isRunning) {
				if (saturated) {
					// wait() releases the lock so the engine thread can free a slot; loops until
					// one is free or the engine is stopped.
					while (saturated && saturationBehaviour == BLOCK_ON_STATE_CHANGES && isRunning) {
						try {
							Log.log("Reliable engine, blocking a state change: " + Thread.currentThread());
							lock.wait();
							Log.log("Reliable engine, block lifted:            " + Thread.currentThread());
						} catch (InterruptedException e) {}
					}
					switch (saturationBehaviour) {
					case BLOCK_ON_STATE_CHANGES:
						// This is the default, handled by the while.
						Log.log("ReliableEngine saturated: blocking next.");
						break;
					case THROW_EXCEPTION:
						throw new EngineSaturatedException(
								"ReliableEngine saturated. The queue is full when trying to add a new state.");
					case DO_NOTHING:
						Log.log("ReliableEngine saturated: doing nothing.");
						break;
					case DISCARD_OLD:
						Log.log("ReliableEngine saturated: discarding old.");
						// Drops the oldest queued state. Example: capacity 5, current == end == 2:
						// slot 2 is cleared, current becomes 3, the new state goes into slot 2 and
						// the queue is full again.
						stateQueue[current++] = null;
						current %= capacity;
						handling = false;
						break;
					case EXPAND_QUEUE:
						// Doubles capacity, e.g. 5 to 10 to 20. setCapacity() leaves saturated
						// alone, so it is cleared here.
						setCapacity(capacity * 2);
						Log.log("ReliableEngine saturated: queue expanded. " +
								" Current: "+current+" End: "+end+" Capacity: " + capacity);
						saturated = false;
						break;
					}
				}
				// Only DO_NOTHING on a full queue, or a stop while blocked, drops the new state;
				// THROW_EXCEPTION has already left and the others have made room.
				if (isRunning && (!saturated || saturationBehaviour != DO_NOTHING)) {
					stateQueue[end] = null;
					stateQueue[end] = nextState;
					end++;
					end %= capacity;
					// Reaching current after an insert means every slot is taken.
					saturated = (end == current) ? true : false;
				}
				lock.notifyAll();
			}
		}// END lock 
	}


	/**
	 * Adds a listener that listens to Engine events.<br>
	 * Null and already added listeners are ignored.
	 * @param engineListener
	 */
	public final void addEngineListener(final ReliableEngineListener engineListener) {
		if (engineListener != null) {
			if (this.listeners.contains(engineListener) == false) {
				this.listeners.addElement(engineListener);
			}
		}
	}


	/**
	 * Removes a listener that listens to Engine events.
	 * @param engineListener
	 */
	public final void removeEngineListener(final ReliableEngineListener engineListener) {
		if (engineListener != null) {
			this.listeners.removeElement(engineListener);
		}
	}


	//-------------------------------------------------------------------------------------
	//SIMPLE PROTECTED METHODS
	//-------------------------------------------------------------------------------------

	/**
	 * Subclass accessor for the MIDlet.
	 * @return The MIDlet given at construction, or null
	 */
	protected final MIDlet getMidlet() {
		return this.midlet;
	}


	public final boolean isRunning () {
		return isRunning;
	}


	public final boolean wantsCascadeStop() {
		return this.cascadeStop;
	}


	/**
	 * @return The current saturation behaviour of the state queue
	 */
	public int getSaturationBehaviour() {
		return saturationBehaviour;
	}

	/**
	 * @param pSaturationBehaviour The saturation behaviour to set
	 * @throws IllegalArgumentException If wrong behaviour state provided
	 */
	public void setSaturationBehaviour(int pSaturationBehaviour) {
		// Relies on the behaviour constants being the consecutive values 0 to 4.
		if (pSaturationBehaviour < BLOCK_ON_STATE_CHANGES 
				|| pSaturationBehaviour > EXPAND_QUEUE) {
			throw new IllegalArgumentException("Illegal saturation behaviour for ReliableEngine: " 
					+ pSaturationBehaviour);
		}
		this.saturationBehaviour = pSaturationBehaviour;
	}

	/**
	 * @return The current maximum amount of queued state changes allowed.
	 */
	public int getCapacity() {
		return capacity;
	}

	/**
	 * Sets the maximum amount of state changes allowed in queue.
	 * <p>The new capacity must be larger or equal to the old.
	 * <p>Copies the old state queue and inserts it into the new one
	 * @param pCapacity The new capacity of state changes allowed in queue
	 * @throws IllegalArgumentException if the new capacity is less than the the current capacity
	 */
	public void setCapacity(int pCapacity) {
		synchronized (lock) {
			// An equal capacity is accepted and just unrolls the ring.
			if (pCapacity < capacity) {
				throw new IllegalArgumentException(
						"Cannot shrink capacity of a ReliableEngine. " + pCapacity + "<" + capacity);
			}
			
			State[] newStateQueue = new State[pCapacity];
			// Unrolls the ring so the oldest state lands at index 0. Example: capacity 5, current
			// 3, end 1 holds states in slots 3, 4, 0; they move to 0, 1, 2 and end becomes (1 - 3
			// + 5) % 5 = 3. A full queue holds capacity states, so end becomes the old capacity,
			// taken modulo the new one so an equal capacity wraps to 0.
			System.arraycopy(stateQueue, current, newStateQueue, 0, capacity - current);
			System.arraycopy(stateQueue, 0, newStateQueue, capacity - current, current);
			
			// The queued states now start at 0; the next free slot follows the last of them
			end = (saturated ? capacity : (end - current + capacity) % capacity) % pCapacity;
			current = 0;
			stateQueue = null;
			stateQueue = newStateQueue;
			// Updated together with the array to keep capacity equal to stateQueue.length.
			capacity = pCapacity;
		}
	}

}//END class
