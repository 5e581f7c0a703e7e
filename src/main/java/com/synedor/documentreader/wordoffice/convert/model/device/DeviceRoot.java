/*
 * Outer JSON envelope whose data field holds the authorization result.
 */
package com.synedor.documentreader.wordoffice.convert.model.device;

import com.google.gson.annotations.SerializedName;

public class DeviceRoot {
    @SerializedName("data") public DeviceResponse data;
}
