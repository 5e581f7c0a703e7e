/*
 * Authorization result: the issued access token and the stored device record.
 */
package com.synedor.documentreader.wordoffice.convert.model.device;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse {
    @SerializedName("access_token") public String access_token;
    @SerializedName("device") public Device device;
}
