package org.daldaren.db.service;

import org.daldaren.db.Resource;
import org.daldaren.db.WriteOnlyGraph;
import org.daldaren.db.exception.DatabaseException;

/**
 * Stand-in for the database's ClusterBuilder2: builds resources, clusters and statements, with
 * resources named by int handles.
 */
public interface ClusterBuilder2 {

    void newCluster() throws DatabaseException;

    void selectCluster(long cluster) throws DatabaseException;

    void newCluster(int set) throws DatabaseException;

    int newClusterSetOwner() throws DatabaseException;

    int newResource() throws DatabaseException;

    int newResource(int set) throws DatabaseException;

    void addStatement(WriteOnlyGraph graph, int subject, int predicate, int object) throws DatabaseException;

    void beginValue(int subject);

    void appendValue(int byteValue) throws DatabaseException;

    void endValue() throws DatabaseException;

    Resource resource(int handle);

    int handle(Resource resource);

}
