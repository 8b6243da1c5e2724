package com.sonyericsson.mobile.engine;

/**
 * ReliableEngineListeners can be used to listen to certain actions taken from a ReliableEngine or one of its sub-classes.
 */
public interface ReliableEngineListener {

  /**
   * Called when the Engine is about to start its state chain.
   * @param engine
   */
  public void engineStarted(final ReliableEngine engine);

  /**
   * Called when the state chain of the current Engine is finished.
   * @param engine
   */
  public void engineStopped(final ReliableEngine engine);

}
