// Stand-in for the Adjust attribution SDK (an outside service): the attribution record, read by reflection.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
}
