/*
 * Told of a frame change once added through setupFrameListener on IAgent or IConnectorAdListener.
 */
package com.dralatec.traceback;

public interface FrameListener {
    void onFrameChanged();
}
