package com.dralatec.traceback;

/** A SafeRunnable that carries an ad SDK's callback onto the connector thread. */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
