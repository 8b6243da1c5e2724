package com.sonyericsson.mobile.engine;

/**
 * EngineListeners can be used to listen to certain actions taken from an Engine or one of its sub-classes.
 */
public interface EngineListener {

  /**
   * Called when the Engine is about to start its state chain.
   * @param engine
   */
  public void engineStarted(final Engine engine);

  /**
   * Called when the state chain of the current Engine is finished.
   * @param engine
   */
  public void engineStopped(final Engine engine);

}
