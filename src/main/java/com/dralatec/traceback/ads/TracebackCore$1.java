/*
 * Broadcast receiver that hands each received intent to DeviceInfoCollector.updateBatteryInfo.
 * This class does not check the intent's action itself.
 */
package com.dralatec.traceback.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TracebackCore$1 extends BroadcastReceiver {
    private TracebackCore outer;
    TracebackCore$1(TracebackCore outer){
        super();
        this.outer = outer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DeviceInfoCollector.updateBatteryInfo(intent);
    }
}
