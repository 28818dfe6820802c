package com.elnoren.study.account;

/**
 * The app's account holder: login sets the current account, logout clears it.
 */
public class AccountManager {

    private static AccountManager instance;
    private Account currentAccount;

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
        currentAccount = account;
    }

    public void logout() {
        currentAccount = null;
    }
}
