/*
 * Holds process-wide session state as the Application object, which activities reach by casting
 * getApplicationContext(). Plain fields carry the signed-in user, subscription data, timing
 * settings and a shared ValueObjectBase that one screen can leave for another. A few getters
 * derive their values instead: the device id from Settings.Secure, MAC addresses via Utils, an OS
 * description by reflection, and a default for an unset stats interval. Nothing here is written to
 * storage, so every value lasts only as long as the process.
 */
package com.quavarix.iptv;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import helpers.Utils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

public class GlobalClass extends Application {
    private String _deviceId;
    private String _userName;
    private String _password;
    private int _userId;
    private String _macAddress;
    private String _macAddressLan;
    private String _os;
    private boolean _isSubscribed;
    private Date _expiryDate;
    /**
     * Shared hand-off slot. MessageActivity stores the item it was opened with here and reads it
     * back when started without one, and Home clears it to null.
     */
    private ValueObjectBase IntentObj;
    /**
     * Epoch milliseconds of the last authorization; 0 means not yet set, see getLastAuth.
     */
    private long _lastAuth;
    private String _nickName;
    private String _ethnicity;
    private String _countryCode;
    private String _religion;

    /**
     * Any stored value of 100000 ms or less, including the unset 0, is replaced by 120000. For
     * example, 0 gives 120000 and 150000 is returned unchanged; the field itself is not changed.
     */
    public int getStatsUpdateTime() {

        int time = _statsUpdateTime;
        if(time <=100000){
            time = 120000;
        }
        return time;
    }
    public void setStatsUpdateTime(int _statsUpdateTime) {
        this._statsUpdateTime = _statsUpdateTime;
    }

    private int _statsUpdateTime;


    public int getEpgUpdateTime() {
        return _epgUpdateTime;
    }

    public void setEpgUpdateTime(int _epgUpdateTime) {
        this._epgUpdateTime = _epgUpdateTime;
    }

    private int _epgUpdateTime;
    public int getChannelChangeTime() {
        return _channelChangeTime;
    }

    public void setChannelChangeTime(int _channelChangeTime) {
        this._channelChangeTime = _channelChangeTime;
    }

    private int _channelChangeTime;

    private int _lastPlayedTime;
    public int getLastPlayedTime() {
        return _lastPlayedTime;
    }
    public void setLastPlayedTime(int _lastPlayedTime) {
        this._lastPlayedTime = _lastPlayedTime;
    }
    private int _listType;
    public int getListType() {
        return _listType;
    }
    public void setListType(int _listType) {
        this._listType = _listType;
    }
    /**
     * While the field is 0, the first read backdates it to 1900000 ms before now and keeps that
     * value, so later reads return the same time until setLastAuth replaces it. Login's logout
     * sets it to now minus Constents.RE_AUTH.
     */
    public long getLastAuth() {
       if(_lastAuth == 0){
           _lastAuth= System.currentTimeMillis() - 1900000L;
       }
        return _lastAuth;
    }
    public void setLastAuth(long _lastAuth) {
        this._lastAuth = _lastAuth;
    }
    public String getNickName() {
        return _nickName;
    }
    public void setNickName(String _nickName) {
        this._nickName = _nickName;
    }
    /**
     * Maps a channel number to the time it was last marked by setChannelFailoverTime, taken as
     * currentTimeMillis cast to int.
     */
    private HashMap<String,Integer> _channelFailover = new HashMap<>();
    public String getEthnicity() {
        return _ethnicity;
    }
    public String getCountryCode() {
        return _countryCode;
    }
    public String getReligion() {
        return _religion;
    }

    public void setEthnicity(String _ethnicity) {
        this._ethnicity = _ethnicity;
    }
    public void setCountryCode(String _countryCode) {
        this._countryCode = _countryCode;
    }

    public void setReligion(String _religion) {
        this._religion = _religion;
    }

    /**
     * Records the current int-cast time for the channel and replaces any earlier entry for the
     * same number.
     */
    public void setChannelFailoverTime(String channelNo){
        Integer time =  new Integer( (int)System.currentTimeMillis());
        _channelFailover.put(channelNo,time);

    }

    /**
     * Returns the milliseconds since the channel was marked, measured on the same int-cast clock.
     * For a channel never marked, get yields null, unboxing it throws, and the catch returns 1000.
     */
    public int getChannelFailoverTime(String channelNo){
        try{
            Integer time   = _channelFailover.get(channelNo);
            int now =  (int)System.currentTimeMillis();
            return now-time;
        }catch (Exception xx){
            return 1000;
        }
    }
    /**
     * Reads ANDROID_ID afresh on every call, caches it in _deviceId and returns it with any colons
     * removed; Home and Login upper-case the result for display.
     */
    public String getDeviceId_2(){
        _deviceId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        return _deviceId.replace(":","");
    }
    /**
     * Gives the wlan0 MAC as Utils reports it, re-read on each call.
     */
    public String getMacAddress(){
        _macAddress = Utils.getMACAddress("wlan0");
        return _macAddress;
    }
    /**
     * Gives the eth0 MAC as Utils reports it, re-read on each call.
     */
    public String getLanAddress(){
        _macAddressLan = Utils.getMACAddress("eth0");
        return _macAddressLan;
    }
    public void setIntentObject(ValueObjectBase obj){
        this. IntentObj = obj;
    }
    public ValueObjectBase getIntentObj(){
        return this.IntentObj;
    }
    /**
     * Builds "OS: <release>" and then scans the public Build.VERSION_CODES fields by reflection.
     * For each constant whose value equals the running SDK_INT it appends " : <NAME> : sdk=<n>",
     * so the codename follows the release number.
     */
    public String getOs(){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("OS: "+ android.os.Build.VERSION.RELEASE);
        Field[] fields = android.os.Build.VERSION_CODES.class.getFields();
        for (Field field : fields)
        {
            String fieldName = field.getName();
            // Stays -1 when a field cannot be read as an int, so such a field never matches
            // SDK_INT.
            int fieldValue = -1;
            try
            {
                // These constants are static fields, so the object passed in is ignored.
                fieldValue = field.getInt(new Object());
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            // Several constants can share one value; in that case each matching name is appended.
            if (fieldValue == Build.VERSION.SDK_INT)
            {
                strBuilder.append(" : " + fieldName + " : ");
                strBuilder.append("sdk=" + fieldValue);

            }
        }
        _os = strBuilder.toString();
        return _os;
    }
    public int getUserId(){
        return this._userId;
    }
    public String getUserName(){
        return this._userName;
    }
    public String getPassword(){
        return this._password;
    }
    public void setUserId(int id){
        this._userId = id;
    }
    public void setUserName(String username){
        // The name is stored with the fixed prefix "514-", so "abc" is returned as "514-abc", and
        // Login's logout, which passes an empty name, leaves just "514-".
        this._userName = "514-"+username;
    }
    public void setPassword(String password){
        this._password = password;
    }
    public boolean IsSubscribed(){
        return this._isSubscribed;
    }
    public Date getExpiryDate(){
        return this._expiryDate;
    }
    public void setIsSubscribed(boolean isSubscribed){
         this._isSubscribed = !isSubscribed;
    }
    public void setExpiryDate( Date expiry){
        this._expiryDate = expiry;
    }




}
