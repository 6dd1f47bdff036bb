/*
 * Checks with the server whether this device may use the service, then loads its channel data.
 * Call setCtx, setEndPoint, setVersion and setPrefString first. isAuthorized then builds a request
 * from the device ID and app version, calls PreEvent, and has getCall ask the refresh URL whether
 * a new check is due. RestHelper reports the auth call back through eventSuccess or eventFailure
 * under the key "auth". processAuth uses authHandler to turn the reply into status flags and a
 * SoftErrors notice, then saves settings, global values and the channel and category lists.
 * Results reach the caller through the EventNotifier's notifier call.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.Activity;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quavarix.iptv.sqlite.models.SettingsModel;

import helpers.Constents;
import helpers.DbHelper;
import helpers.IRestHelper;
import helpers.RestHelper;
import helpers.SmartHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Authorization  implements IRestHelper {

    private GlobalClass globalVars;

    private DbHelper dbHelper;

    private  Context ctx;

    private  String endPoint;

    private  String version;

    private  String prefString;

    private  String errorMessage;

    private  String apiKey;

    private boolean  isActive;

    private boolean isExpired;

    /**
     * Set by any JSON failure, any nonzero status from authHandler or a RestHelper failure;
     * processAuth stores data only while it stays false.
     */
    private boolean isError;

    private boolean isSuccessFull;

    private boolean isRegister;

    private RestHelper restHelper;

    private JSONObject userData =null;

    private EventNotifier ie;

    private Activity _activity;

    /**
     * The notice shown to the user; eventFailure replaces this instance with the one RestHelper
     * supplies.
     */
    private SoftErrors _errorObject;

    public Authorization(EventNotifier e, Activity newActivity){

        ie=e;

        _errorObject = new SoftErrors();

        _errorObject.setShowActivation(false);

        // The publish date is fixed when the object is built, in day-month-year form, using the
        // default locale and time zone.
        _errorObject.setPublishedAt(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));

        _activity = newActivity;
    }

    public void setPrefString(String prefString) {
        this.prefString = prefString;
    }

    public void setEndPoint(String endPoint) {

        this.endPoint = endPoint;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isError() {
        return isError;
    }

    public boolean isSuccessFull(){

        return isSuccessFull ;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getApiKey() {
        return apiKey;
    }

    public SoftErrors getErrorObject(){

        return  _errorObject;
    }

    /**
     * ctx must already be set through setCtx, because the helpers and the application object are
     * created from it here.
     */
    public void isAuthorized(){

            dbHelper = new DbHelper(ctx);

            restHelper = new RestHelper(this,ctx);

            globalVars = (GlobalClass) ctx.getApplicationContext();

            String deviceId = globalVars.getDeviceId_2();

            final JSONObject jobj = new JSONObject();

        try {

            jobj.put("DeviceId", deviceId);

            jobj.put("AppVersion", version);

        } catch (JSONException e) {

            this.isError = true;

            _errorObject.setMessage(ctx.getResources().getString(R.string.error_message));

            _errorObject.setSubject(ctx.getResources().getString(R.string.error_subject));

            this.ie.notifier();
        }

        // PreEvent runs before the network request starts, so the caller can show progress while
        // getCall is pending.
        this.ie.PreEvent();

        getCall(jobj);
    }

    public  void getCall(final JSONObject jobj) {

        RequestQueue queue = Volley.newRequestQueue(ctx);

        String url = Constents.REFRESHURL;

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                                        new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                  // The body must be a plain integer, or Integer.parseInt throws
                  // NumberFormatException; a positive value forces a full auth call.
                  int status = Integer.parseInt(response) ;

                  // Without a forced refresh, re-authenticate only once RE_AUTH has passed
                  if (status <=0){

                      SettingsModel sm = dbHelper.getSettings();

                     long  lastAuth = sm.getLastAuth();

                      long now = System.currentTimeMillis();

                      // Example: now 1,000,000 ms and lastAuth 400,000 ms give 600,000 ms elapsed,
                      // so the auth call runs only if RE_AUTH is below that. Otherwise notifier
                      // fires without contacting the auth endpoint, and the flags keep their
                      // current values.
                      long timeElapsed = now - lastAuth;

                      if (timeElapsed > Constents.RE_AUTH) {

                          restHelper.callApi(Constents.Server + endPoint, "auth", jobj);

                      } else {

                          ie.notifier();
                      }
                  }else{

                      restHelper.callApi(Constents.Server + endPoint, "auth", jobj);
                  }
                }
            }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // If the refresh check itself fails, the full auth call still runs.
                        restHelper.callApi(Constents.Server + endPoint, "auth", jobj);

                    }
            });

        queue.add(stringRequest);

    }

    private  void authHandler(JSONObject jResponse) throws JSONException {


        // A JSON null in "data" reads back as the string "null", so it counts as unregistered; a
        // missing key throws JSONException, which processAuth catches.
        this.isRegister = !"null".equals(jResponse.getString("data"));

        errorMessage = jResponse.getString("errorMessage");

        isExpired = jResponse.getBoolean("isExpired");

        // 1 expired, 2 inactive, 3 error, 4 not registered; later checks take precedence
        int statusType = (isExpired)? 1:0;

        isActive = jResponse.getBoolean("isActive");

        // Example: expired true and active false give 1 and then 2, so the inactivity notice wins;
        // an unregistered device ends at 4 whatever the other flags say.
        statusType = (!isActive)? 2 : statusType;

        isError = jResponse.getBoolean("isError");

        statusType = (isError) ? 3:statusType;

        statusType = (!isRegister) ? 4:statusType;

        // Read before any notice is chosen, so a missing "apiKey" throws and processAuth shows the
        // generic error instead.
        apiKey = jResponse.getString("apiKey");

        if(statusType > 0 ){

            // Forcing isError here makes processAuth skip storing data; notifier runs after the
            // matching subject and message are set.
            isError = true;

            switch (statusType){

                case 1:

                    _errorObject.setMessage(ctx.getResources().getString(R.string.expiry_message));

                    _errorObject.setSubject(ctx.getResources().getString(R.string.expiry_subject));

                break;
                case 2:

                    _errorObject.setMessage(ctx.getResources().getString(R.string.activation_message));

                    _errorObject.setSubject(ctx.getResources().getString(R.string.activation_subject));

                break;
                case 3:
                    _errorObject.setMessage(ctx.getResources().getString(R.string.error_message));

                    _errorObject.setSubject(ctx.getResources().getString(R.string.error_subject));

                break;
                case 4:
                    _errorObject.setMessage(ctx.getResources().getString(R.string.register_message));

                    _errorObject.setSubject(ctx.getResources().getString(R.string.register_subject));
                break;
            }

            this.ie.notifier();
        }
    }

    private void processAuth(JSONObject jResponse){

        try {

            authHandler(jResponse);

            // Only a reply that passed every check reaches this point. "data" holds a JSON object
            // encoded as a string, and the channel and category lists inside it are JSON strings
            // as well.
            if (!isError) {

                isError = false;

                userData = new JSONObject(jResponse.getString("data"));

                JSONArray channels = new JSONArray(userData.getString("cronoChannelsList"));

                JSONArray categories =  new JSONArray(userData.getString("cronoCategoriesList"));

                // A customerId of zero or less stores nothing, and this method then makes no
                // notifier call.
                if(userData.getInt("customerId")> 0) {

                    SettingsModel setmodel = SmartHelper.loadAppSettings();

                    if (setmodel == null) {

                        setmodel = new SettingsModel();
                    }

                    // The previous user ID is read before it is overwritten, and is passed to
                    // saveAppSettings along with the updated model.
                    int prevUser = setmodel.getUserId();

                    setmodel.setUserId(userData.getInt("customerId"));

                    // Milliseconds since the epoch, the same unit getCall uses when it compares
                    // lastAuth with the current time.
                    setmodel.setLastAuth(System.currentTimeMillis());

                    setmodel.setNickName(userData.getString("nickName"));

                    setmodel.setDeviceId(globalVars.getDeviceId_2());

                    setmodel.setApiKey(apiKey);

                    SmartHelper.saveAppSettings(prevUser, setmodel);

                    SmartHelper.SavePreffs(ctx, prefString);

                    GlobalClass gl = (GlobalClass) ctx.getApplicationContext();

                    gl.setUserId(userData.getInt("customerId"));

                    gl.setUserName(userData.getString("customerId"));

                    gl.setLastAuth(System.currentTimeMillis());

                    gl.setReligion(userData.getString("religion"));

                    gl.setCountryCode(userData.getString("countryCode"));

                    gl.setEthnicity(userData.getString("ethnicity"));

                    gl.setNickName(userData.getString("nickName"));

                    gl.setStatsUpdateTime(userData.getInt("statsUpdateTime"));

                    gl.setChannelChangeTime(userData.getInt("channelChangeTime"));

                    gl.setEpgUpdateTime(userData.getInt("epgUpdateTime"));

                    gl.setLastPlayedTime(userData.getInt("lastPlayedTime"));

                    gl.setListType(userData.getInt("listType"));

                    gl.setIsSubscribed(isExpired);

                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

                    userData.getString("expiryDate");

                    isError = false;

                    isSuccessFull = true;

                    // Loading the lists comes last; its notifier call is what reports success.
                    loadChannelList(channels, categories);
                }
           }

        } catch (JSONException e) {

            // Any missing or mistyped field, in the reply or inside "data", ends here with the
            // generic error notice.
            this.isError = true;

            _errorObject.setMessage(ctx.getResources().getString(R.string.error_message));

            _errorObject.setSubject(ctx.getResources().getString(R.string.error_subject));

            this.ie.notifier();
        }
    }

    private void loadChannelList(JSONArray cList,JSONArray categories){

        try {

            // A null channel array skips loading and makes no notifier call.
            if(cList!=null){

                    List<ValueObjectBase> lstChanels = new ArrayList<ValueObjectBase>();

                    List<ValueObjectBase> lstCategory = new ArrayList<ValueObjectBase>();

                    // Every element of both arrays must be a JSON object, or getJSONObject throws;
                    // each element is wrapped as a ValueObjectBase.
                    for (int i = 0; i < cList.length(); i++) {

                        lstChanels.add(new ValueObjectBase(cList.getJSONObject(i)));
                    }

                    for (int i = 0; i < categories.length(); i++) {

                        lstCategory.add(new ValueObjectBase(categories.getJSONObject(i)));
                    }

                    // Channels are written before genres, and notifier runs only after both
                    // inserts.
                    dbHelper.insertChannels(lstChanels);

                    dbHelper.insertGenre(lstCategory);

                    ie.notifier();

            }

        } catch (JSONException e) {

            this.isError = true;

            _errorObject.setMessage(ctx.getResources().getString(R.string.error_message));

            _errorObject.setSubject(ctx.getResources().getString(R.string.error_subject));

            this.ie.notifier();
        }
    }

    @Override
    public void eventSuccess(String callBackKey,JSONObject Object)
    {
          switch (callBackKey){

              case "auth":

                  // Matches the key that getCall passes to callApi.
                  processAuth(Object);
              break;
              default:

                  // A reply under any other key only triggers notifier.
                  this.ie.notifier();
              break;
          }
    }

    @Override
    public void eventFailure(String callBackKey,SoftErrors errorObj){

        isError=true;

        // The supplied notice replaces the one built in the constructor, including its publish
        // date.
        _errorObject = errorObj;

        switch (callBackKey){

            case "network":

                // A "network" failure opens the network dialog instead of notifying; every other
                // key notifies with isError set.
                SmartHelper.openNetworkDialog(_activity,ctx);
            break;
            default:

                this.ie.notifier();
            break;
        }
    }
}
