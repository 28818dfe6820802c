/*
 * Keeps one process-wide cloud token, fetches it over the network when it is empty, and reacts to
 * account login and logout. getInstance lazily creates the single instance. Its constructor
 * registers an account listener: onLogin runs fetchToken and onLogout sets the token to null.
 * fetchToken builds a DalneTiaApi client with a Gson parser for UserToken and calls the uservalid
 * endpoint synchronously. setToken lets other code overwrite the shared value directly.
 */
package app.dalnetia.api;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

import app.account.callback.AccountListener;
import app.common.network.ApiClient;
import app.common.network.parser.ResponseParser;
import app.lib.json.SerializerFactory;
import app.lib.util.StringUtil;

import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

public class CloudTokenManager implements LifecycleOwner {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile CloudTokenManager instance;
    public static String token = "";

    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public CloudTokenManager() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);

        // The method reference serves as the LifecycleOwner for the listener, and the registry
        // behind it was marked CREATED just above.
        AccountManager.getInstance().addAccountListener(this::getLifecycle, new AccountListener() {
            @Override
            public void onAccountUpdated() {

            }

            @Override
            public void onLogin() {
                fetchToken();
            }

            @Override
            public void onLogout() {
                token = null;
            }
        });
    }

    public static CloudTokenManager getInstance() {
        if (instance == null) {
            synchronized (CloudTokenManager.class) {
                if (instance == null) {
                    instance = new CloudTokenManager();
                }
            }
        }
        return instance;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Returns the cached token without any I/O when it is non-empty. Otherwise execute() blocks
     * the calling thread, and Android rejects network work on the main thread. A null body or an
     * IOException leaves token unchanged, and that value is returned.
     */
    public String fetchToken() {
        //简单的检测
        if (StringUtil.isEmpty(token)) {
            try {
                UserToken result = ApiClient.getInstance()
                        .setResponseParser(new ResponseParser<UserToken>() {
                            @Override
                            public UserToken parse(ResponseBody responseBody) throws IOException {
                                Gson gson = SerializerFactory.getGson();
                                // string() reads and consumes the whole body, so it can be read
                                // only once.
                                String json = responseBody.string();
                                return gson.fromJson(json, UserToken.class);
                            }
                        })
                        .setBaseUrl(DalneTiaApi.BASE_URL)
                        .create(DalneTiaApi.class)
                        .getUserToken()
                        .execute()
                        .body();
                if (result != null) {
                    token = result.get_token();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    public static String setToken(String token) {
        CloudTokenManager.token = token;
        return CloudTokenManager.token;
    }
}
