/*
 * Carries one settings record between the database helper and the screens as a plain bean. Each
 * field has a matching getter and setter that store and return the value unchanged, with no
 * checks, so null or any number passes through. Fields never set keep Java's defaults of 0 or
 * null.
 */
package com.quavarix.iptv.sqlite.models;

/**
 * One row of the AppSettings table. The two-argument constructor, used for a new sign-in, sets
 * only the user name and the encoded login: LastAuth stays 0, so the next check goes to the server.
 */
public class SettingsModel {

    /**
     * Stays 0 until setUserId is called. LoginTest stores 77 here and then expects the signed-in
     * panel's customer id to end in 77.
     */
    private int UserId;
    private long LastAuth;
    private String NickName;
    private String DeviceId;
    private String ApiKey;
    private String UserName;
    private String Password;
    private String PrefString;
    private String GcmId;

    /**
     * Leaves every String field null and both numbers at 0.
     */
    public SettingsModel() {
    }

    /**
     * Password, UserId and the other fields keep their defaults.
     */
    public SettingsModel(String userName, String prefString) {
        this.UserName = userName;
        this.PrefString = prefString;
    }

    public int getUserId() { return UserId; }

    public void setUserId(int userId) { this.UserId = userId; }

    public long getLastAuth() { return LastAuth; }

    public void setLastAuth(long lastAuth) { this.LastAuth = lastAuth; }

    public String getNickName() { return NickName; }

    public void setNickName(String nickName) { this.NickName = nickName; }

    public String getDeviceId() { return DeviceId; }

    public void setDeviceId(String deviceId) { this.DeviceId = deviceId; }

    public String getApiKey() { return ApiKey; }

    public void setApiKey(String apiKey) { this.ApiKey = apiKey; }

    public String getUserName() { return UserName; }

    public void setUserName(String userName) { this.UserName = userName; }

    public String getPassword() { return Password; }

    public void setPassword(String password) { this.Password = password; }

    public String getPrefString() { return PrefString; }

    public void setPrefString(String prefString) { this.PrefString = prefString; }

    public String getGcmId() { return GcmId; }

    public void setGcmId(String gcmId) { this.GcmId = gcmId; }
}
