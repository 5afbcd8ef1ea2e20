/*
 * Keeps the current incoming call as JSON text in the "calls" preferences, its id under "call_id".
 */
package com.telsaro.messenger;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

final class IncomingCalls {
    // Returns the stored call, or an empty object when there is none.
    static JSONObject current(Context context) {
        try {
            return new JSONObject(context.getSharedPreferences("calls", Context.MODE_PRIVATE).getString("current", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
    // Drops the stored call only when callId is its id.
    static void clear(Context context, String callId) {
        if (callId.equals(current(context).optString("call_id"))) {
            context.getSharedPreferences("calls", Context.MODE_PRIVATE).edit().remove("current").apply();
        }
    }
}
