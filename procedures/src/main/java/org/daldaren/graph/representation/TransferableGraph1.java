package org.daldaren.graph.representation;

import java.util.Map;
import java.util.TreeMap;

import org.daldaren.databoard.binding.mutable.Variant;

/**
 * A compiled graph: resources are numbered 0 to resourceCount - 1.
 */
public class TransferableGraph1 {

    public int resourceCount;
    public Identity[] identities;
    /**
     * Four ints a statement: subject, predicate, inverse, object. The inverse is -1 when there is none.
     */
    public int[] statements;
    public Value[] values;
    public Map<String, Variant> extensions = new TreeMap<>();

    public TransferableGraph1(int resourceCount, Identity[] identities, int[] statements, Value[] values) {
        this.resourceCount = resourceCount;
        this.identities = identities;
        this.statements = statements;
        this.values = values;
    }

}
