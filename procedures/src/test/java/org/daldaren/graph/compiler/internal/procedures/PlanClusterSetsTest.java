package org.daldaren.graph.compiler.internal.procedures;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.daldaren.graph.compiler.SourceInfo;
import org.daldaren.graph.representation.External;
import org.daldaren.graph.representation.Identity;
import org.daldaren.graph.representation.Internal;
import org.daldaren.graph.representation.Root;
import org.daldaren.graph.representation.TransferableGraph1;
import org.daldaren.graph.representation.Value;
import org.junit.jupiter.api.Test;

class PlanClusterSetsTest {

    // Old numbers: x 0 (reached only through a plain statement), a1 1, ontology A 2, b1 3, root 4,
    // ontology B 5, then consistsOf 6, partOf 7, instanceOf 8, ontology 9, plain predicate 10 and
    // library 11. Were x and b1 not reached, the fill by old order would give them to A.
    static final int CONSISTS_OF = 6, PART_OF = 7, INSTANCE_OF = 8, ONTOLOGY = 9;

    static TransferableGraph1 graph(int parentOfB) {
        Identity[] ids = {
            new Identity(4, new Root("")),
            new Identity(2, new Internal(4)),
            new Identity(5, new Internal(parentOfB)),
            new Identity(6, new External(4)),
            new Identity(7, new External(4)),
            new Identity(8, new External(4)),
            new Identity(9, new External(4)),
            new Identity(10, new External(4)),
            new Identity(11, new External(4)),
        };
        int[] st = {
            2, INSTANCE_OF, -1, ONTOLOGY,
            5, INSTANCE_OF, -1, ONTOLOGY,
            2, CONSISTS_OF, PART_OF, 1,
            3, PART_OF, -1, 5,
            0, 10, 10, 3,
        };
        return new TransferableGraph1(12, ids, st, new Value[] { new Value(1) });
    }

    @Test
    void applyRenumbersEachOntologyConsecutively() {
        // B lies under the library, an external
        TransferableGraph1 tg = graph(11);
        SourceInfo si = new SourceInfo(new SourceInfo.SourceFile(
                new SourceInfo.Variable[] { new SourceInfo.Variable(0) },
                new SourceInfo.DefinitionPosition[] { new SourceInfo.DefinitionPosition(3) }));
        assertTrue(PlanClusterSets.apply(tg, si, CONSISTS_OF, PART_OF, INSTANCE_OF, ONTOLOGY));

        // Root and externals 0-6 in their old order, then A 7 with a1 8, then B 9 with x 10 and b1 11.
        int[] resources = new int[tg.identities.length];
        for (int i = 0; i < resources.length; ++i)
            resources[i] = tg.identities[i].resource;
        assertArrayEquals(new int[] { 0, 7, 9, 1, 2, 3, 4, 5, 6 }, resources);
        assertEquals(0, ((Internal) tg.identities[1].definition).parent);
        assertEquals(6, ((Internal) tg.identities[2].definition).parent);
        assertEquals(0, ((External) tg.identities[3].definition).parent);
        assertArrayEquals(new int[] {
            7, 3, -1, 4,
            9, 3, -1, 4,
            7, 1, 2, 8,
            11, 2, -1, 9,
            10, 5, 5, 11,
        }, tg.statements);
        assertEquals(8, tg.values[0].resource);
        assertEquals(10, si.sourceFiles[0].variables[0].resource);
        assertEquals(11, si.sourceFiles[0].definitionPositions[0].resource);
        assertArrayEquals(new int[] { 9, 3 }, (int[]) tg.extensions.get("clustering").getValue());
        assertArrayEquals(new int[] { 7, 9 }, (int[]) tg.extensions.get("clusterSets").getValue());
    }

    @Test
    void applyDeclinesAndLeavesTheGraph() {
        // B is not an ontology instance
        TransferableGraph1 notOntology = graph(11);
        notOntology.statements[5] = 10;
        // B lies under A, so A is the only set
        TransferableGraph1 singleSet = graph(2);
        // no instanceOf resource
        TransferableGraph1 noInstanceOf = graph(11);
        assertFalse(PlanClusterSets.apply(notOntology, null, CONSISTS_OF, PART_OF, INSTANCE_OF, ONTOLOGY));
        assertFalse(PlanClusterSets.apply(singleSet, null, CONSISTS_OF, PART_OF, INSTANCE_OF, ONTOLOGY));
        assertFalse(PlanClusterSets.apply(noInstanceOf, null, CONSISTS_OF, PART_OF, -1, ONTOLOGY));
        for (TransferableGraph1 tg : new TransferableGraph1[] { notOntology, singleSet, noInstanceOf }) {
            assertEquals(2, tg.identities[1].resource);
            assertEquals(3, tg.statements[12]);
            assertEquals(1, tg.values[0].resource);
            assertTrue(tg.extensions.isEmpty());
        }
    }

    @Test
    void applySplitsALargeSetIntoChunksOfTheSameSet() {
        // named root 0, consistsOf 1, instanceOf 2, ontology 3, sets 4 and 5, then 4's children
        int capacity = PlanClusterSets.CLUSTER_CAPACITY;
        int children = 2 * capacity;
        int[] st = new int[4 * (2 + children)];
        st[0] = 4; st[1] = 2; st[2] = -1; st[3] = 3;
        st[4] = 5; st[5] = 2; st[6] = -1; st[7] = 3;
        for (int c = 0; c < children; ++c) {
            int i = 8 + 4 * c;
            st[i] = 4; st[i + 1] = 1; st[i + 2] = -1; st[i + 3] = 6 + c;
        }
        Identity[] ids = {
            new Identity(0, new Root("top")),
            new Identity(1, new External(0)),
            new Identity(2, new External(0)),
            new Identity(3, new External(0)),
            new Identity(4, new Internal(0)),
            new Identity(5, new Internal(0)),
        };
        TransferableGraph1 tg = new TransferableGraph1(6 + children, ids, st, new Value[0]);
        assertTrue(PlanClusterSets.apply(tg, null, 1, -1, 2, 3));
        // The first cluster: 4 roots and externals, the set and CLUSTER_CAPACITY - 3 children, as the
        // named root takes a room; the next chunk takes CLUSTER_CAPACITY children, the last the 3 left.
        assertArrayEquals(new int[] { 4 + 1 + capacity - 3, capacity, 3, 1 }, (int[]) tg.extensions.get("clustering").getValue());
        assertArrayEquals(new int[] { 4, 4, 4, 6 + children - 1 }, (int[]) tg.extensions.get("clusterSets").getValue());
    }

}
