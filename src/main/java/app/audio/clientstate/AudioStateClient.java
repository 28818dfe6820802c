/*
 * Answers a web client request by reading the current play status from the shared audio player
 * manager and sending it back as JSON.
 */
package app.audio.clientstate;

import android.app.Activity;

import app.common.json.SerializerFactory;
import app.common.util.StringUtil;
import app.mobile.core.audio.player.AudioPlayerManager;
import app.mobile.core.webclient.ClientRegistration;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.fanzhou.ui.WebClient;

@ClientRegistration(name = "CLIENT_AUDIO_STATE")
public class AudioStateClient extends ClientHandler {
    public static final String clientName = "CLIENT_AUDIO_STATE";


    public AudioStateClient(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleRequest(String param) {
        // An empty parameter ends the request with no reply; the parameter is not otherwise read.
        if (StringUtil.isEmpty(param)) {
            return;
        }

        PlayStatus status = AudioPlayerManager.getInstance().getPlayStatus();
        // With no play status, nothing is sent back.
        if (status != null) {
            sendResponse(callbackName, SerializerFactory.getSerializer().toJson(status));
        }
    }

}
