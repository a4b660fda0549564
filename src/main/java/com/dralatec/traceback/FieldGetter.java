/*
 * Supplies the fields to examine on an object; IAgent.getObjectField takes one as its getter.
 */
package com.dralatec.traceback;

import java.lang.reflect.Field;

public interface FieldGetter {
    Field[] get(Object object);
}
