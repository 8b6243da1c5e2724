package com.sonyericsson.mobile.engine;

/**
 * State class for use with the <code>ReliableEngine</code> system
 * <p>
 * States can be used to control what transitions you allow for an 
 * engine. This combined with the <code>ReliableEngine</code> system
 * is handy if you want to handle asynchronous data with a set
 * scheme and on a limited range.<br>
 * If you have a long range of possible transitions and/or rely on the
 * state of memory it may be easier to skip this class.
 * 
 */
public class State {
	 public final int stateID;
	 // Transitions define which previous states are allowed to transfer
	 // to the current state.
	 //
	 // If you don't want to have restrictions, leave transitions null.
	 // This is also useful when you're unsure whether there are restrictions
	 // or not.
	 public final int[] transitions;
	
	public State(final int stateID) {
		this.stateID = stateID;
		this.transitions = null;
	}
	
	public State (final int stateID, final int[] transitions) {
		this.stateID = stateID;
		// The array is kept as given, not copied, so later changes to it change which transitions
		// are allowed.
		this.transitions = transitions;
	}
	
	/**
	 * A null previous state or null transitions always allow the switch; an empty array rejects
	 * every previous state. Example: transitions {1, 2} allow coming from state 1 or 2 only.
	 */
	public final boolean allowedToSwitch(final State fromState) {
		if (fromState != null && transitions != null){
			for (int i=0; i<transitions.length; i++) {
				if (fromState.stateID == transitions[i]) {
					return true;	
				}
			}
			return false;
		} else {
			// Either there is no previous state
			// OR the transitions aren't specified
			return true;
		}
	}
	

}
