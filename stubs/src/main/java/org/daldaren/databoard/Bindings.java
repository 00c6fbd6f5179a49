package org.daldaren.databoard;

import org.daldaren.databoard.binding.Binding;

/**
 * Stand-in for the data-binding library's Bindings: only the binding the project uses.
 */
public class Bindings {

    public static final Binding INT_ARRAY = new Binding();

}
