/*
 * One action whose execute may throw UnsupportedEncodingException to its caller.
 */
package com.dralatec.traceback.ads;

import java.io.UnsupportedEncodingException;

public interface ThrowingTask {
    void execute() throws UnsupportedEncodingException;
}
