package org.daldaren.databoard.binding.mutable;

import org.daldaren.databoard.binding.Binding;

/**
 * Stand-in for the data-binding library's Variant: a value with the binding that describes it.
 */
public class Variant {

    private final Binding binding;
    private final Object value;

    public Variant(Binding binding, Object value) {
        this.binding = binding;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

}
