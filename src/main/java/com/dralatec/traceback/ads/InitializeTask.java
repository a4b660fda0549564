package com.dralatec.traceback.ads;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class InitializeTask extends SafeRunnable {

    private static long stringKey = -6077864714249324500L;
    private static char[] stringTable = {};
    private IConnector connector;
    private ConnectorManager owner;

    InitializeTask(ConnectorManager connectorManager, IConnector connector) {
        owner = connectorManager;
        this.connector = connector;
    }

    // Decodes a string stored in the obfuscated character table
    private static String decodeString(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        this.connector.initialize();
        LogUtils.LogDebug(decodeString(23, '\u0000', 0).intern(),
                this.connector.getConnectorDisplayName() + decodeString(35, '\u74ed', 23).intern());
    }

    @Override
    public final void onThrowableCaught(Throwable th) {
        ErrorLogger.logErrorDetailed(decodeString(23, '\u0000', 0).intern(),
                decodeString(19, '\u0000', 58).intern() + this.connector.getConnectorDisplayName()
                + decodeString(10, '\u0000', 77).intern(), th, true, true);
        LogUtils.ExtLogError(decodeString(23, '\u0000', 0).intern(), decodeString(44, '\ue4d8', 87).intern() + this.connector.getConnectorDisplayName() + decodeString(11, '\u0000', 131).intern());
    }
}
