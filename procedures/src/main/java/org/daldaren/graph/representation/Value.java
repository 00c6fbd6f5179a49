package org.daldaren.graph.representation;

/**
 * A literal value attached to a resource.
 */
public class Value {

    public int resource;

    public Value(int resource) {
        this.resource = resource;
    }

}
