/*
 * Stand-in for the server library's RepositoryCondition: whether the server
 * can write to a repository.
 */
package com.netbotz.model.repository;

public enum RepositoryCondition {
    READ_WRITE, READ_ONLY, FULL, PURGING, ERROR
}
