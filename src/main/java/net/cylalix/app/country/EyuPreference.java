/*
 * Wraps one SharedPreferences file with typed getters and setters, plus named accessors for
 * login-related keys. A single instance is created eagerly and returned by I(). Every call looks
 * up the file again through EyuApplication.I, so the application object must exist before any
 * access. Every setter writes with commit(), which saves on the calling thread and blocks it until
 * the write finishes.
 */
package net.cylalix.app.country;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in the private SharedPreferences file "eyu" of
 * EyuApplication.I. The account getters never return null.
 */
public class EyuPreference {
    private static final String NAME = "eyu";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_PERSON_ID = "personid";
    private static final String KEY_USER_TYPE = "usertype";
    private static final String KEY_HAS_LOGIN = "ifhaslogin";
    private static final String KEY_JOIN_GROUP_ENTRANCE = "joinGroupEntrance";

    private static final EyuPreference instance = new EyuPreference();

    public static EyuPreference I() {
        return instance;
    }

    /**
     * Looked up on each call rather than cached, so this object holds no state of its own.
     */
    private SharedPreferences sp() {
        return EyuApplication.I.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void putString(String key, String value) {
        // commit() returns whether the write succeeded; the result is dropped here and in the
        // other setters.
        sp().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public void removeKey(String key) {
        sp().edit().remove(key).commit();
    }

    /**
     * Returns an empty string when no account is saved. Callers build other keys from it, such as
     * the account plus "_platformCode" platform key.
     */
    public String getAccount() {
        return getString(KEY_ACCOUNT, "");
    }

    public void setAccount(String account) {
        putString(KEY_ACCOUNT, account);
    }

    public String getPwd() {
        return getString(KEY_PWD, "");
    }

    public void setPwd(String pwd) {
        putString(KEY_PWD, pwd);
    }

    public String getPersonId() {
        return getString(KEY_PERSON_ID, "");
    }

    public void setPersonId(String personId) {
        putString(KEY_PERSON_ID, personId);
    }

    /** The client-side user type (a UserType code), derived at login. */
    public String getUserType() {
        return getString(KEY_USER_TYPE, "");
    }

    public void setUserType(String userType) {
        putString(KEY_USER_TYPE, userType);
    }

    public void setIfHasLogin(boolean hasLogin) {
        putBoolean(KEY_HAS_LOGIN, hasLogin);
    }

    /** The user's name, as the login answer gave it (written by JyUser.parseJSON). */
    public String getRealName() {
        // "realName" and "realType" are literal keys, not among the constants above, so the code
        // that writes them must use the same literals.
        return getString("realName", "");
    }

    /** The server's usertype of the user (written by JyUser.parseJSON), unlike getUserType. */
    public String getRealType() {
        return getString("realType", "");
    }

    /**
     * There is no matching getter here; readers use getInt with the same key.
     */
    public void setJoinGroupEntrance(int entrance) {
        putInt(KEY_JOIN_GROUP_ENTRANCE, entrance);
    }
}
