/*
 * Replacement for jsbridge's BridgeWebView (not served by Maven Central), written from this
 * project's calls. The page sends {handlerName, data, callbackId} or {responseId, responseData} as
 * JSON by navigating a hidden iframe to "gfbridge://" + the URL-encoded JSON (BridgeWebViewClient
 * hands it to handleMessage). What goes to the page goes through evaluateJavascript (on the main
 * thread; a callHandler made off it, which a WebView does not take, is warned of and posted there):
 * the page-side script (window.WebViewJavascriptBridge), injected when a page has loaded,
 * and then the messages, into WebViewJavascriptBridge._handleMessageFromNative.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "gfbridge://";

    /** Page side: callHandler(name, data, cb), registerHandler(name, fn), and the native entry. */
    static final String SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) return;"
            + "var handlers = {}, callbacks = {}, uid = 0;"
            + "function send(msg) {"
            + "var f = document.createElement('iframe'); f.style.display = 'none';"
            + "f.src = '" + SCHEME + "' + encodeURIComponent(JSON.stringify(msg));"
            + "document.documentElement.appendChild(f);"
            + "setTimeout(function() { f.parentNode.removeChild(f); }, 0); }"
            + "window.WebViewJavascriptBridge = {"
            + "callHandler: function(name, data, cb) {"
            + "var msg = {handlerName: name, data: data};"
            + "if (cb) { msg.callbackId = 'cb_' + (++uid); callbacks[msg.callbackId] = cb; }"
            + "send(msg); },"
            + "registerHandler: function(name, fn) { handlers[name] = fn; },"
            + "_handleMessageFromNative: function(json) {"
            + "var msg = JSON.parse(json);"
            + "if (msg.responseId) { var cb = callbacks[msg.responseId]; delete callbacks[msg.responseId];"
            + "if (cb) cb(msg.responseData); return; }"
            + "var fn = handlers[msg.handlerName]; if (!fn) return;"
            + "fn(msg.data, function(data) {"
            + "if (msg.callbackId) send({responseId: msg.callbackId, responseData: data}); }); } };"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})()";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Sends {handlerName, data, callbackId} to the page; callBack runs when the page answers. */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w("BridgeWebView", "callHandler off the main thread: " + handlerName);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callHandler(handlerName, data, callBack);
                }
            });
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            dispatch(message.toString());
        } catch (JSONException e) {
            Log.e("BridgeWebView", "callHandler", e);
        }
    }

    /** A message from the page: runs the named handler, or the callback of an earlier callHandler. */
    public void handleMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if (!message.isNull("responseId")) {
                CallBackFunction callBack = callbacks.remove(message.getString("responseId"));
                if (callBack != null) {
                    callBack.onCallBack(text(message, "responseData"));
                }
                return;
            }
            // A message without a handler name finds nothing here; lzyzsd's jsbridge gives it to
            // its default handler.
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                Log.w("BridgeWebView", "no handler for " + json);
                return;
            }
            final String callbackId = message.isNull("callbackId") ? null : message.getString("callbackId");
            handler.handler(text(message, "data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject();
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                        dispatch(response.toString());
                    } catch (JSONException e) {
                        Log.e("BridgeWebView", "onCallBack", e);
                    }
                }
            });
        } catch (JSONException e) {
            Log.e("BridgeWebView", "bad message " + json, e);
        }
    }

    void onPageLoaded() {
        evaluateJavascript(SCRIPT, null);
    }

    private void dispatch(final String json) {
        // Off the main thread the message is posted there; lzyzsd's jsbridge skips it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(json);
                }
            });
            return;
        }
        // A message sent before the page-side script is injected is dropped by this guard;
        // lzyzsd's jsbridge keeps such startup messages and sends them once the page has loaded.
        evaluateJavascript("window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(json) + ");", null);
    }

    /** Strings as they are, objects as their JSON text, absent or null as null. */
    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.opt(key).toString();
    }
}
