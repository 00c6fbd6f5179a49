package org.daldaren.graph.representation;

/**
 * A resource that the graph uses if it exists, under its parent.
 */
public class Optional implements IdentityDefinition {

    public int parent;

    public Optional(int parent) {
        this.parent = parent;
    }

}
