package org.daldaren.db.service;

import org.daldaren.db.exception.DatabaseException;

/**
 * Stand-in for the database's ClusteringSupport service.
 */
public interface ClusteringSupport {

    int getNumberOfResources(long cluster) throws DatabaseException;

    int maximumClusterSize();

}
