/*
 * Callback contract for EventWithData, receiving the value passed to raise.
 */
package com.norberex.Common.objectEvents;

public interface IHandleEventWithData<T> {

	void onEvent(T data);
	
}
