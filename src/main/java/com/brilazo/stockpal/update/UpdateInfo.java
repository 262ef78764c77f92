/*
 * Holds one update record parsed from the server JSON. It is Serializable so the service can pass
 * it as the "_info" intent extra.
 */
package com.brilazo.stockpal.update;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo implements Serializable {
    public String version;
    public boolean forceUpdate;
    public String url;

    /**
     * Null input gives null; a missing key throws JSONException; forceUpdate is true only for the
     * exact string "1".
     */
    public static UpdateInfo fromJson(JSONObject data) throws JSONException {
        if (data == null) return null;
        UpdateInfo info = new UpdateInfo();
        info.version = data.getString("version");
        info.forceUpdate = "1".equals(data.getString("forceupdate"));
        info.url = data.getString("url");
        return info;
    }
}
