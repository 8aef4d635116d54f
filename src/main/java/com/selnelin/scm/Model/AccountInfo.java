/*
 * Only stores a username, password and account key, each written through its own setter with no
 * checks on the values.
 */
package com.selnelin.scm.Model;

// class for the signed-in account's credentials
public class AccountInfo {

    private String username;
    private String password;
    private String accountKey;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }
}
