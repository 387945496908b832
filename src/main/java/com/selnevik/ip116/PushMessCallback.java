package com.selnevik.ip116;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The outcome of a push-settings request (SystemUtility.psbListSort, setPushSelect, sendGetQRCode,
 * setPushWXEnable), handed on as JsonHttpResponseHandler gives it.
 */
public interface PushMessCallback {
    void pushMessSuccess(int statusCode, Header[] headers, JSONObject response);

    void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
}
