/*
 * Reads update check fields from the data object into a VersionInfo. The object is created before
 * any check, so callers get a non-null object with default fields even when the response or data
 * is missing.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.VersionInfo;

import org.json.JSONObject;

public class CheckNewVersionParser extends JsonParser {
    public VersionInfo versionInfo;



    @Override
    public void parser(JSONObject json) throws Exception {
        versionInfo = new VersionInfo();
        if (json == null || "".equals(json)) { return; }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) { return; }
        versionInfo.update = jsonObject.optInt("update");
        versionInfo.version = jsonObject.optString("ver");
        versionInfo.url = jsonObject.optString("url");
        versionInfo.updateMsg = jsonObject.optString("msg");
        // Only force equal to 1 counts as forced; 0, 2 or a missing key all give false.
        versionInfo.isForce = jsonObject.optInt("force") ==1;
    }

}
