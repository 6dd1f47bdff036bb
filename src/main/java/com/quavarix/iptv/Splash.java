/*
 * Startup screen that shows the app version and device id, then waits one second before trying to
 * authorize the device. Authorization runs only when the network is available; a first offline
 * check shows a notice and retries once a second later, and a second failure opens the network
 * dialog. The Authorization object receives this activity, and notifier() reads the result from it
 * to either show the error or open the first menu screen. The auth and globalVars fields are set
 * only when the delayed run starts, so displayActivity and notifier depend on that run having
 * happened. REST failures reported through eventFailure open the network dialog or a message
 * screen.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import helpers.IRestHelper;
import helpers.RestHelper;
import helpers.SmartHelper;

import org.json.JSONObject;

public class Splash extends Activity implements EventNotifier, IRestHelper {
    private Authorization auth;
    private Context ctx;
    private GlobalClass globalVars;
    private RestHelper restHelper;
    private Handler handler;
    private Runnable delayRunnable;
    private TextView versionLabel;
    private String version;
    private String versionNo;
    private TextView infoLabel;
    private boolean hasNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // SmartHelper receives the application context before any other SmartHelper call in this
        // activity.
        SmartHelper.init(getApplicationContext());
        setContentView(R.layout.activity_splash);
        ctx = this;
        restHelper = new RestHelper(this, ctx);

        versionLabel = findViewById(R.id.versionNo);
        infoLabel = findViewById(R.id.infoTxt);

        TextView deviceId = findViewById(R.id.deviceId);

        try {
            // The cast requires the application object to be a GlobalClass; any other application
            // class makes it throw ClassCastException, which this catch does not handle.
            deviceId.setText("Device Id: " + ((GlobalClass) this.getApplicationContext()).getDeviceId_2());
            // If the package lookup throws, version and versionNo stay null, the label keeps its
            // layout text, and versionNo is later passed to auth unchanged.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "version " + pInfo.versionName;
            versionNo = pInfo.versionName;
            versionLabel.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
        }

        handler = new Handler(Looper.getMainLooper());
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                authorizedDevice();
            }
        };
        // The delay runs on the main looper, so authorizedDevice can update the labels directly.
        handler.postDelayed(delayRunnable, 1000);

    }

    private void authorizedDevice() {
        globalVars = (GlobalClass) this.getApplicationContext();
        // auth is created here rather than in onCreate, so it exists only after the first delayed
        // run.
        auth = new Authorization(this, this);
        hasNetwork = SmartHelper.isNetworkAvailable(ctx);
        // Offline on the first check: show a notice and check again after one more second;
        // displayActivity makes the final decision.
        if (!hasNetwork) {
            infoLabel.setText("checking your internet connection.");

            // The handler and runnable fields are replaced, but the runnable they held has already
            // run.
            handler = new Handler(Looper.getMainLooper());
            delayRunnable = new Runnable() {
                @Override
                public void run() {
                    displayActivity();
                }
            };
            handler.postDelayed(delayRunnable, 1000);
        } else {
            displayActivity();
        }


    }

    private void displayActivity() {
        hasNetwork = SmartHelper.isNetworkAvailable(ctx);
        if (hasNetwork) {
            infoLabel.setText("Authorizing your device, please wait...");
            // The saved preference string is read fresh on each attempt, so a value stored
            // elsewhere since startup is used.
            String userKey = SmartHelper.GetSavedPreffs(ctx);
            auth.setCtx(ctx);
            auth.setVersion(versionNo);
            auth.setPrefString(userKey);
            auth.setEndPoint("v3/Authorization/");
            // notifier() later reads the outcome of this call through auth.isError() and
            // auth.getErrorObject().
            auth.isAuthorized();
        } else {
            SmartHelper.openNetworkDialog(this, ctx);
        }
    }


    @Override
    public void notifier() {
        if (auth.isError()) {
            SmartHelper.StartMessageIntent(ctx, auth.getErrorObject());
        } else {
            // List type 1 opens SubMenu without finishing, so Back returns to this screen; any
            // other value opens Home and finishes this one. Both receive a "MenuItem" item with id
            // 0 under "DataObj".
            if (globalVars.getListType() == 1) {

                ValueObjectBase dataVO = new ValueObjectBase();
                dataVO.setFlag("MenuItem");
                dataVO.setId(0);

                Intent mainIntent = new Intent(this.getApplicationContext(), SubMenu.class);
                mainIntent.putExtra("DataObj", dataVO);
                Splash.this.startActivity(mainIntent);
            } else {
                ValueObjectBase dataVO = new ValueObjectBase();
                dataVO.setFlag("MenuItem");
                dataVO.setId(0);

                Intent mainIntent = new Intent(getApplicationContext(), Home.class);
                mainIntent.putExtra("DataObj", dataVO);
                startActivity(mainIntent);
                finish();
            }
        }
    }

    @Override
    public void PreEvent() {

    }

    @Override
    public void eventSuccess(String eventName, JSONObject jObj) {

    }

    @Override
    public void eventFailure(String eventName, SoftErrors errors) {
        // The "network" event opens the connectivity dialog; every other event name passes the
        // errors to the message screen.
        switch (eventName) {
            case "network":
                SmartHelper.openNetworkDialog(this, ctx);
                break;
            default:
                SmartHelper.StartMessageIntent(ctx, errors);
                break;
        }
    }
}
