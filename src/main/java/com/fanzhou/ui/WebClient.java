/*
 * Lets JavaScript in a WebView call native handlers by name and get answers back. The constructor
 * exposes this object to pages as WebClient. request builds a new instance of the handler class
 * whose ClientRegistration name matches, and gives it the callback name and the param. The handler
 * then replies through sendResponse.
 */
package com.fanzhou.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;

import app.audio.clientstate.AudioStateClient;
import app.audio.clientstate.ClientHandler;
import app.mobile.core.webclient.ClientRegistration;

/**
 * The app's web client: a page calls WebClient.request(clientName, param, callbackName); the handler
 * registered under that client name answers through the page's callback.
 */
public class WebClient {

    private static final List<Class<? extends ClientHandler>> HANDLERS =
            Collections.singletonList(AudioStateClient.class);

    private final Activity activity;
    private final WebView webView;

    public WebClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "WebClient");
    }

    /**
     * Called from page JavaScript on a WebView background thread, not the main thread; an unknown
     * clientName returns without any callback.
     */
    @JavascriptInterface
    public void request(String clientName, String param, String callbackName) {
        for (Class<? extends ClientHandler> type : HANDLERS) {
            if (type.getAnnotation(ClientRegistration.class).name().equals(clientName)) {
                ClientHandler handler;
                try {
                    // Each handler class needs a public (Activity, WebClient) constructor, and a
                    // fresh handler serves every request.
                    handler = type.getConstructor(Activity.class, WebClient.class).newInstance(activity, this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                handler.callbackName = callbackName;
                handler.handleRequest(param);
                return;
            }
        }
    }

    public void sendResponse(String callback, String json) {
        // Posted to the UI thread, where evaluateJavascript must run; a callback named cb with
        // json {} becomes cb({}).
        activity.runOnUiThread(() -> webView.evaluateJavascript(callback + "(" + json + ")", null));
    }
}
