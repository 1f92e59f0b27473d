/*
 * Holds only the account it was made for, set once at construction.
 */
package com.belvofen.fulcrum.model;

/**
 * Per-account store, made on demand by Account.getStorage. It is neither parceled nor saved with
 * the account.
 */
public class Storage {
    private final Account mAccount;

    public Storage(Account account) {
        mAccount = account;
    }
}
