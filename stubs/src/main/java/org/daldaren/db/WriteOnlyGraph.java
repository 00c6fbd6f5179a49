package org.daldaren.db;

/**
 * Stand-in for the database's WriteOnlyGraph: a graph that can be written.
 */
public interface WriteOnlyGraph {
}
