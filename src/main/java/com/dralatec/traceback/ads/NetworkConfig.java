/*
 * Mutable upload policy with fluent setters that each return this, so a builder can chain them.
 * Getters return the stored lists themselves, so a caller that changes a returned list changes
 * this config.
 */
package com.dralatec.traceback.ads;

import java.util.ArrayList;
import java.util.List;

/** The upload policy built from the settings (RequestFactory.build); its defaults are RequestFactory's. */
public final class NetworkConfig {
    /**
     * Defaults to 120000.
     */
    private int dispatchDelay = 120000;
    /**
     * At most 40 events per batch unless the settings say otherwise.
     */
    private int batchSize = 40;
    /**
     * String cap, 9850 characters by default.
     */
    private int maxStringLength = 9850;
    /**
     * The lists start empty rather than null, so getters return a non-null list until a setter is
     * given null.
     */
    private List<String> strippedKeys = new ArrayList<>();
    private List<String> blockedEvents = new ArrayList<>();
    private List<String> purgedEvents = new ArrayList<>();
    /**
     * Host and path are empty until the settings set them.
     */
    private String host = "";
    private String path = "";
    /**
     * Debug is off by default.
     */
    private boolean debug;

    public int getDispatchDelay() {
        return dispatchDelay;
    }

    public NetworkConfig setDispatchDelay(int dispatchDelay) {
        this.dispatchDelay = dispatchDelay;
        return this;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public NetworkConfig setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public int getMaxStringLength() {
        return maxStringLength;
    }

    public NetworkConfig setMaxStringLength(int maxStringLength) {
        this.maxStringLength = maxStringLength;
        return this;
    }

    public List<String> getStrippedKeys() {
        return strippedKeys;
    }

    public NetworkConfig setStrippedKeys(List<String> list) {
        // Stores the given list itself, without a copy, and accepts null.
        this.strippedKeys = list;
        return this;
    }

    public List<String> getBlockedEvents() {
        return blockedEvents;
    }

    public NetworkConfig setBlockedEvents(List<String> list) {
        this.blockedEvents = list;
        return this;
    }

    public List<String> getPurgedEvents() {
        return purgedEvents;
    }

    public NetworkConfig setPurgedEvents(List<String> list) {
        this.purgedEvents = list;
        return this;
    }

    public String getHost() {
        return host;
    }

    public NetworkConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getPath() {
        return path;
    }

    public NetworkConfig setPath(String path) {
        this.path = path;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public NetworkConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
