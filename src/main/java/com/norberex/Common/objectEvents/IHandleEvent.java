/*
 * Callback contract for Event: invoked once per raise, with no data.
 */
package com.norberex.Common.objectEvents;

public interface IHandleEvent {

	void onEvent();
	
}
