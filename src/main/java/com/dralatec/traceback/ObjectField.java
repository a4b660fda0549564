package com.dralatec.traceback;

import java.lang.reflect.Field;

/** A field together with the object that holds it. */
public interface ObjectField<T> {
    /**
     * Reads the field from the object held with it; setValue writes it there.
     */
    T getValue();

    void setValue(T value);

    Field getField();
}
