/*
 * Robolectric tests of how CloudTokenManager's token follows login and logout, against a local
 * StorageServer that the host.storage.example property points at. One more test covers
 * AccountManager's lifecycle-bound listeners. CloudTokenManager's static instance and token are
 * reset after each test, while AccountManager stays a singleton across tests.
 */
package app.dalnetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;

import app.account.callback.AccountListener;

import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import example.storage.StorageServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudTokenManagerTest {

    private StorageServer server;

    @Before
    public void setUp() throws Exception {
        server = new StorageServer();
        System.setProperty("host.storage.example", server.address());
    }

    @After
    public void tearDown() {
        server.stop();
        if (CloudTokenManager.instance != null) {
            // Marking the registry DESTROYED sends ON_DESTROY, so AccountManager drops any
            // listener tied to that lifecycle before the next test runs.
            CloudTokenManager.instance.lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        }
        CloudTokenManager.instance = null;
        // This is the starting value that withTheServerStoppedTheTokenStaysAsItWas expects to find
        // unchanged.
        CloudTokenManager.token = "";
    }

    @Test
    public void tokenIsFetchedOnLoginCachedOverriddenAndAskedAgainAfterLogout() {
        CloudTokenManager manager = CloudTokenManager.getInstance();
        AccountManager.getInstance().login(new Account("1001"));
        // Read straight after login with no waiting, so the fetch must be done by the time login
        // returns.
        String first = CloudTokenManager.token;
        assertEquals(36, first.length());
        assertEquals(first, manager.fetchToken());
        // fetchToken then returns the value set by hand, not a fetched one.
        CloudTokenManager.setToken("mine");
        assertEquals("mine", manager.fetchToken());

        AccountManager.getInstance().logout();
        // Logout leaves the token null, so the next fetchToken asks the server and gets a
        // different 36-character token.
        assertNull(CloudTokenManager.token);
        String second = manager.fetchToken();
        assertEquals(36, second.length());
        assertNotEquals(first, second);
    }

    @Test
    public void withTheServerStoppedTheTokenStaysAsItWas() {
        CloudTokenManager manager = CloudTokenManager.getInstance();
        server.stop();
        AccountManager.getInstance().login(new Account("1001"));
        assertEquals("", manager.fetchToken());
    }

    @Test
    public void listenersHearLoginAndLogoutOnlyWhileTheirOwnerIsCreated() {
        List<String> heard = new ArrayList<>();
        // A one-slot array lets the owner lambda return the very registry it is passed to.
        LifecycleRegistry[] registry = new LifecycleRegistry[1];
        registry[0] = new LifecycleRegistry(() -> registry[0]);
        AccountManager.getInstance().addAccountListener(() -> registry[0], new AccountListener() {
            @Override
            public void onAccountUpdated() {
            }

            @Override
            public void onLogin() {
                heard.add("login");
            }

            @Override
            public void onLogout() {
                heard.add("logout");
            }
        });
        // The registry is still INITIALIZED, so this login is not heard. RESUMED lets the logout
        // through, and DESTROYED removes the listener, so the last login is missed too: only
        // logout remains.
        AccountManager.getInstance().login(new Account("1"));
        registry[0].markState(Lifecycle.State.RESUMED);
        AccountManager.getInstance().logout();
        registry[0].markState(Lifecycle.State.DESTROYED);
        AccountManager.getInstance().login(new Account("2"));
        assertEquals(List.of("logout"), heard);
    }
}
