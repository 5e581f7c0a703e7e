/*
 * Resolves ad unit ids for each placement. Every getter reads a string from SharedPrefUtils under
 * one of the key constants, using the context from App.getMyApp(), and returns it when it is
 * non-empty; otherwise it returns a built-in default. A failing read also yields that default, so
 * callers always get a non-null id. The reward getter's default is an empty string, and the splash
 * getter never reads preferences.
 */
package com.synedor.documentreader.wordoffice.ads;

import android.text.TextUtils;

import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.common.SharedPrefUtils;

public class AdsUtil {

    /**
     * Preference keys that hold the overriding ids; each getter below reads exactly one of them.
     */
    public static final String BANNER_HIGH = "banner_h";
    public static final String OPEN_HIGH = "open_h";
    public static final String INTER_HIGH = "inter_h";
    public static final String NATIVE_HIGH = "native_h";
    public static final String INTER_HANDLE_HIGH = "inter_handle_h";
    public static final String REWARD_HIGH = "reward_h";

    public static String getInterHigh() {
        String id = "ca-app-pub-0000000000000000/0000000003";
        try {
            String valueRemote = SharedPrefUtils.getStringData(App.getMyApp(), INTER_HIGH);
            // TextUtils.isEmpty treats null and a zero-length string alike as missing, so either
            // keeps the default.
            if (!TextUtils.isEmpty(valueRemote)) id = valueRemote;
        } catch (Exception e) {
            e.printStackTrace();
            // This gives the same result as falling through, since id is still the default when
            // the read throws.
            return "ca-app-pub-0000000000000000/0000000003";
        }
        return id;
    }

    public static String getOpenHigh() {
        String id = "ca-app-pub-0000000000000000/0000000005";
        try {
            String valueRemote = SharedPrefUtils.getStringData(App.getMyApp(), OPEN_HIGH);
            if (!TextUtils.isEmpty(valueRemote)) id = valueRemote;
        } catch (Exception e) {
            e.printStackTrace();
            return "ca-app-pub-0000000000000000/0000000005";
        }
        return id;
    }

    public static String getBannerHigh() {
        String id = "ca-app-pub-0000000000000000/0000000001";
        try {
            String valueRemote = SharedPrefUtils.getStringData(App.getMyApp(), BANNER_HIGH);
            if (!TextUtils.isEmpty(valueRemote)) id = valueRemote;
        } catch (Exception e) {
            e.printStackTrace();
            return "ca-app-pub-0000000000000000/0000000001";
        }
        return id;
    }

    public static String getInterHandleHigh() {
        String id = "ca-app-pub-0000000000000000/0000000002";
        try {
            String valueRemote = SharedPrefUtils.getStringData(App.getMyApp(), INTER_HANDLE_HIGH);
            if (!TextUtils.isEmpty(valueRemote)) id = valueRemote;
        } catch (Exception e) {
            e.printStackTrace();
            return "ca-app-pub-0000000000000000/0000000002";
        }
        return id;
    }

    /**
     * Fixed id with no preference lookup, so no stored value can override it.
     */
    public static String getInterSplash() {
        return "ca-app-pub-0000000000000000/0000000004";
    }

    public static String getRewardHigh() {
        // Unlike the other getters there is no fallback unit; with no stored value or a failed
        // read the result is an empty string.
        String id = "";
        try {
            String valueRemote = SharedPrefUtils.getStringData(App.getMyApp(), REWARD_HIGH);
            if (!TextUtils.isEmpty(valueRemote)) id = valueRemote;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return id;
    }
}
