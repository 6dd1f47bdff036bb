/*
 * Serializable item record for menu entries and channels, passed between activities as an Intent
 * extra. It is built either empty and filled through setters, or from a JSON object in which
 * missing optional keys get defaults. Getters apply display fallbacks: an empty label reads as
 * "--", the message falls back to the label and is cut to 30 characters, an empty flag reads as
 * "tvleaf", and an empty class name resolves to VideoPlayer.
 */
package com.quavarix.iptv;

import java.io.Serializable;

import org.json.JSONObject;

public class ValueObjectBase implements Serializable, IValueObjects {

	public String Label;
    public String Message;
    public String Thumbnail;
    public int ChannelNo;
    public int ID;

    private String _playUrl;
    private String _backupUrl;
    private int _categoryId;
    private String _flag;
    /**
     * Fully qualified name of the activity class that getClassObj loads for this item.
     */
    private String _class;

    public ValueObjectBase()
    {

    }

    public ValueObjectBase(JSONObject jObj)
    {
        try {
            this.Label = jObj.getString("title");
            if (this.Label == null) {
                this.Label = "test";
            }
            this.Message = jObj.getString("description");
            this.Thumbnail = jObj.getString("thumbnail");
            // Ids arrive as strings; a non-numeric value throws NumberFormatException, which the
            // catch below handles.
            this.ID = Integer.parseInt(jObj.getString("id"));
            this.ChannelNo = jObj.has("channelNumber") ? Integer.parseInt(jObj.getString("channelNumber")) : 0;
            this._categoryId = jObj.has("categoryId") ? Integer.parseInt(jObj.getString("categoryId")) : 0;

            this._playUrl = jObj.has("securePlayUrl") ?  jObj.getString("securePlayUrl") : "";
            this._backupUrl = jObj.has("failoverPlayUrl") ?  jObj.getString("failoverPlayUrl") : "";
            this._flag = jObj.has("flag") ?  jObj.getString("flag") : "tvleaf";
            this._class = jObj.has("className") ? jObj.getString("className") : "";
            // Names under the old package prefix are moved to this one, so
            // "com.iptv.app.VideoPlayer" becomes "com.quavarix.iptv.VideoPlayer".
            this._class = this._class.replace("com.iptv.app" ,"com.quavarix.iptv");
        } catch (Exception e) {
            // Fields assigned before the failure keep their values; flag and class are emptied, so
            // getFlag returns "tvleaf" and getClassObj loads VideoPlayer.
            this._flag = "";
            this._class = "";
            e.printStackTrace();
        }
    }

    @Override
    public String getLabel() {
    	// The getter also stores "--" back into Label, but a null label is returned as null.
    	if("".equals(this.Label))
    		this.Label = "--";
        return this.Label;
    }

    @Override
    public String getMessage() {

        try {
            // A missing, empty or literal "null" message is replaced by the label and stored. A
            // 40-character message returns its first 30 characters plus "...", and if both are
            // null the exception path returns "---".
            Message = Message != null && !Message.isEmpty() && !Message.equals("null") ?
                    Message
                    : Label;
            return (Message.length() > 30) ? Message.substring(0, 30) + "..." : Message;
        }catch (Exception ex)
        {
            return "---";
        }
    }

    public String getBasicDescription()
    {
        return this.Message.replace("\r\n\r\n","\r\n");
    }

    @Override
    public String getThumbnail() {
        return this.Thumbnail;
    }
    @Override
    public int getID() {return this.ID;}

    @Override
    public int getChannelNo() {
        return this.ChannelNo;
    }

    public Class<?> getClassObj() throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException when the stored name does not resolve to a
        // class.
        if( this._class.isEmpty()) {
            return Class.forName("com.quavarix.iptv.VideoPlayer");
        }
        return Class.forName(this._class);
    }

    public void setClassString(String className) {
        this._class = className;
    }

    public String getPlayURL() {
        return this._playUrl;
    }

    public String getBackupURL() {
        return this._backupUrl;
    }

    public String getFlag() {
        // An empty flag reads as "tvleaf", the same default the JSON constructor uses for a
        // missing "flag".
        return  (this._flag.isEmpty() ) ? "tvleaf" : this._flag;
    }

    public void setFlag(String flag) {
        this._flag = flag;
    }

    public void setCategoryId(int categoryId) {
        this._categoryId = categoryId;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public int getCategoryId() { return this._categoryId; }

	@Override
	public String getEPG()
	{
		return "";
	}
}
