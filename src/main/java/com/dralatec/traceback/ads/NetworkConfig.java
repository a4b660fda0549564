package com.dralatec.traceback.ads;

import java.util.ArrayList;
import java.util.List;

/** The upload policy built from the settings (RequestFactory.build); its defaults are RequestFactory's. */
public final class NetworkConfig {
    private int timeout = 120000;
    private int retries = 40;
    private int limit = 9850;
    private List<String> primaryList = new ArrayList<>();
    private List<String> secondaryList = new ArrayList<>();
    private List<String> tertiaryList = new ArrayList<>();
    private String host = "";
    private String path = "";
    private boolean enabled;

    public int getTimeout() {
        return timeout;
    }

    public NetworkConfig setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public int getRetries() {
        return retries;
    }

    public NetworkConfig setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public NetworkConfig setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<String> getPrimaryList() {
        return primaryList;
    }

    public NetworkConfig setPrimaryList(List<String> list) {
        this.primaryList = list;
        return this;
    }

    public List<String> getSecondaryList() {
        return secondaryList;
    }

    public NetworkConfig setSecondaryList(List<String> list) {
        this.secondaryList = list;
        return this;
    }

    public List<String> getTertiaryList() {
        return tertiaryList;
    }

    public NetworkConfig setTertiaryList(List<String> list) {
        this.tertiaryList = list;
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

    public boolean isEnabled() {
        return enabled;
    }

    public NetworkConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
