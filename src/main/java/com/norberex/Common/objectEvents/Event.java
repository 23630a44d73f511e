/*
 * Keeps an ordered list of parameterless callbacks, each optionally tagged with an owner object,
 * and calls them all on raise unless the event is suspended. Listeners and contexts are matched by
 * reference, so adding the same listener twice makes it fire twice.
 */
package com.norberex.Common.objectEvents;

import java.util.ArrayList;

public class Event {
	/**
	 * Each entry pairs a listener with its context, and the order in which entries were added is
	 * the order they are called in.
	 */
	private ArrayList<ListenerBag> _list = new ArrayList<Event.ListenerBag>();
	
	private boolean _suspended;

	public Event() {
		
	}

	public void suspend() {
		_suspended = true;
	}
	
	public void resume() {
		_suspended = false;
	}

	public void addListener(IHandleEvent listener) {
		ListenerBag bag = new ListenerBag();
		bag.context = null;
		bag.listener = listener;
		_list.add(bag);
	}

	public void addListener(Object context, IHandleEvent listener) {
		ListenerBag bag = new ListenerBag();
		bag.context = context;
		bag.listener = listener;
		_list.add(bag);
	}

	public void removeListener(IHandleEvent listener) {
		ArrayList<ListenerBag> toRemove = new ArrayList<>();
		for (ListenerBag b : _list) {
			// Reference comparison, so every copy of a listener added more than once is removed in
			// one call.
			if (b.listener == listener) {
				toRemove.add(b);
			}
		}
		_list.removeAll(toRemove);
	}

	public void removeAllListenersOf(Object context) {
		ArrayList<ListenerBag> toRemove = new ArrayList<>();
		for (ListenerBag b : _list) {
			// A null context matches listeners added without one, so removeAllListenersOf(null)
			// drops all of those.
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
	 * While suspended the call is dropped, and resume does not replay it. A copy of the list is
	 * iterated, so listeners may add or remove listeners.
	 */
	public void raise() {
		if (!_suspended) {
			for (ListenerBag b : new ArrayList<ListenerBag>(_list)) {
				b.listener.onEvent();
			}
		}
	}

	private class ListenerBag {
		public Object context;
		public IHandleEvent listener;
	}
}
