package com.dralatec.traceback;

/** Chooses the views a view ad handler looks at. */
public interface ViewFilter {
}
