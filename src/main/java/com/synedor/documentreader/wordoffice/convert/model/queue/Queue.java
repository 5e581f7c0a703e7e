package com.synedor.documentreader.wordoffice.convert.model.queue;

import com.google.gson.annotations.SerializedName;

/** One poll of a conversion queue entry: its state and, once done, where the result is. */
public class Queue {
    @SerializedName("data") public Data data;

    public static class Data {
        @SerializedName("id") public Long id;
        /** 1 processing, 2 done, 3 failed; null while the converter has not answered. */
        @SerializedName("status") public Integer status;
        /** The converted file, present at status 2. */
        @SerializedName("converted_data") public ConvertedData convertedData;
        /** The converter's error text, present at status 3. */
        @SerializedName("error") public Object error;
    }

    public static class ConvertedData {
        /** Where to download the converted file. */
        @SerializedName("url") public String url;
    }
}
