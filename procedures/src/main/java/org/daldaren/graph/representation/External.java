package org.daldaren.graph.representation;

/**
 * A resource defined outside the graph, under its parent.
 */
public class External implements IdentityDefinition {

    public int parent;

    public External(int parent) {
        this.parent = parent;
    }

}
