/*
 * Stand-in for the server library's SchedulerEvent: what happened to a
 * scheduled server job entry, as the server's event channel reports it.
 */
package com.netbotz.model.common;

public class SchedulerEvent {

    public enum Type {
        CREATE, UPDATE, STATE, DELETE
    }

    private final Type type;
    private final Object entry;

    public SchedulerEvent(Type type, Object entry) {
        this.type = type;
        this.entry = entry;
    }

    public Type getType() {
        return type;
    }

    public Object getEntry() {
        return entry;
    }
}
