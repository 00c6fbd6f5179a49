package org.daldaren.graph.representation;

/**
 * A root of the graph's names; the root with the empty name is the top of all.
 */
public class Root implements IdentityDefinition {

    public String name;

    public Root(String name) {
        this.name = name;
    }

}
