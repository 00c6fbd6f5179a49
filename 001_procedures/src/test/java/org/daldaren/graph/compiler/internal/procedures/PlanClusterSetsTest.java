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

    // Old numbers: a1 0, root 1, ontologies A 2 and B 3, b1 4, then consistsOf 5, partOf 6,
    // instanceOf 7, ontology 8, x 9 (reached only through a plain statement), predicate p 10.
    static final int CONSISTS_OF = 5, PART_OF = 6, INSTANCE_OF = 7, ONTOLOGY = 8;

    static TransferableGraph1 graph(int parentOfB) {
        Identity[] ids = {
            new Identity(1, new Root("")),
            new Identity(2, new Internal(1)),
            new Identity(3, new Internal(parentOfB)),
            new Identity(5, new External(1)),
            new Identity(6, new External(1)),
            new Identity(7, new External(1)),
            new Identity(8, new External(1)),
            new Identity(10, new External(1)),
        };
        int[] st = {
            2, INSTANCE_OF, -1, ONTOLOGY,
            3, INSTANCE_OF, -1, ONTOLOGY,
            2, CONSISTS_OF, PART_OF, 0,
            4, PART_OF, CONSISTS_OF, 3,
            4, 10, -1, 9,
        };
        return new TransferableGraph1(11, ids, st, new Value[] { new Value(0) });
    }

    @Test
    void applyRenumbersEachOntologyConsecutively() {
        TransferableGraph1 tg = graph(1);
        SourceInfo si = new SourceInfo(new SourceInfo.SourceFile(
                new SourceInfo.Variable[] { new SourceInfo.Variable(9) },
                new SourceInfo.DefinitionPosition[] { new SourceInfo.DefinitionPosition(4) }));
        assertTrue(PlanClusterSets.apply(tg, si, CONSISTS_OF, PART_OF, INSTANCE_OF, ONTOLOGY));

        // Root and externals 0-5 in their old order, then A 6 with a1 7, then B 8 with b1 9 and x 10.
        int[] resources = new int[tg.identities.length];
        for (int i = 0; i < resources.length; ++i)
            resources[i] = tg.identities[i].resource;
        assertArrayEquals(new int[] { 0, 6, 8, 1, 2, 3, 4, 5 }, resources);
        assertEquals(0, ((Internal) tg.identities[1].definition).parent);
        assertEquals(0, ((External) tg.identities[3].definition).parent);
        assertArrayEquals(new int[] {
            6, 3, -1, 4,
            8, 3, -1, 4,
            6, 1, 2, 7,
            9, 2, 1, 8,
            9, 5, -1, 10,
        }, tg.statements);
        assertEquals(7, tg.values[0].resource);
        assertEquals(10, si.sourceFiles[0].variables[0].resource);
        assertEquals(9, si.sourceFiles[0].definitionPositions[0].resource);
        assertArrayEquals(new int[] { 8, 3 }, (int[]) tg.extensions.get("clustering").getValue());
        assertArrayEquals(new int[] { 6, 8 }, (int[]) tg.extensions.get("clusterSets").getValue());
    }

    @Test
    void applyDeclinesAndLeavesTheGraph() {
        // B is not an ontology instance
        TransferableGraph1 notOntology = graph(1);
        notOntology.statements[5] = 10;
        // B lies under A, so A is the only set
        TransferableGraph1 singleSet = graph(2);
        // no instanceOf resource
        TransferableGraph1 noInstanceOf = graph(1);
        assertFalse(PlanClusterSets.apply(notOntology, null, CONSISTS_OF, PART_OF, INSTANCE_OF, ONTOLOGY));
        assertFalse(PlanClusterSets.apply(singleSet, null, CONSISTS_OF, PART_OF, INSTANCE_OF, ONTOLOGY));
        assertFalse(PlanClusterSets.apply(noInstanceOf, null, CONSISTS_OF, PART_OF, -1, ONTOLOGY));
        for (TransferableGraph1 tg : new TransferableGraph1[] { notOntology, singleSet, noInstanceOf }) {
            assertEquals(2, tg.identities[1].resource);
            assertEquals(4, tg.statements[12]);
            assertEquals(0, tg.values[0].resource);
            assertTrue(tg.extensions.isEmpty());
        }
    }

    @Test
    void applySplitsALargeSetIntoChunksOfTheSameSet() {
        // root 0, consistsOf 1, instanceOf 2, ontology 3, sets 4 and 5, then 4's children
        int children = PlanClusterSets.CLUSTER_CAPACITY;
        int[] st = new int[4 * (2 + children)];
        st[0] = 4; st[1] = 2; st[2] = -1; st[3] = 3;
        st[4] = 5; st[5] = 2; st[6] = -1; st[7] = 3;
        for (int c = 0; c < children; ++c) {
            int i = 8 + 4 * c;
            st[i] = 4; st[i + 1] = 1; st[i + 2] = -1; st[i + 3] = 6 + c;
        }
        Identity[] ids = {
            new Identity(0, new Root("")),
            new Identity(1, new External(0)),
            new Identity(2, new External(0)),
            new Identity(3, new External(0)),
            new Identity(4, new Internal(0)),
            new Identity(5, new Internal(0)),
        };
        TransferableGraph1 tg = new TransferableGraph1(6 + children, ids, st, new Value[0]);
        assertTrue(PlanClusterSets.apply(tg, null, 1, -1, 2, 3));
        // The first cluster: 4 roots and externals, the set and CLUSTER_CAPACITY - 2 children.
        assertArrayEquals(new int[] { 4 + 1 + children - 2, 2, 1 }, (int[]) tg.extensions.get("clustering").getValue());
        assertArrayEquals(new int[] { 4, 4, 6 + children - 1 }, (int[]) tg.extensions.get("clusterSets").getValue());
    }

}
