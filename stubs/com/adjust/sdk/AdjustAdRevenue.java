// Stand-in for the Adjust attribution SDK (com.adjust.sdk): no network, nothing is sent.
package com.adjust.sdk;

/** One ad-revenue report: its source (e.g. "admob_sdk") and amount. */
public class AdjustAdRevenue {
    public final String source;
    public Double revenue;
    public String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    /** Sets the amount in currency units (not micros) and its ISO currency code. */
    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
