/*
 * Returns AnalyticsHub.DefaultSdkClasses when Prode.isActive() is true and
 * AnalyticsHub.SdkClassLoader otherwise, both built from the same context and sink.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

public final class ReporterFactory {
   public static AnalyticsHub create(Context context, ReportSink eventManager) {
      return Prode.isActive() ? new AnalyticsHub.DefaultSdkClasses(context, eventManager) : new AnalyticsHub.SdkClassLoader(context, eventManager);
   }
}
