/*
 * Checks WriteGraphClusterBuilder against a MemoryWriteGraph. The tests cover where new resources
 * land as clusters are opened, selected and grouped into cluster sets, and how restore hands back
 * the caller's default cluster set. They also cover how statements whose subject is immutable are
 * claimed or reported as dropped, and which calls throw. Each test builds its own graph, and the
 * constructor argument is the graph's maximum cluster size.
 */
package org.daldaren.graph.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.daldaren.db.MemoryWriteGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.db.exception.RuntimeDatabaseException;
import org.junit.jupiter.api.Test;

class WriteGraphClusterBuilderTest {

    @Test
    void allocation() throws DatabaseException {
        MemoryWriteGraph graph = new MemoryWriteGraph(3);
        WriteGraphClusterBuilder b = new WriteGraphClusterBuilder(graph, false);
        int a = b.newResource();
        // Closes the cluster that a went into, so c is expected in a different one.
        b.newCluster();
        int c = b.newResource();
        assertNotEquals(graph.clusterOf(a), graph.clusterOf(c));
        // a's cluster takes two more, then the builder falls back to the current cluster, c's
        b.selectCluster(graph.clusterOf(a));
        int[] selected = { b.newResource(), b.newResource(), b.newResource() };
        assertEquals(graph.clusterOf(a), graph.clusterOf(selected[0]));
        assertEquals(graph.clusterOf(a), graph.clusterOf(selected[1]));
        // The third resource lands in c's cluster rather than a fresh one, so selecting a cluster
        // did not replace the builder's current cluster.
        assertEquals(graph.clusterOf(c), graph.clusterOf(selected[2]));

        // Makes a the owner of a cluster set: resources created in it share one cluster, and that
        // cluster is apart from c's.
        b.createClusterSet(a);
        int inSet = b.newResource(a);
        assertEquals(graph.clusterOf(inSet), graph.clusterOf(b.newResource(a)));
        assertNotEquals(graph.clusterOf(c), graph.clusterOf(inSet));
        // A second owner gets a set of its own, so its first resource goes into a cluster other
        // than the one a's set filled.
        int owner = b.newClusterSetOwner();
        assertNotEquals(graph.clusterOf(inSet), graph.clusterOf(b.newResource(owner)));
    }

    @Test
    void clusterSetsAndRestore() throws DatabaseException {
        MemoryWriteGraph graph = new MemoryWriteGraph(10);
        // The caller's default set is installed before the builder exists, and restore must hand
        // this set back.
        Resource callersSet = graph.newClusterSetOwner();
        graph.setClusterSet4NewResource(callersSet);
        WriteGraphClusterBuilder b = new WriteGraphClusterBuilder(graph, false);
        int first = b.newClusterSetOwner();
        int second = b.newClusterSetOwner();
        // newCluster(first) opens a cluster inside set first, and a plain newResource() fills that
        // cluster, so it is also the set's newest cluster.
        b.newCluster(first);
        int r1 = b.newResource();
        assertEquals(graph.clusterOf(r1), graph.clusterOf(b.newResource(first)));
        b.newCluster(second);
        int r2 = b.newResource();
        assertNotEquals(graph.clusterOf(r1), graph.clusterOf(r2));
        assertEquals(graph.clusterOf(r2), graph.clusterOf(b.newResource(second)));

        b.restore();
        // setClusterSet4NewResource returns the previous default and also clears it. The check
        // after the second restore therefore sees only what that restore left, which is null
        // rather than the caller's set.
        assertEquals(callersSet, graph.setClusterSet4NewResource(null));
        b.restore();
        assertNull(graph.setClusterSet4NewResource(null));
    }

    @Test
    void statementsOnImmutableSubjectsAreDroppedUnlessAllowed() throws DatabaseException {
        // Builds the same graph twice, first refusing and then allowing statements on immutable
        // subjects.
        for (boolean allowImmutables : new boolean[] { false, true }) {
            MemoryWriteGraph graph = new MemoryWriteGraph(10);
            WriteGraphClusterBuilder b = new WriteGraphClusterBuilder(graph, allowImmutables);
            int s = b.newResource(), p = b.newResource(), o = b.newResource(), immutable = b.newResource();
            graph.setImmutable(b.resource(immutable));
            b.addStatement(graph, s, p, o);
            // Its subject is immutable, so without allowImmutables this statement is not claimed
            // but reported through importedInverseDropped.
            b.addStatement(graph, immutable, p, o);
            List<Resource> plain = List.of(b.resource(s), b.resource(p), b.resource(o));
            List<Resource> onImmutable = List.of(b.resource(immutable), b.resource(p), b.resource(o));
            if (allowImmutables) {
                // Each statement appears once, so no inverse was claimed alongside it.
                assertEquals(List.of(plain, onImmutable), graph.statements);
                assertEquals(List.of(), graph.dropped);
            } else {
                assertEquals(List.of(plain), graph.statements);
                assertEquals(List.of(onImmutable), graph.dropped);
            }
        }
    }

    @Test
    void valuesAndUnknownHandlesThrow() {
        WriteGraphClusterBuilder b = new WriteGraphClusterBuilder(new MemoryWriteGraph(10), false);
        assertThrows(UnsupportedOperationException.class, () -> b.beginValue(0));
        assertThrows(UnsupportedOperationException.class, () -> b.appendValue(1));
        assertThrows(UnsupportedOperationException.class, () -> b.endValue());
        // No resource was created, so handle 99 names nothing, and the checked failure comes out
        // as the unchecked RuntimeDatabaseException.
        assertThrows(RuntimeDatabaseException.class, () -> b.resource(99));
    }

}
