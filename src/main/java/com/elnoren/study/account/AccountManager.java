/*
 * Holds the process-wide current account and tells listeners about login and logout. Each listener
 * is kept with its owner's Lifecycle. Login and logout change the account first, then call the
 * listeners whose lifecycle is at least CREATED, in the order they were added. A listener is
 * dropped at its owner's ON_DESTROY. The map is guarded by the manager's monitor, and callbacks
 * run on a copy, outside it.
 */
package com.elnoren.study.account;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import app.account.callback.AccountListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's account holder: login sets the current account, logout clears it.
 */
public class AccountManager {

    private static AccountManager instance;
    private Account currentAccount;
    /**
     * Insertion-ordered, so callbacks follow registration order; adding a listener again replaces
     * its lifecycle but keeps its first position.
     */
    private final Map<AccountListener, Lifecycle> listeners = new LinkedHashMap<>();

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Null while nobody is logged in.
     */
    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void login(Account account) {
        // Set before the callbacks run, so onLogin sees the new account through getCurrentAccount.
        currentAccount = account;
        // listening() returns a copy, so a callback that adds or removes listeners does not
        // disturb this loop.
        for (AccountListener listener : listening()) {
            listener.onLogin();
        }
    }

    public void logout() {
        currentAccount = null;
        for (AccountListener listener : listening()) {
            listener.onLogout();
        }
    }

    /**
     * The listener hears login and logout while the owner's lifecycle is at least CREATED, and is
     * dropped when it is DESTROYED.
     */
    public synchronized void addAccountListener(LifecycleOwner owner, AccountListener listener) {
        Lifecycle lifecycle = owner.getLifecycle();
        listeners.put(listener, lifecycle);
        lifecycle.addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy() {
                synchronized (AccountManager.this) {
                    listeners.remove(listener);
                }
            }
        });
    }

    private synchronized List<AccountListener> listening() {
        List<AccountListener> list = new ArrayList<>();
        for (Map.Entry<AccountListener, Lifecycle> entry : listeners.entrySet()) {
            // A freshly built LifecycleRegistry is INITIALIZED, which is below CREATED, so its
            // listener hears nothing until the state is raised; DESTROYED is also below CREATED.
            if (entry.getValue().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }
}
