package com.dralatec.traceback;

/** The app's listener for ads shown and closed. */
public interface AdListener {
    /**
     * Receives the ad's source and type; adClosed takes the same pair.
     */
    void adDisplayed(String source, Advertising.AdType adType);

    void adClosed(String source, Advertising.AdType adType);
}
