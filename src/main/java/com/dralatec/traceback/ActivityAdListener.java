package com.dralatec.traceback;

/** A listener that does nothing; subclasses override what they need. */
public class ActivityAdListener extends ViewAdListener implements IActivityAdListener {
}
