package com.sonyericsson.mobile.engine;

import com.sonyericsson.mobile.utils.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Abstract state-machine engine base class.<br>
 * <br>
 * You can switch to a next state at any time, even when you're inside of another state.<br>
 * Only the latest switch is kept; for a queue of state changes, use ReliableEngine.
 */
public abstract class Engine implements Runnable {

  /**
   * States are plain ints chosen by subclasses; run() always starts in this one.
   */
  public static final int STATE_DEFAULT = 0;

  /*
   * The number of instances of this class in total.
   */
  private static long instanceCount = 0;

  /*
   * A reference to the MIDlet to get resources etc from
   */
  private MIDlet midlet = null;

  /*
   * The next state
   */
  private int nextState = STATE_DEFAULT;

  /*
   * The current state
   */
  private int currentState = STATE_DEFAULT;

  /*
   * The previous state
   */
  private int lastState = STATE_DEFAULT;

  /*
   * The Thread running the state machine
   */
  private Thread thread = null;

  /*
   * Indicates whether or not the state machine is running
   */
  private boolean isRunning = false;

  /*
   * Indicates whether or not the state of the machine has changed
   */
  private boolean stateHasChanged = false;

  /*
   * The objects that listen to certain events of this engine.
   */
  private Vector listeners = null;

  /*
   * This is a flag signalling whether or not the engine wants to cascade
   * a stop to other engines. This can be used to signal that a complete
   * shut down of the MIDlet wants to be achieved.
   */
  private boolean cascadeStop = false;

  /*
   * This engine instance's number
   */
  private final long instanceNumber;

  /**
   * The name of this engine. To help debugging and tracking both
   * Engines and EngineListeners.
   */
  private String aEngineName;

  /**
   * Standard constructor.
   */
  public Engine() {

    // Instance numbers start at 1 and appear only in the thread name.
    this.instanceNumber = ++Engine.instanceCount;
    init(null, null);

  }

  /**
   * Constructor which can be used to add a single listener directly to the
   * Engine object.
   * @param listener
   * @throws NullPointerException if Listener parameter is null
   */
  public Engine(final EngineListener listener) throws NullPointerException {

    //Make sure Listener is not null
    if (listener == null) {
      throw new NullPointerException("Listener parameter may not be null when using Engine(EngineListener) contructor");
    }

    this.instanceNumber = ++Engine.instanceCount;
    init(listener, null);

  }

  /**
   * Constructor which can be used to add a single listener and the MIDlet object to
   * the Engine object.
   * @param listener
   * @param midlet
   * @throws NullPointerException if a parameter is null.
   */
  public Engine(final EngineListener listener, final MIDlet midlet) throws NullPointerException {

    //Make sure parameters are not null
    if (listener == null) {
      throw new NullPointerException("Listener parameter may not be null when using Engine(Listener, MIDlet) contructor");
    }
    if (midlet == null) {
      throw new NullPointerException("MIDlet parameter may not be null when using Engine(Listener, MIDlet) contructor");
    }

    this.instanceNumber = ++Engine.instanceCount;
    init(listener, midlet);

  }

  /**
   * Creates an engine with visibility during debugging.
   * 
   * @param engineName
   */
  public Engine(String engineName) {
    // Set before start() is called, so it can be used in the thread name.
    this.instanceNumber = ++Engine.instanceCount;
    // Usual initialization.
    init(null, null);
    // Set the engine name.
    this.aEngineName = engineName;
  }

  /**
   * Constructor which can be used to add the MIDlet object to the Engine object.
   * @param midlet
   * @throws NullPointerException if MIDlet parameter is null.
   */
  public Engine(final MIDlet midlet) throws NullPointerException {

    //Make sure MIDlet is not null
    if (midlet == null) {
      throw new NullPointerException("MIDlet parameter may not be null when using Engine(MIDlet) contructor");
    }

    this.instanceNumber = ++Engine.instanceCount;
    init(null, midlet);

  }

  /**
   * Initialisation method to be called by complementary constructors
   * @param listener
   * @param midlet
   */
  private void init(final EngineListener listener, final MIDlet midlet) {

    this.listeners = new Vector();
    // addEngineListener() skips null, so constructors without a listener leave the list empty.
    this.addEngineListener(listener);
    this.midlet = midlet;

  }

  /**
   * Used to generate nice instance names.
   */
  private String getInstanceName() {

    // Keeps only the text after the last dot. Example: class a.b.MyEngine, instance 3, name "net"
    // gives "MyEngine-3 [net]".
    final String[] parts = StringUtils.split(this.getClass().getName(), ".");
    final String simpleThisClassName = parts[(parts.length - 1)];
    return
    ((this.aEngineName != null) ?
        (simpleThisClassName + "-" + this.instanceNumber + " [" + this.aEngineName + "]") :
          (simpleThisClassName + "-" + this.instanceNumber));

  }

  /**
   * Starts the state machine.<br>
   * Override this if you want to initialize something just before the state machine
   * starts running. If overridden, be sure to call super.start()
   * or thread is not started. Does nothing if the engine was already started.
   */
  public synchronized void start() {

    // run() sets thread back to null when it returns, so start() works again after a stop has
    // finished. Calling it while the old thread is still finishing does nothing.
    if (this.thread == null) {

      //Flag that the engine is running, here so that a stop() made before run() begins is kept
      this.isRunning = true;

      this.thread = new Thread(this, this.getInstanceName());
      this.thread.start();

    } else {

      //Engine already started
      return;

    }

  }

