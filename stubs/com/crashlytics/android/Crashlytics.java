/*
 * Stand-in for the Crashlytics kit of Fabric (a crash-reporting service, not rebuilt here).
 */
package com.crashlytics.android;

/**
 * Empty, unlike the kit's class.
 */
public class Crashlytics {
}
