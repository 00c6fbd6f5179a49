package org.daldaren.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.service.ClusteringSupport;
import org.daldaren.db.service.SerialisationSupport;
import org.daldaren.db.service.XSupport;

/**
 * Stands in for the database: an in-memory WriteGraph that also serves ClusteringSupport,
 * SerialisationSupport and XSupport. Resources have int transient ids from 0 and live in clusters
 * numbered from 1, so that 0 never names a cluster.
 */
public class MemoryWriteGraph implements WriteGraph, ClusteringSupport, SerialisationSupport, XSupport {

    private record Res(int id) implements Resource {
    }

    private final int maximumClusterSize;
    /** The cluster of each resource, by transient id. */
    private final List<Long> clusterOf = new ArrayList<>();
    private final Map<Long, Integer> clusterSizes = new HashMap<>();
    /** Each cluster set with its newest cluster, 0 while it has none. */
    private final Map<Resource, Long> clusterSets = new HashMap<>();
    private final Set<Resource> immutables = new HashSet<>();
    /** Claimed statements as subject, predicate, object. */
    public final List<List<Resource>> statements = new ArrayList<>();
    /** Statements reported through importedInverseDropped, as subject, predicate, object. */
    public final List<List<Resource>> dropped = new ArrayList<>();
    private Resource defaultSet;
    private long currentCluster;

    public MemoryWriteGraph(int maximumClusterSize) {
        this.maximumClusterSize = maximumClusterSize;
    }

    public long clusterOf(int transientId) {
        return clusterOf.get(transientId);
    }

    public void setImmutable(Resource resource) {
        immutables.add(resource);
    }

    @Override
    public <T> T getService(Class<T> api) {
        return api.cast(this);
    }

    @Override
    public Resource setClusterSet4NewResource(Resource set) {
        Resource previous = defaultSet;
        defaultSet = set;
        return previous;
    }

    @Override
    public void flushCluster() {
        currentCluster = 0L;
    }

    @Override
    public void newClusterSet(Resource set) {
        clusterSets.putIfAbsent(set, 0L);
    }

    @Override
    public Resource newClusterSetOwner() {
        Resource owner = newResource();
        newClusterSet(owner);
        return owner;
    }

    @Override
    public Resource newResource() {
        if (!hasRoom(currentCluster))
            currentCluster = openCluster(defaultSet);
        return add(currentCluster);
    }

    @Override
    public Resource newResource(long cluster) throws DatabaseException {
        getNumberOfResources(cluster);
        return add(cluster);
    }

    @Override
    public Resource newResource(Resource set) throws DatabaseException {
        Long cluster = clusterSets.get(set);
        if (cluster == null)
            throw new DatabaseException("No cluster set " + set);
        if (!hasRoom(cluster))
            cluster = openCluster(set);
        return add(cluster);
    }

    private boolean hasRoom(long cluster) {
        return cluster != 0L && clusterSizes.get(cluster) < maximumClusterSize;
    }

    /**
     * A new cluster joins the given set only where that is a cluster set.
     */
    private long openCluster(Resource set) {
        long cluster = clusterSizes.size() + 1;
        clusterSizes.put(cluster, 0);
        if (set != null)
            clusterSets.replace(set, cluster);
        return cluster;
    }

    private Resource add(long cluster) {
        clusterOf.add(cluster);
        clusterSizes.merge(cluster, 1, Integer::sum);
        return new Res(clusterOf.size() - 1);
    }

    @Override
    public boolean isImmutable(Resource resource) {
        return immutables.contains(resource);
    }

    @Override
    public void claim(Resource subject, Resource predicate, Resource inverse, Resource object) {
        statements.add(List.of(subject, predicate, object));
        if (inverse != null)
            statements.add(List.of(object, inverse, subject));
    }

    @Override
    public void importedInverseDropped(Resource subject, Resource predicate, Resource object) {
        dropped.add(List.of(subject, predicate, object));
    }

    @Override
    public int getNumberOfResources(long cluster) throws DatabaseException {
        Integer size = clusterSizes.get(cluster);
        if (size == null)
            throw new DatabaseException("No cluster " + cluster);
        return size;
    }

    @Override
    public int maximumClusterSize() {
        return maximumClusterSize;
    }

    @Override
    public int getTransientId(Resource resource) throws DatabaseException {
        if (resource instanceof Res res)
            return res.id();
        throw new DatabaseException("Not a resource of this graph: " + resource);
    }

    @Override
    public Resource getResource(int transientId) throws DatabaseException {
        if (transientId < 0 || transientId >= clusterOf.size())
            throw new DatabaseException("No resource " + transientId);
        return new Res(transientId);
    }

}
