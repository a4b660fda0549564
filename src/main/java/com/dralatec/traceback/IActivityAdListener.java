/*
 * The IAdListener with untyped view and activity that setupActivityAdHandler takes.
 */
package com.dralatec.traceback;

public interface IActivityAdListener extends IAdListener<Object, Object> {
}
