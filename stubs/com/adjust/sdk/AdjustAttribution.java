// Stand-in for the Adjust attribution SDK (com.adjust.sdk): no network, nothing is sent.
package com.adjust.sdk;

/** Where an install came from, as the attribution server reports it. */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String costType;
    public Double costAmount;
    public String costCurrency;
}
