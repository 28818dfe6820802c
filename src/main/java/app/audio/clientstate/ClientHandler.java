package app.audio.clientstate;

import android.app.Activity;

import com.fanzhou.ui.WebClient;

/**
 * A handler for one client name of the web client: it gets the page's parameter and answers through the
 * page's callback.
 */
public abstract class ClientHandler {

    private final WebClient client;
    public String callbackName;

    public ClientHandler(Activity activity, WebClient client) {
        this.client = client;
    }

    public abstract void handleRequest(String param);

    protected void sendResponse(String callback, String json) {
        client.sendResponse(callback, json);
    }
}