  /**
   * Stops this Engine without cascading the stop.<br>
   * Flags this Engine as complete and terminates execution of run().<br>
   */
  public final synchronized void stop() {

    this.stop(false);

  }

  /**
   * Stops this Engine and flags whether the stop should cascade to other
   * Engines. The Engine finishes after the current state has been handled.
   * @param cascadeStop
   */
  public final synchronized void stop(final boolean cascadeStop) {

    //Set cascadestop to passed value
    this.cascadeStop = cascadeStop;

    //Set this engine to be stopped
    this.isRunning = false;

    // Wakes run() out of wait() so it sees isRunning false and leaves the loop without switching
    // state.
    this.notifyAll();

  }

  /**
   * The method containing the state machine.<br>
   * Note that the states are reset to STATE_DEFAULT when the machine starts.
   */
  @Override
  public final synchronized void run() {

    //Set states to default
    this.nextState = Engine.STATE_DEFAULT;
    this.currentState = Engine.STATE_DEFAULT;
    this.lastState = Engine.STATE_DEFAULT;

    //If any listeners listening for engine start...
    if (this.listeners.size() != 0) {
      for (final Enumeration i = this.listeners.elements(); i.hasMoreElements();) {
        final EngineListener el = (EngineListener) i.nextElement();
        // Listeners are called on the engine thread while it holds the engine's monitor.
        el.engineStarted(this);
      }
    }

      //Runforever
      while (this.isRunning) {

        //Indicate that the state HAS NOT been changed
        this.stateHasChanged = false;

        //Run this state
        this.handleState(this.currentState);

        //Always check whether or nor we chould keep the loop running
        if (this.isRunning) {

          //If current has not been already altered, wait
          //for a state switch.
          if (this.stateHasChanged == false) {

            //Wait until a state is switched
            try {
              // wait() releases the monitor. The whole of run() is synchronized, so switchState()
              // and stop() from other threads block while handleState() runs and only get in here.
              // If woken without a switch, nextState still equals currentState, so the same state
              // is handled again.
              this.wait();
            } catch (final InterruptedException e) {
            }

          }

          //Always switch state
          this.lastState = this.currentState;
          // Only the latest nextState is used: two switches made during one handleState() leave
          // only the second.
          this.currentState = this.nextState;

        }

      } //END while: (this.isRunning == true)

    //Before exiting, de-refer the thread so the engine can be started again
    this.thread = null;

    // Runs after thread is cleared, so a listener may call start() again.
    this.forceSignalStopped();

  }

  /**
   * Switches to a new state.<br>
   * Ignored if the engine is not running.
   * @param nextState
   */
  public final synchronized void switchState(final int nextState) {
    // Switches made before run() begins, such as right after start(), are dropped, as run()
    // resets the states.
    if (this.isRunning) {
      this.nextState = nextState;
      this.stateHasChanged = true;

      this.notifyAll();
    }
  }

  /**
   * Adds a listener that listens to Engine events.<br>
   * Null and already added listeners are ignored.
   * @param engineListener
   */
  public final void addEngineListener(final EngineListener engineListener) {
    if (engineListener != null) {
      // Duplicates are found by equals().
      if (this.listeners.contains(engineListener) == false) {
        this.listeners.addElement(engineListener);
      }
    }
  }

  /**
   * Removes a listener that listens to Engine events.
   * @param engineListener
   */
  public final void removeEngineListener(final EngineListener engineListener) {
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

  /*
   * Get the name as set through the constructor.
   */
  public String getEngineName() {
    return this.aEngineName;
  }

  /*
   * Used to set a name for the engine. 
   * Useful for ensuring distinguishable thread names.
   * The name only affects the thread name if set before .start() 
   */
  public void setEngineName(final String pEngineName) {
    this.aEngineName = pEngineName;
  }
      
  public final int getCurrentState() {
    return this.currentState;
  }

  /**
   * @return The previous state
   */
  public final int getLastState() {
    return this.lastState;
  }

  public boolean isRunning() {
    return this.isRunning;
  }

  public final boolean wantsCascadeStop() {
    return this.cascadeStop;
  }

  //-------------------------------------------------------------------------------------
  //OVERRIDEABLE METHODS
  //-------------------------------------------------------------------------------------

  /**
   * Method to be called by thread to handle the current state.
   * @param currentState
   */
  protected abstract void handleState(final int currentState);

  //-------------------------------------------------------------------------------------
  //FORCE SIGNAL METHODS
  //-------------------------------------------------------------------------------------

  /**
   * Signals Engine stopped to EngineListeners.<br>
   * Normally, you don't need to call this method; it is called when run() ends.<br>
   */
  protected void forceSignalStopped() {

    //If any listeners listening...
    if (this.listeners.size() != 0) {
      for (final Enumeration i = this.listeners.elements(); i.hasMoreElements();) {
        final EngineListener el = (EngineListener) i.nextElement();
        el.engineStopped(this);
      }
    }

  }

}
