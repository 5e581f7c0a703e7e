package com.synedor.documentreader.wordoffice.convert.token;

import com.google.gson.annotations.SerializedName;

/** The payload of the converter's device token: its claims and when it expires. */
public class Token {
    @SerializedName("data") private Data data;
    /** Expiry time in milliseconds since the epoch. */
    @SerializedName("exp") private long exp;

    public void setData(Data data) {
        this.data = data;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }
}
