package com.android.gfyl.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/** The page's part in the web shell tests: bridge messages to the app, and what the app sends back. */
public final class BridgePage {
    private BridgePage() {
    }

    /** Sends {handlerName, data, callbackId} as the page does and returns the last message sent to the page. */
    public static JSONObject call(WebView web, String handler, Object data) throws Exception {
        send(web, handler, data);
        return sent(web);
    }

    public static void send(WebView web, String handler, Object data) throws Exception {
        JSONObject msg = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_" + handler);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gfbridge://" + Uri.encode(msg.toString()));
        // Idling the main looper lets the app's handler run and answer before sent() reads the
        // reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message handed to the page's WebViewJavascriptBridge._handleMessageFromNative. */
    public static JSONObject sent(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Cuts the argument out of the last "...Native(...);" call; 7 is the length of "Native(".
        String literal = js.substring(js.indexOf("Native(") + 7, js.lastIndexOf(");"));
        // The argument is a JavaScript string literal, and wrapping it in brackets lets JSONArray
        // unescape it into the message's JSON text.
        return new JSONObject(new JSONArray("[" + literal + "]").getString(0));
    }
}
