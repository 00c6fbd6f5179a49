package org.daldaren.db;

import org.daldaren.db.exception.DatabaseException;

/**
 * Stand-in for the database's WriteGraph: the members the project calls.
 */
public interface WriteGraph extends WriteOnlyGraph {

    <T> T getService(Class<T> api);

    /**
     * Sets the cluster set that new clusters belong to, null for none, and returns the previous one.
     */
    Resource setClusterSet4NewResource(Resource set) throws DatabaseException;

    /**
     * Closes the current cluster: the next newResource() opens a new one.
     */
    void flushCluster() throws DatabaseException;

    void newClusterSet(Resource set) throws DatabaseException;

    Resource newClusterSetOwner() throws DatabaseException;

    Resource newResource() throws DatabaseException;

    Resource newResource(long cluster) throws DatabaseException;

    Resource newResource(Resource set) throws DatabaseException;

    boolean isImmutable(Resource resource) throws DatabaseException;

    void claim(Resource subject, Resource predicate, Resource inverse, Resource object) throws DatabaseException;

}
