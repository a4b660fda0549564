/*
 * The IAdListener that setupViewAdsHandler takes and AdLayoutManager reports shown and closed
 * views to.
 */
package com.dralatec.traceback;

public interface IViewAdListener extends IAdListener<Object, Object> {
}
