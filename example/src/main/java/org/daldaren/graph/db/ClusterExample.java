/*
 * Runs PlanClusterSets on a nine-resource graph of two ontologies, then prints each identity's old
 * and new number and the clustering and clusterSets extensions that apply stores. It then replays
 * the plan on a MemoryWriteGraph. Each clustering entry is a cluster size: the loop opens one
 * cluster per entry and creates that many resources in it, so handles are allocated in the new
 * numbering's order. The statements are then written through those handles.
 */
package org.daldaren.graph.db;

import java.util.Arrays;
import java.util.List;

import org.daldaren.db.MemoryWriteGraph;
import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;
import org.daldaren.graph.compiler.internal.procedures.PlanClusterSets;
import org.daldaren.graph.representation.External;
import org.daldaren.graph.representation.Identity;
import org.daldaren.graph.representation.Internal;
import org.daldaren.graph.representation.Root;
import org.daldaren.graph.representation.TransferableGraph1;
import org.daldaren.graph.representation.Value;

/**
 * The library's start: plans the clusters of a small graph of two ontologies, then writes it into
 * the in-memory stand-in of the database, one cluster per planned cluster.
 */
public class ClusterExample {

    public static void main(String[] args) throws DatabaseException {
        // B's part 0, ontology A 1, A's part 2, root 3, ontology B 4, then consistsOf 5, partOf 6,
        // instanceOf 7 and ontology 8
        Identity[] ids = {
            new Identity(1, new Internal(3)),
            new Identity(3, new Root("")),
            new Identity(4, new Internal(3)),
            new Identity(5, new External(3)),
            new Identity(6, new External(3)),
            new Identity(7, new External(3)),
            new Identity(8, new External(3)),
        };
        // Ontologies 1 and 4 are both instances of ontology. A consists of its part 2, with partOf
        // as the inverse, and B's part 0 points to B by partOf with no inverse.
        int[] st = {
            1, 7, -1, 8,
            4, 7, -1, 8,
            1, 5, 6, 2,
            0, 6, 5, 4,
        };
        TransferableGraph1 tg = new TransferableGraph1(9, ids, st, new Value[0]);
        // Keeps the numbers from before apply, so each can be printed beside the number apply
        // leaves in its identity.
        int[] old = new int[ids.length];
        for (int i = 0; i < ids.length; ++i)
            old[i] = ids[i].resource;
        // The four trailing arguments are the consistsOf, partOf, instanceOf and ontology
        // resources, following the numbering above.
        System.out.println("plan applied: " + PlanClusterSets.apply(tg, null, 5, 6, 7, 8));
        for (int i = 0; i < ids.length; ++i)
            System.out.println("resource " + old[i] + " -> " + ids[i].resource);
        int[] clustering = (int[]) tg.extensions.get("clustering").getValue();
        System.out.println("clustering " + Arrays.toString(clustering));
        System.out.println("clusterSets " + Arrays.toString((int[]) tg.extensions.get("clusterSets").getValue()));

        MemoryWriteGraph graph = new MemoryWriteGraph(4095);
        WriteGraphClusterBuilder builder = new WriteGraphClusterBuilder(graph, false);
        // Indexed by new resource number, so next must stay below resourceCount: the cluster sizes
        // are expected to add up to it.
        int[] handles = new int[tg.resourceCount];
        int next = 0;
        for (int size : clustering) {
            // Starts every planned cluster in a fresh cluster, so resources from different entries
            // never share one.
            builder.newCluster();
            for (int k = 0; k < size; ++k)
                handles[next++] = builder.newResource();
        }
        // Steps four ints at a time and skips the inverse at i + 2, so only subject, predicate and
        // object reach addStatement.
        for (int i = 0; i < st.length; i += 4)
            builder.addStatement(graph, handles[st[i]], handles[st[i + 1]], handles[st[i + 3]]);
        for (int i = 0; i < handles.length; ++i)
            System.out.println("resource " + i + " in cluster " + graph.clusterOf(handles[i]));
        for (List<Resource> statement : graph.statements)
            System.out.println("statement " + statement.stream().map(builder::handle).toList());
    }

}
