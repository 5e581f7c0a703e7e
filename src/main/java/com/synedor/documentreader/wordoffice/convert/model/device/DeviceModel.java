/*
 * Describes this device for the authorization request: its Android ID as device_id, its model
 * name, and type 1, under the JSON names given. Instances are made only through myDevice, which
 * reads both values afresh from the system on each call.
 */
package com.synedor.documentreader.wordoffice.convert.model.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class DeviceModel {

    @SerializedName("type") public int type = 1;
    @SerializedName("device_id") public final String deviceId;
    @SerializedName("name") public final String name;

    @SuppressLint("HardwareIds")
    private DeviceModel(@NonNull Context context) {
        this(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), Build.MODEL);
    }

    private DeviceModel(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    @NonNull
    public static DeviceModel myDevice(Context context) {
        return new DeviceModel(context);
    }
}
