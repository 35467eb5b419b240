// Replacement for the WebView JavaScript result: the answer to one call a page made through
// CLWebView's bridge — the page's callback id, a result code (1 unless set), a message and data —
// that CLWebView.sendResult hands back to the page as JSON.
package com.chelun.support.clwebview;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsResult {

    private final String callbackId;
    private int result = 1;
    private String message;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public JsResult(String callbackId) {
        this.callbackId = callbackId;
    }

    /** The result for a call whose callback id is given (e.g. a bridge URI's fragment); null allowed. */
    public static JsResult parse(String callbackId) {
        return new JsResult(callbackId);
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void putString(String key, String value) {
        data.put(key, value);
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    /** {"result": code, "message": message, "data": {...}} */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("message", message == null ? JSONObject.NULL : message);
            JSONObject values = new JSONObject();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                values.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
            json.put("data", values);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
