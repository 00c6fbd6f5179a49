package org.daldaren.db;

/**
 * Stand-in for the database's Resource: a node of the graph.
 */
public interface Resource {
}
