package com.valbedex.arnage.common;

import org.json.JSONArray;

// Stand-in for the video-ads SDK's script result callback (com.valbedex.arnage.common.JSResultCallback).
public interface JSResultCallback {
    void onResult(JSONArray result);
}
