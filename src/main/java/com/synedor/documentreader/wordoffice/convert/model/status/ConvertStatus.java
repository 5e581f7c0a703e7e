package com.synedor.documentreader.wordoffice.convert.model.status;

import com.google.gson.annotations.SerializedName;

/**
 * The converter's answer to an upload: the queue entry the file was put in. The converted file
 * is fetched later by polling that entry (see Queue).
 */
public class ConvertStatus {
    @SerializedName("data") public Data data;

    public static class Data {
        /** The queue entry id to poll. */
        @SerializedName("id") public Long id;
        /** 1 processing, 2 done, 3 failed. */
        @SerializedName("status") public Integer status;
    }
}
