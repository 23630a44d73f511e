/*
 * Typed handler shape whose onDomainEvent method DomainEvents finds by name through reflection.
 */
package com.norberex.Common.domainEvents;

public interface IHandleDomainEvent<T> {
    public void onDomainEvent(T t);
}
