package com.brilazo.stockpal.common;

import android.os.Environment;

/**
 * Fixed addresses and paths used across the app.
 */
public class AppConfig {
    /**
     * Quote service; callers append comma-separated codes such as "s_sh600000,".
     */
    public static final String quoteUrl = "http://qt.gtimg.cn/q=";

    /**
     * JSON describing the latest app version, read by UpdateVersionService.
     */
    public static final String updateUrl = "http://app.brilazo.com/appinfo/update/stockalert.json";

    /**
     * App folder on external storage, ending in "/"; downloaded updates go under "update/" here.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory().getPath() + "/stockpal/";

    /**
     * Signature permission that the app's own broadcasts carry and its receivers require, so other
     * apps can neither send to those receivers nor read these broadcasts.
     */
    public static final String broadcastPermission = "com.brilazo.stockpal.permission.BROADCAST";
}
