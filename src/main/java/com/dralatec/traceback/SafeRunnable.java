package com.dralatec.traceback;

import com.dralatec.traceback.ads.SafeRunnable2;

/** The name the SDK's runnables use for {@link SafeRunnable2}. */
public abstract class SafeRunnable extends SafeRunnable2 {
}
