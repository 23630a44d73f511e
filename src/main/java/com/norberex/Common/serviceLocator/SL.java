/*
 * Keeps one shared instance per class: setInstance registers an object for a type, and get returns
 * that object or, if none is registered, creates one, stores it and returns it from then on.
 */
package com.norberex.Common.serviceLocator;

import java.util.HashMap;
import java.util.Map;

public class SL {
	private static Map<Class, Object> _instances = new HashMap<Class, Object>();
	
	public static <T> T get(Class<T> type) {
		Object inst;
		if(_instances.containsKey(type))
			inst = _instances.get(type);
		else {
			try {
				// This fallback needs a public no-argument constructor, so an interface type that
				// was never registered ends in a RuntimeException.
				inst = type.newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			setInstance(type, inst);
		}
		
		return (T)inst;
	}
	
	public static <T> void setInstance(Class<T> type, Object instance) {
		_instances.put(type, instance);
	}
}
