/*
 * Works like Event, but raise hands one value of type T to every registered listener in the order
 * they were added. Listeners are matched by reference, and each may carry an owner context for
 * bulk removal.
 */
package com.norberex.Common.objectEvents;

import java.util.ArrayList;

public class EventWithData<T> {
	/**
	 * Call order is insertion order, and duplicates are kept as separate entries.
	 */
	private ArrayList<ListenerBag> _list = new ArrayList<ListenerBag>();
	private boolean _suspended;

	public EventWithData() {
		
	}

	public void suspend() {
		_suspended = true;
	}
	
	public void resume() {
		_suspended = false;
	}

	public void addListener(IHandleEventWithData<T> listener) {
		ListenerBag bag = new ListenerBag();
		bag.context = null;
		bag.listener = listener;
		_list.add(bag);
	}

	public void addListener(Object context, IHandleEventWithData<T> listener) {
		ListenerBag bag = new ListenerBag();
		bag.context = context;
		bag.listener = listener;
		_list.add(bag);
	}

	public void removeListener(IHandleEventWithData<T> listener) {
		ArrayList<ListenerBag> toRemove = new ArrayList<>();
		for (ListenerBag b : _list) {
			// Compares by reference, so an equal but distinct listener object is left in place.
			if (b.listener == listener) {
				toRemove.add(b);
			}
		}
		_list.removeAll(toRemove);
	}

	public void removeAllListenersOf(Object context) {
		ArrayList<ListenerBag> toRemove = new ArrayList<>();
		for (ListenerBag b : _list) {
			// A null argument removes exactly those listeners that were added without a context.
			if (b.context == context) {
				toRemove.add(b);
			}
		}
		_list.removeAll(toRemove);
	}

	public void clear()
	{
		_list.clear();
	}

	/**
	 * While suspended the data is dropped and not delivered on resume. A copy of the list is
	 * iterated, so listeners may change it.
	 */
	public void raise(T data) {
		if (!_suspended) {
			for (ListenerBag b : new ArrayList<ListenerBag>(_list)) {
				b.listener.onEvent(data);
			}
		}
	}

	private class ListenerBag {
		public Object context;
		public IHandleEventWithData<T> listener;
	}
}
