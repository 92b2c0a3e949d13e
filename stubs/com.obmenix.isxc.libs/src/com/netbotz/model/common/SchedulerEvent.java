/*
 * Stand-in for the server library's SchedulerEvent: a change of a scheduler
 * entry, sent through the EventChannel.
 */
package com.netbotz.model.common;

public abstract class SchedulerEvent<E extends SchedulerEntry> {

    /** What happened to the entry. */
    public enum Type {
        CREATE, UPDATE, DELETE, STATE
    }

    private final E entry;
    private final Type type;

    protected SchedulerEvent(E entry, Type type) {
        this.entry = entry;
        this.type = type;
    }

    public E getEntry() {
        return entry;
    }

    public Type getType() {
        return type;
    }
}
