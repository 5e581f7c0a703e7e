package com.synedor.documentreader.wordoffice.convert.token;

import com.google.gson.annotations.SerializedName;

/**
 * The claims of the converter's device token: who the client is. Serialized with Gson into the
 * JWT payload, so the field names are the ones the converter reads.
 */
public class Data {
    @SerializedName("user_id") private int userId;
    @SerializedName("device_id") private int deviceId;
    @SerializedName("client_id") private String clientId;
    @SerializedName("type") private int type;
    @SerializedName("name") private String name;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /** The device's Android id. */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** 1 for an Android device. */
    public void setType(int type) {
        this.type = type;
    }

    /** The device model name. */
    public void setName(String name) {
        this.name = name;
    }
}
