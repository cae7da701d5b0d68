/*
 * Adapts android.util.Property to float values: set casts the boxed value to Float and passes it
 * through setValue to applyFloat, which subclasses implement. Subclasses still supply Property's
 * abstract get.
 */
package com.gartetor.widget.spinkit.property;

import android.util.Property;

public abstract class FloatProperty<T> extends Property {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public final void setValue(T object, Float value) {
        applyFloat(object, value.floatValue());
    }

    abstract public void applyFloat(T object, float value);

    @SuppressWarnings("unchecked")
    @Override
    public void set(Object object, Object value) {
        // A value that is not a Float throws ClassCastException here, and a null value throws
        // NullPointerException when setValue unboxes it.
        setValue((T) object, (Float) value);
    }
}
