/*
 * Adapts a WriteGraph to ClusterBuilder2 so that resources and statements can be created inside an
 * ongoing write. Integer handles and Resource objects are converted both ways through
 * SerialisationSupport transient ids. Where new resources go is steered in two ways: by a selected
 * cluster id, or by swapping the graph's default cluster set for new resources. The first
 * newCluster(int) call records the caller's original set so that restore() can put it back
 * afterwards. Statements on immutable subjects are reported through XSupport instead of claimed,
 * unless immutables are allowed.
 */
package org.daldaren.graph.db;

import org.daldaren.db.Resource;
import org.daldaren.db.WriteGraph;
import org.daldaren.db.WriteOnlyGraph;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.exception.RuntimeDatabaseException;
import org.daldaren.db.service.ClusterBuilder2;
import org.daldaren.db.service.ClusteringSupport;
import org.daldaren.db.service.SerialisationSupport;
import org.daldaren.db.service.XSupport;

class WriteGraphClusterBuilder implements ClusterBuilder2 {

    private final WriteGraph graph;
    private final SerialisationSupport ss;
    private final ClusteringSupport cs;
    private final boolean allowImmutables;
    /**
     * Cluster id chosen by selectCluster; 0 means none, so newResource falls back to the graph's
     * default placement.
     */
    private long selected;
    /**
     * Guards callersDefaultSet so that only the set in effect before the first newCluster(int) is
     * kept, not any set chosen in between.
     */
    private boolean defaultSetChanged;
    private Resource callersDefaultSet;

    WriteGraphClusterBuilder(WriteGraph graph, boolean allowImmutables) {
        this.graph = graph;
        this.ss = graph.getService(SerialisationSupport.class);
        this.cs = graph.getService(ClusteringSupport.class);
        this.allowImmutables = allowImmutables;
    }

    /**
     * Restores the caller's default cluster set for new resources if it was
     * changed by {@link #newCluster(int)}.
     */
    void restore() throws DatabaseException {
        if (defaultSetChanged) {
            graph.setClusterSet4NewResource(callersDefaultSet);
            defaultSetChanged = false;
        }
    }

    @Override
    public void newCluster() throws DatabaseException {
        // Clearing the selection sends later newResource calls to default placement, so they do
        // not keep filling the previously selected cluster.
        selected = 0L;
        graph.flushCluster();
    }

    @Override
    public void selectCluster(long cluster) throws DatabaseException {
        selected = cluster;
    }

    @Override
    public void newCluster(int set) throws DatabaseException {
        selected = 0L;
        Resource previous = graph.setClusterSet4NewResource(resource(set));
        // Only the first switch saves the previous set. For example, newCluster(A) then
        // newCluster(B) keeps the caller's original set, not A.
        if (!defaultSetChanged) {
            callersDefaultSet = previous;
            defaultSetChanged = true;
        }
        graph.flushCluster();
    }

    public void createClusterSet(int resource) throws DatabaseException {
        graph.newClusterSet(resource(resource));
    }

    @Override
    public int newClusterSetOwner() throws DatabaseException {
        return handle(graph.newClusterSetOwner());
    }

    @Override
    public int newResource() throws DatabaseException {
        // Once the selected cluster holds maximumClusterSize resources, the selection is dropped.
        // This and all later resources then take default placement until selectCluster is called
        // again.
        if (selected != 0L) {
            if (cs.getNumberOfResources(selected) < cs.maximumClusterSize()) {
                return handle(graph.newResource(selected));
            } else {
                selected = 0L;
            }
        }
        return handle(graph.newResource());
    }

    @Override
    public int newResource(int set) throws DatabaseException {
        return handle(graph.newResource(resource(set)));
    }

    /**
     * Same lookup as handle(Resource), but DatabaseException propagates as a checked exception
     * instead of being wrapped.
     */
    public int resource(Resource res) throws DatabaseException {
        return ss.getTransientId(res);
    }

    @Override
    public void addStatement(WriteOnlyGraph g, int subject, int predicate, int object) throws DatabaseException {
        Resource s = resource(subject);
        // isImmutable is only consulted when immutables are not allowed.
        if (!allowImmutables && graph.isImmutable(s)) {
            // Immutable subjects are not modified; the statement is reported as dropped
            XSupport xs = graph.getService(XSupport.class);
            xs.importedInverseDropped(s, resource(predicate), resource(object));
        } else {
            graph.claim(s, resource(predicate), null, resource(object));
        }
    }

    @Override
    public void beginValue(int subject) {
        // Values cannot be streamed byte by byte here, so beginValue, appendValue and endValue all
        // throw.
        throw new UnsupportedOperationException("The in-write import claims values with their bindings");
    }

    @Override
    public void appendValue(int byteValue) throws DatabaseException {
        throw new UnsupportedOperationException("The in-write import claims values with their bindings");
    }

    @Override
    public void endValue() throws DatabaseException {
        throw new UnsupportedOperationException("The in-write import claims values with their bindings");
    }

    @Override
    public Resource resource(int handle) {
        // DatabaseException is rethrown wrapped in the unchecked RuntimeDatabaseException.
        try {
            return ss.getResource(handle);
        } catch (DatabaseException e) {
            throw new RuntimeDatabaseException(e);
        }
    }

    @Override
    public int handle(Resource r) {
        try {
            return ss.getTransientId(r);
        } catch (DatabaseException e) {
            throw new RuntimeDatabaseException(e);
        }
    }
}
