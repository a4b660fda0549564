/*
 * Searches an activity's view hierarchy for views of a given class, optionally limited to listed
 * ids and a class-name prefix, appending matches to a caller's list. findViewsById tries an
 * optional parent first and, only if nothing is found, the topmost ViewGroup above the content
 * view; collectViews does the shared depth-first walk. isNative stops at the first match.
 * Instances separately hold a touch position and two timestamps.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewFinder {

    public ViewFinder() {
    }

    /**
     * A parent id of -1 makes the search start from the root above android.R.id.content, with no
     * package filter and isNative off.
     */
    public static <V extends View> void findViews(Activity activity, Class<V> viewClass, boolean all, List<Integer> viewIds, List<V> outViews) {
        findViewsById(activity, viewClass, -1, null, false, all, viewIds, outViews);
    }

    public static <V extends View> void findViewsById(Activity activity, Class<V> viewClass, int parentId, String packageName, boolean isNative, boolean all, List<Integer> viewIds, List<V> outViews) {
        if (parentId != -1) {
            View parentView = activity.findViewById(parentId);
            // The parent itself can match; with isNative that one match ends the search before its
            // children are examined.
            if (viewClass.isInstance(parentView)) {
                outViews.add((V) parentView);
                if (isNative) {
                    return;
                }
            }

            collectViews(parentView, viewClass, packageName, isNative, all, viewIds, outViews);
            // The size check covers the whole list, so entries present before the call also skip
            // the fallback search.
            if (outViews.size() > 0) {
                return;
            }
        }
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            searchFromRoot(contentView, viewClass, packageName, isNative, all, viewIds, outViews);
        }
    }

    private static <V extends View> void searchFromRoot(View child, Class<V> viewClass, String packageName, boolean isNative, boolean all, List<Integer> viewIds, List<V> outViews) {
        View rootView = child;
        // Climbs while the parent is a ViewGroup, stopping below the first parent that is not.
        while (rootView.getParent() != null && (rootView.getParent() instanceof ViewGroup)) {
            rootView = (View) rootView.getParent();
        }
        collectViews(rootView, viewClass, packageName, isNative, all, viewIds, outViews);
    }
    /**
     * Its recursive flag fills collectViews' isNative slot and all fills the recursive slot, with
     * no package filter.
     */
    public static <V extends View> void searchViews(View rootView, Class<V> viewClass, boolean recursive, boolean all, List<Integer> viewIds, List<V> outViews) {
        collectViews(rootView, viewClass, (String) null, recursive, all, viewIds, outViews);
    }

    public static <V extends View> void collectViews(View parentView, Class<V> viewClass, String packageName, boolean isNative, boolean recursive, List<Integer> viewIds, List<V> outViews) {
        if (parentView instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parentView;

            // Children are visited in index order; a matched child's subtree is searched only when
            // recursive is true, an unmatched child always.
            for (int i = 0; i < parentGroup.getChildCount(); i++) {
                View child = parentGroup.getChildAt(i);
                if (matchesView(child, viewClass, packageName, viewIds)) {

                    outViews.add((V) child);
                    if (isNative) {
                        break;
                    }
                    if (recursive) {
                        collectViews(child, viewClass, packageName, isNative, recursive, viewIds, outViews);
                    }
                } else {
                    collectViews(child, viewClass, packageName, isNative, recursive, viewIds, outViews);
                    // Carries the isNative stop upward: once outViews is non-empty after a nested
                    // call, each enclosing loop ends too.
                    if (outViews != null && outViews.size() > 0 && isNative) {
                        break;

                    }
                }

            }
        }

    }

    public static <V extends View> boolean matchesView(View child, Class<V> viewClass, String packageName, List<Integer> viewIds) {
        // A null or empty id list and a null package accept any view; ids [5] rejects a child with
        // id 7 even if its class matches.
        return viewClass.isInstance(child) && (viewIds == null || viewIds.isEmpty() || viewIds.contains(Integer.valueOf(child.getId()))) && (packageName == null || child.getClass().getName().startsWith(packageName));
    }

    /**
     * Values are fixed at construction since there are no setters; the no-argument constructor
     * leaves all four at zero.
     */
    public ViewFinder(int x, int y, long time, long elapsedRealtime) {
        this.x = x;
        this.y = y;
        this.time = time;
        this.elapsedRealtime = elapsedRealtime;
    }

    private int x;
    private int y;
    private long time;
    private long elapsedRealtime;
    public final int getX() {
        return x;
    }
    public final int getY() {
        return y;
    }
    public final long getTime() {
        return time;
    }
    public final long getElapsedRealtime() {
        return elapsedRealtime;
    }

}
