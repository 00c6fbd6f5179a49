/*
 * Pairs a resource number with the definition that identifies it, such as its parent or root.
 */
package org.daldaren.graph.representation;

public class Identity {

    public int resource;
    public IdentityDefinition definition;

    public Identity(int resource, IdentityDefinition definition) {
        this.resource = resource;
        this.definition = definition;
    }

}
