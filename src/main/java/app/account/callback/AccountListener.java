package app.account.callback;

/**
 * Told of account changes by AccountManager while its owner's lifecycle is at least CREATED.
 */
public interface AccountListener {

    void onAccountUpdated();

    void onLogin();

    void onLogout();
}
