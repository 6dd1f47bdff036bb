/*
 * Shows a grid of entries for one level of a menu tree kept in the local database and opens the
 * matching screen when an entry is picked. The level comes from the ValueObjectBase passed as
 * "DataObj": its id selects the children through DbHelper.getGenreList. Picking an entry whose
 * flag is not a known content type reopens Home with that entry, which descends one level. When
 * offline, onCreate shows a connect-to-internet dialog for one second before displayActivity
 * builds either the grid or the offline state with a reload button. An update check is scheduled
 * seven seconds after each online display.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loveplusplus.update.UpdateChecker;

import helpers.DbHelper;
import helpers.IRestHelper;
import helpers.IconItemRandrer;
import helpers.RestHelper;
import helpers.SmartHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Home  extends Activity implements EventNotifier,IRestHelper {

    private String deviceId;
    private boolean hasNetwork;
    private Button reload;
    private TextView deviceIdView;
    /**
     * Holds the entries on screen. The grid click handler indexes into this list by position, and
     * loadMenu replaces it on each call.
     */
    public List<ValueObjectBase> _menu;
    String version;
    String OsName;
    boolean showLogo;
    boolean clearPref;


    private Context ctx;
    public ProgressDialog dialog;
    private GridView grid;
    private GlobalClass globalVars;
    private ImageView msgIcon;
    private  ValueObjectBase dataObj;
    private  RestHelper restHelper;
    private Authorization auth ;

    private Handler handler;
    private Runnable delayRunnable;

    private ImageView cronoLogo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartHelper.init(getApplicationContext());
        ctx = this;
        restHelper = new RestHelper(this,ctx);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            // The title becomes the app name followed by the installed version name.
            setTitle( getResources().getString(R.string.app_name) + " " + pInfo.versionName);
        } catch (Exception e) {
            Log.e("UpdaterDemoActivity", "An impossible exception", e);
        }
        dialog = new ProgressDialog(this);
       hasNetwork = SmartHelper.isNetworkAvailable(ctx);
        if(!hasNetwork){
            dialog.setMessage(getResources().getString(R.string.connect_internet));
            dialog.show();
            // When offline, the dialog is hidden after 1000 ms and displayActivity runs anyway. It
            // checks the network again and falls back to the reload button if still offline.
            handler = new Handler(Looper.getMainLooper());
            delayRunnable = new Runnable(){
                @Override
                public void run(){
                    dialog.hide();
                    displayActivity();
                }
            };


            handler.postDelayed(delayRunnable,1000);
        }else{
           displayActivity();
        }



    }
    public void notifier(){
        dialog.hide();
        if(auth.isError()){

           SmartHelper.StartMessageIntent(ctx,auth.getErrorObject());

        }else{
           loadMenu();
        }

    }
    public void PreEvent(){
        dialog.setMessage(getResources().getString(R.string.authorizing));
        dialog.show();
    }

    /**
     * Inflates the layout again on each call, so reLoadMenu gets fresh views, and rechecks the
     * network before choosing between the menu and the offline state.
     */
    private void displayActivity(){
        hasNetwork = SmartHelper.isNetworkAvailable(ctx);
        setContentView(R.layout.activity_home);
        deviceIdView =  findViewById(R.id.deviceId);
        grid =  findViewById(R.id.MenuGrid);
        msgIcon = findViewById(R.id.newMessage);
        reload = findViewById(R.id.reLoadBtn);
        cronoLogo = findViewById(R.id.crono_logo);


        dataObj = (ValueObjectBase) getIntent().getSerializableExtra("DataObj");
        // Opened without a DataObj (after sign-in or sign-out), Home shows the root menu, id 0.
        if (dataObj == null) dataObj = new ValueObjectBase();



        if(hasNetwork) {
            reload.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
            globalVars = (GlobalClass) getApplicationContext();
            deviceId = globalVars.getDeviceId_2();
            OsName = globalVars.getOs();
            // Clearing the shared intent object drops any item a MessageActivity left in
            // GlobalClass.
            globalVars.setIntentObject(null);
            deviceIdView.setText("Device Id:"+deviceId.toUpperCase());

            Handler handlerTimer = new Handler();
            // Waits 7000 ms after the screen is built before running the update dialog check.
            handlerTimer.postDelayed( new Runnable() {
                @Override
                public void run() {

                    UpdateChecker.checkForDialog(ctx);

                }
            },7000);
            loadMenu();

        }else {
            SmartHelper.openNetworkDialog(this, ctx);
            grid.setVisibility(View.GONE);
            reload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the list and adapter from scratch, then fills them with the database rows whose
     * parent is the current item's id, passed as a string. With no children, the grid stays empty
     * and no click handler is set here.
     */
    private void loadMenu(){
        _menu = new ArrayList<ValueObjectBase>();
        final IconItemRandrer adapter  = new IconItemRandrer(this,_menu,R.layout.menulayout,R.drawable.list_selector);
        grid.setAdapter(adapter);
        DbHelper db = new DbHelper(ctx);
        ArrayList<ValueObjectBase> children = db.getGenreList(dataObj.getID()+"");
        if(children.size() >0) {
            _menu.addAll(children);
            adapter.notifyDataSetChanged();
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    ValueObjectBase item = _menu.get(position);
                    int action = -1;
                    // Maps the item's flag to an action number: movie, drama, show and episodes
                    // give 0 to 3, tvlist gives 4, and any other flag leaves -1.
                    switch (item.getFlag()) {
                        case "movie":
                            action = 0;
                            break;
                        case "drama":
                            action = 1;
                            break;
                        case "show":
                            action = 2;
                            break;
                        case "episodes":
                            action = 3;
                            break;
                        case "tvlist":
                            action = 4;
                            break;

                    }
                    String className = "";

                    // Actions 0 to 3 open VodMenu and 4 opens SubMenu. The default reopens Home
                    // with the item, so a category entry shows its own children on a new Home
                    // screen.
                    switch (action) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            className = "com.quavarix.iptv.VodMenu";
                            break;
                        case 4:
                            className = "com.quavarix.iptv.SubMenu";
                            break;
                        default:
                            className = "com.quavarix.iptv.Home";
                            break;
                    }
                    // The chosen name is stored on the item and resolved to a Class by
                    // getClassObj. If that throws ClassNotFoundException, an app-error alert is
                    // shown and nothing starts.
                    item.setClassString(className);
                    Intent intent = new Intent();
                    try {
                        Class cl = item.getClassObj();
                        intent.setClass(ctx, cl);
                        // The item travels to the new screen as its "DataObj" extra.
                        intent.putExtra("DataObj", item);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {

                        SmartHelper.openAlertNoAction(getResources().getString(R.string.app_error), ctx);
                    }

                }
            });
        }
    }



    /**
     * Both IRestHelper callbacks are empty, so any result delivered to Home is ignored.
     */
    @Override
    public void eventSuccess(String id, JSONObject jObj) {

    }

    @Override
    public void eventFailure(String id, SoftErrors errors) {

    }

    /**
     * Layout click handler that opens the ReadKeys screen.
     */
    public void openReadKey(View view){
        Intent intent = new Intent();
        intent.setClass(this, ReadKeys.class);
        startActivity(intent);
    }
    /**
     * Layout handler for the reload button; it reruns displayActivity, which rechecks the network.
     */
    public void reLoadMenu(View view){
       displayActivity();
    }
}
