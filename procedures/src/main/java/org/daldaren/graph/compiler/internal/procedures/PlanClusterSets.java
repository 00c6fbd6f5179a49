/*
 * Reorders the resources of a graph so that each top-level internal resource (one whose parent is
 * a root or external) and everything grouped under it get consecutive numbers, then cuts that
 * order into size-bounded chunks. apply first picks those top-level resources as sets and requires
 * each to be an instance of the ontology type. It then spreads set membership along
 * consistsOf/partOf children, then along any statement, then to neighbouring indices. It builds
 * the new order with externals first and rewrites the graph and source info in place through
 * renumber. Chunk sizes and chunk set heads are stored as graph extensions.
 */
package org.daldaren.graph.compiler.internal.procedures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.daldaren.databoard.Bindings;
import org.daldaren.databoard.binding.mutable.Variant;
import org.daldaren.graph.compiler.SourceInfo;
import org.daldaren.graph.representation.External;
import org.daldaren.graph.representation.Identity;
import org.daldaren.graph.representation.IdentityDefinition;
import org.daldaren.graph.representation.Internal;
import org.daldaren.graph.representation.Optional;
import org.daldaren.graph.representation.Root;
import org.daldaren.graph.representation.TransferableGraph1;
import org.daldaren.graph.representation.Value;

public class PlanClusterSets {

    /**
     * Room budget per chunk; internal resources cost 2 and every other placed resource costs 1.
     */
    static final int CLUSTER_CAPACITY = 4095;

    // Returns true if cluster plan is applied i.e. graph is renumbered
    public static boolean apply(TransferableGraph1 tg, SourceInfo si, int consistsOf, int partOf, int instanceOf, int ontology) {
        final int n = tg.resourceCount;
        boolean[] isExt = new boolean[n];
        boolean[] isSolid = new boolean[n];
        // Filled in a separate pass first, because an identity's parent may appear later in the
        // identities list.
        IdentityDefinition[] paths = new IdentityDefinition[n];
        for (Identity id : tg.identities)
            paths[id.resource] = id.definition;

        // Candidate set heads are internal resources whose parent is a Root or External.
        List<Integer> sets = new ArrayList<>();
        int rootCount = 0;
        for (Identity id : tg.identities) {
            IdentityDefinition idd = id.definition;
            if (idd instanceof External) {
                isExt[id.resource] = true;
            } else if (idd instanceof Root) {
                isExt[id.resource] = true;
                // Only named roots are counted; they reduce the room of the first chunk.
                if (!((Root) idd).name.isEmpty())
                    ++rootCount;
            } else if (idd instanceof Internal) {
                isSolid[id.resource] = true;
                IdentityDefinition pdd = paths[((Internal) idd).parent];
                if (pdd instanceof Root || pdd instanceof External)
                    sets.add(id.resource);
            }
        }
        // With fewer than two sets there is nothing to split; a negative instanceOf or ontology
        // means the graph lacks those resources.
        if (sets.size() < 2 || instanceOf < 0 || ontology < 0)
            return false;
        // Ascending order of old numbers fixes the order in which sets receive new numbers.
        sets.sort(null);

        int[] st = tg.statements;
        // Each statement is four ints: subject, predicate, inverse predicate (negative if none)
        // and object.
        final int m = st.length / 4;
        boolean[] ont = new boolean[n];
        for (int i = 0; i < m; ++i) {
            if (st[i * 4 + 1] == instanceOf && st[i * 4 + 3] == ontology)
                ont[st[i * 4]] = true;
        }
        // Only plan when every set is an ontology
        for (Integer set : sets) {
            if (!ont[set])
                return false;
        }

        // Locate set by parents (not including inversely)
        int[] setOf = new int[n];
        Arrays.fill(setOf, -1);
        for (int set : sets) setOf[set] = set;
        // Per-parent singly linked lists of child statements: ch0 holds the head statement index,
        // chn the next one, and chs the child resource; entries are prepended.
        int[] ch0 = new int[n];
        Arrays.fill(ch0, -1);
        int[] chn = new int[m];
        int[] chs = new int[m];
        for (int i = 0; i < m; ++i) {
            int ss = st[i * 4    ];
            int pp = st[i * 4 + 1];
            int oo = st[i * 4 + 3];
            int sup;
            int sub;
            if (pp == consistsOf && consistsOf >= 0) {
                sup = ss;
                sub = oo;
            } else if (pp == partOf && partOf >= 0) {
                sup = oo;
                sub = ss;
            } else {
                sup = -1;
                sub = -1;
            }
            if (sup >= 0) {
                chs[i] = sub;
                chn[i] = ch0[sup];
                ch0[sup] = i;
            }
        }
        // Breadth-first queue; a resource is enqueued only when it first gets a set, so n slots
        // are enough, and the first set to reach a resource keeps it.
        int[] ss = new int[n];
        int head = 0;
        int tail = 0;
        for (int set : sets)
            ss[tail++] = set;
        while (head < tail) {
            int p = ss[head++];
            for (int i = ch0[p]; i >= 0; i = chn[i]) {
                int s = chs[i];
                // Externals and roots never join a set.
                if (!isExt[s] && setOf[s] < 0) {
                    setOf[s] = setOf[p];
                    ss[tail++] = s;
                }
            }
        }

        // Assign any left-overs via statements (no meaning)
        int[] sp0 = new int[n];
        Arrays.fill(sp0, -1);
        // Each statement adds a forward entry, plus a reverse entry when it has an inverse, so at
        // most 2*m entries.
        int[] spn = new int[2 * m];
        int[] spo = new int[2 * m];
        for (int i = 0, j = 0; i < m; ++i) {
            int s = st[i * 4];
            int p = st[i * 4 + 2];
            int o = st[i * 4 + 3];
            spo[j] = o;
            spn[j] = sp0[s];
            sp0[s] = j++;
            if (p >= 0) {
                spo[j] = s;
                spn[j] = sp0[o];
                sp0[o] = j++;
            }
        }
        head = 0;
        tail = 0;
        // Seeds the second search with every resource already assigned, in index order, so
        // membership spreads over any edge, whatever its predicate.
        for (int i = 0; i < n; ++i) {
            if (setOf[i] >= 0)
                ss[tail++] = i;
        }
        while (head < tail) {
            int p = ss[head++];
            for (int j = sp0[p]; j >= 0; j = spn[j]) {
                int other = spo[j];
                if (!isExt[other] && setOf[other] < 0) {
                    setOf[other] = setOf[p];
                    ss[tail++] = other;
                }
            }
        }

        // Forward and backwards iteration of re-assign
        for (int i = 0, prevSet = -1; i < n; ++i) {
            if (isExt[i])
                continue;
            if (setOf[i] >= 0)
                prevSet = setOf[i];
            else if (prevSet >= 0)
                setOf[i] = prevSet;
        }
        for (int i = n - 1, prevSet = -1; i >= 0; --i) {
            if (isExt[i])
                continue;
            if (setOf[i] >= 0)
                prevSet = setOf[i];
            else
                setOf[i] = prevSet;
        }

        // Find new numbers for resources, respect root spacing
        int[] newToOld = new int[n];
        // Externals and roots get the lowest new numbers, keeping their relative order.
        int nx = 0;
        for (int i = 0; i < n; ++i) {
            if (isExt[i])
                newToOld[nx++] = i;
        }
        List<Integer> clustering = new ArrayList<>();
        List<Integer> clusterSets = new ArrayList<>();
        int prevNx = 0;
        // prevNx starts at 0, so the first chunk also counts the externals.
        int firstExtra = rootCount; // Join externals and first cluster
        for (int set : sets) {
            // With rootCount 3, the first chunk has 4095-2-3 = 4090 room, and each later set
            // starts with 4093.
            int rooms = CLUSTER_CAPACITY - 2 - firstExtra; // 2 for root + set up front
            firstExtra = 0;
            newToOld[nx++] = set;
            int setNew = nx - 1;
            // Scans all resources for each set, placing members in ascending old order.
            for (int i = 0; i < n; ++i) {
                if (i != set && !isExt[i] && setOf[i] == set) {
                    int cost = isSolid[i] ? 2 : 1;
                    // When the next resource does not fit, the current chunk is closed with its
                    // size nx - prevNx, tagged with the set's new number, and a new chunk starts
                    // with full capacity.
                    if (cost > rooms) { // chunk
                        clustering.add(nx - prevNx);
                        clusterSets.add(setNew);
                        prevNx = nx;
                        rooms = CLUSTER_CAPACITY;
                    }
                    newToOld[nx++] = i;
                    rooms -= cost;
                }
            }
            clustering.add(nx - prevNx);
            clusterSets.add(setNew);
            prevNx = nx;
        }
        // A resource that still has no set is never placed, so nx would fall short of n.
        if (nx != n)
            throw new IllegalStateException("Cluster plan placed " + nx + " of " + n + " resources");

        // Inverts the order list into the old-to-new permutation that renumber expects.
        int[] oldToNew = new int[n];
        for (int i = 0; i < n; ++i)
            oldToNew[newToOld[i]] = i;
        renumber(tg, si, oldToNew);
        // clustering holds the size of each chunk in new-number order, and clusterSets holds the
        // new number of each chunk's set head.
        tg.extensions.put("clustering", new Variant(Bindings.INT_ARRAY, toArray(clustering)));
        tg.extensions.put("clusterSets", new Variant(Bindings.INT_ARRAY, toArray(clusterSets)));
        return true;
    }

