/*
 * Stand-in for the Chartboost ad SDK's CBError (an outside ad service, not rebuilt here): the reasons
 * an impression or a click fails.
 */
package com.chartboost.sdk.Model;

/**
 * Far fewer values than the SDK's enums.
 */
public final class CBError {
	public enum CBImpressionError { SESSION_NOT_STARTED, NO_AD_FOUND }

	public enum CBClickError { }
}
