/*
 * Stand-in for the server library's RepositoryEvent: the server's repositories
 * or their settings changed.
 */
package com.netbotz.model.repository;

public class RepositoryEvent {

    public enum Type {
        REPOSITORY_ADDED, REPOSITORY_MODIFIED, REPOSITORY_DELETED, SETTINGS_MODIFIED
    }

    private final Type type;

    public RepositoryEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