    /**
     * Rewrites identity resources and parents, statements, values and source positions in place
     * with perm; Root definitions have no parent to update.
     */
    static void renumber(TransferableGraph1 tg, SourceInfo si, int[] perm) {
        for (Identity id : tg.identities) {
            id.resource = perm[id.resource];
            IdentityDefinition idd = id.definition;
            if (idd instanceof External) {
                External ext = (External) idd;
                ext.parent = renumber(perm, ext.parent);
            } else if (idd instanceof Internal) {
                Internal solid = (Internal) idd;
                solid.parent = renumber(perm, solid.parent);
            } else if (idd instanceof Optional) {
                Optional opt = (Optional) idd;
                opt.parent = renumber(perm, opt.parent);
            }
        }
        int[] st = tg.statements;
        // All four fields go through the range check, so a negative inverse such as -1 stays as it
        // is.
        for (int i = 0 ; i < st.length; ++i)
            st[i] = renumber(perm, st[i]);
        for (Value v : tg.values)
            v.resource = perm[v.resource];
        if (si != null && si.sourceFiles != null) {
            for (SourceInfo.SourceFile sf : si.sourceFiles) {
                if (sf.variables != null) {
                    for (SourceInfo.Variable vv : sf.variables)
                        vv.resource = renumber(perm, vv.resource);
                }
                if (sf.definitionPositions != null) {
                    for (SourceInfo.DefinitionPosition dp : sf.definitionPositions)
                        dp.resource = renumber(perm, dp.resource);
                }
            }
        }
    }

    /**
     * Ids outside 0..perm.length-1, such as -1 markers, are returned unchanged.
     */
    static int renumber(int[] perm, int id) {
        if (id >= 0 && id < perm.length)
            return perm[id];
        return id;
    }

    static int[] toArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; ++i)
            result[i] = list.get(i);
        return result;
    }

}
