/*
 * Keeps a process-wide static list of listeners and delivers events to them by reflection: raise
 * looks on each listener for a public single-argument method named onDomainEvent whose parameter
 * type is exactly the event's runtime class and invokes it. An optional context object groups
 * listeners so removeAllListenersOf can drop them together, while removeListener drops every
 * registration of one listener object.
 */
package com.norberex.Common.domainEvents;

import com.norberex.Common.reporting.Report;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DomainEvents {

    /**
     * Shared by all callers; adding the same listener twice makes it run once per registration.
     */
    static ArrayList<ListenerBag> _listeners = new ArrayList<ListenerBag>();

    public static void addListener(Object listener) {

        ListenerBag bag = new ListenerBag();
        bag.context = null;
        bag.listener = listener;

        _listeners.add(bag);
    }
    public static void addListener(Object context, Object listener) {

        ListenerBag bag = new ListenerBag();
        bag.context = context;
        bag.listener = listener;

        _listeners.add(bag);
    }

    public static void removeListener(Object listener) {

        // Matches are collected first and removed afterwards because removing while iterating
        // would throw ConcurrentModificationException; comparison is by reference identity, not
        // equals.
        ArrayList<ListenerBag> toRemove = new ArrayList<ListenerBag>();
        for (ListenerBag b : _listeners) {
            if (b.listener == listener) {
                toRemove.add(b);
            }
        }

        _listeners.removeAll(toRemove);
    }

    public static void removeAllListenersOf(Object context) {

        ArrayList<ListenerBag> toRemove = new ArrayList<ListenerBag>();
        for (ListenerBag b : _listeners) {
            if (b.context == context) {
                toRemove.add(b);
            }
        }

        _listeners.removeAll(toRemove);
    }

    public static void clear() {
        _listeners.clear();
    }

    public static <T> void raise(T event){

        // A copy is iterated, so a handler may add or remove listeners.
        for (ListenerBag bag : new ArrayList<ListenerBag>(_listeners)) {
            Method[] methods = bag.listener.getClass().getMethods();

            for (Method m : methods)
                if (m.getName().equals("onDomainEvent")) {
                    Class<?>[] params = m.getParameterTypes();

                    // A matching name with the wrong number of parameters ends the search on this
                    // listener, so later overloads are never reached.
                    if( params.length !=1)
                        break;

                    Class<?> paramType = params[0];

                    // Exact class comparison means an event subclass does not reach a handler
                    // declared for its parent type.
                    if( paramType.equals(event.getClass()) == false)
                        continue;

                    try {
                        m.invoke(bag.listener, event);
                    } catch (IllegalAccessException e) {
                        Report.exception(e);
                    } catch (InvocationTargetException e) {
                        Report.exception(e);
                    }

                    // Only the first matching method runs for each registration.
                    break;
                }
        }
    }





    private static class ListenerBag{
        public Object context;
        public Object listener;
    }
}
