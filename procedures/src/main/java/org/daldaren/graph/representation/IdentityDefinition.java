package org.daldaren.graph.representation;

/**
 * How a resource is identified: {@link External}, {@link Root}, {@link Internal} or {@link Optional}.
 */
public interface IdentityDefinition {
}
