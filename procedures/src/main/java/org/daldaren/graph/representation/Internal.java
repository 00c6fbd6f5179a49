package org.daldaren.graph.representation;

/**
 * A resource defined by the graph, under its parent.
 */
public class Internal implements IdentityDefinition {

    public int parent;

    public Internal(int parent) {
        this.parent = parent;
    }

}
