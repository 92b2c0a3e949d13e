/*
 * Stand-in for the server library's RepositoryStatus: whether a repository is
 * mounted.
 */
package com.netbotz.model.repository;

public enum RepositoryStatus {
    ONLINE, OFFLINE, INITIALIZING
}
