package org.daldaren.databoard.binding;

/**
 * Stand-in for the data-binding library's Binding: describes how a Java value is held.
 */
public class Binding {
}
