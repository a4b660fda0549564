/*
 * The IAdListener that setupWindowViewAdHandler takes; WindowViewAdListener supplies empty
 * defaults for it.
 */
package com.dralatec.traceback;

public interface IWindowViewAdListener extends IAdListener<Object, Object> {
}
