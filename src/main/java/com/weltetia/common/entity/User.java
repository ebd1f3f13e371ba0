/*
 * Holds one account's login details, display data and login preferences as plain mutable fields
 * filled through setters. The getters for balance, score and password turn missing values into
 * empty strings. The other getters return the stored value, which may be null.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

public class User {

    private static final String TAG = User.class.getSimpleName();

    private String username;
    private String password;
    private String md5Password;
    private String iconUrl;
    private String level;
    private String score;
    private String balance;
    private boolean keepUsername;
    private boolean keepPassword;
    private boolean autoLogin;
    private String pin;

    /**
     * Leaves every field at its default, so strings are null and all three flags are false until
     * setters are called.
     */
    @Deprecated
    public User(){

    }

    public String getBalance() {
        // TextUtils.isEmpty treats both null and "" as empty, so callers never get null here; any
        // other value, even whitespace, is returned unchanged.
        return TextUtils.isEmpty(balance)?"":balance;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLevel() {
        return level;
    }

    public String getMd5Password() {
        return md5Password;
    }

    public String getPassword() {
        // Checks only for null, unlike balance and score, but the effect is the same: null becomes
        // "" and every other value passes through unchanged.
        return password == null ? "" : password;
    }

    public String getScore() {
        return TextUtils.isEmpty(score)?"":score;
    }

    public String getUsername() {
        return username;
    }

    public String getPin() {
        return pin;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isKeepPassword() {
        return keepPassword;
    }

    public boolean isKeepUsername() {
        return keepUsername;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setKeepPassword(boolean keepPassword) {
        this.keepPassword = keepPassword;
    }

    public void setKeepUsername(boolean keepUsername) {
        this.keepUsername = keepUsername;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMd5Password(String md5Password) {
        this.md5Password = md5Password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
