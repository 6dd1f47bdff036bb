/*
 * Lets the user sign in and out. onCreate reads the saved settings: with a saved user id it shows
 * a panel with the version, device id, user name and nickname, and otherwise it shows the sign-in
 * form plus any SoftErrors message passed as "DataObj". login packs the typed credentials into an
 * encoded string, saves settings if none exist and hands the string to Authorization, which is
 * built with this activity. PreEvent shows the progress dialog, and notifier hides it and routes
 * to a message or to Home. logout clears the saved state and returns to Home.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavarix.iptv.sqlite.models.SettingsModel;

import helpers.Constents;
import helpers.SmartHelper;

import java.util.Random;

public class Login extends Activity implements EventNotifier {
    private EditText username;
    private EditText password;
    private Button login;
    private Context ctx;
    public ProgressDialog dialog;
    private Authorization auth ;
    private  SettingsModel appSettings;
    private PackageInfo pInfo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
       ctx = this;
        auth = new Authorization(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView displayTxt;
        RelativeLayout lblGroup;

        TextView customerId;

        TextView appId;
        TextView boxName;
        TextView appVersion;
        String userId = "";
        RelativeLayout formGroup;

        GlobalClass globalVars = (GlobalClass) getApplicationContext();
        SmartHelper.init(ctx);
        appSettings = SmartHelper.loadAppSettings();
        formGroup =  findViewById(R.id.formGroup);
        lblGroup = findViewById(R.id.lblGroup);
        displayTxt = findViewById(R.id.display_txt);
        customerId = findViewById(R.id.customerId);
        appId = findViewById(R.id.appId);
        boxName  = findViewById(R.id.boxName);
        appVersion  = findViewById(R.id.appVersion);
        // A non-zero saved user id means a session exists. The name shown comes from GlobalClass,
        // so when set it carries the "514-" prefix.
        if(appSettings.getUserId() != 0){
            userId = globalVars.getUserName();
            String version ="----";
            // The version shows "----" when the package info cannot be read.
            try {
                version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {

            }
            appVersion.setText(getResources().getString(R.string.version)+" "+version+"\n\n");
            displayTxt.setText(getResources().getString(R.string.signin_message)+ "\n\n");
            appId.setText(getResources().getString(R.string.app_id) +"\t"+globalVars.getDeviceId_2().toUpperCase());
            customerId.setText(getResources().getString(R.string.userid)+"\t"+userId);
            boxName.setText(getResources().getString(R.string.nickname)+"\t"+globalVars.getNickName());
            lblGroup.setVisibility(View.VISIBLE);
        }else{
            // On the sign-in form only, an error handed over as "DataObj" is shown above the
            // fields.
            SoftErrors errs = (SoftErrors) getIntent().getSerializableExtra("DataObj");
            if(errs !=null){
                TextView txtError = findViewById(R.id.errorMessage);
                txtError.setText(errs.getMessage());
            }
            formGroup.setBackgroundResource(R.drawable.list_bg);
            formGroup.setVisibility(View.VISIBLE);
        }

        ctx = this;
        dialog = new ProgressDialog(this);



        username = findViewById(R.id.userName);
        // Prefills the user name field with the signed-in name, or leaves it empty when none was
        // saved.
        username.setText(userId);
        password = findViewById(R.id.userPassword);

        login    = findViewById(R.id.loginBtn);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


    }
    /**
     * On an error, opens a message with the authorization error text. Otherwise an expired account
     * first gets an expiry message, and then Home is opened whether or not the account expired.
     */
    public void notifier(){
        dialog.hide();
        if(auth.isError()){

            SmartHelper.ShowMessageIntent(ctx,getResources().getString(R.string.auth_error_subject),auth.getErrorMessage(),false);

        }else{
            if(auth.isExpired()){
                SmartHelper.ShowMessageIntent(ctx,getResources().getString(R.string.expiry_subject),getResources().getString(R.string.expiry_message),false);

            }
            SmartHelper.GoToHome(ctx);
        }
    }

    public void PreEvent(){
        dialog.setMessage(getResources().getString(R.string.authorizing));
        dialog.show();
    }

    /**
     * Removes the saved preferences and the settings row, then resets the session in GlobalClass:
     * last auth is backdated by Constents.RE_AUTH, the user id becomes 0 and the name becomes just
     * the prefix. Home is opened with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above
     * an existing Home.
     */
    public void logout(View view){
        SmartHelper.RemoveSavedPreffs(ctx);
        SmartHelper.getDbHelper().deleteSettings();
        GlobalClass globalVars = (GlobalClass) getApplicationContext();
        globalVars.setLastAuth(System.currentTimeMillis() -Constents.RE_AUTH);
        globalVars.setUserId(0);
        globalVars.setUserName("");
        globalVars.setIsSubscribed(false);
        appSettings = null;
        Intent intent  = new Intent(ctx,Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    public void login(View view){
        String endPoint;
        endPoint = "v2/Authorization/";
        Random rn = new Random();
        // range is 5, so randomNum runs from 1 to 5.
        int range = 5 - 1 + 1;
        int randomNum =  rn.nextInt(range) + 1;
        // The name and password are joined with "^" before encoding.
        String data = username.getText().toString()+"^"+password.getText().toString();
        String encodedData = Constents.Base64Encode(data);
        int startSsring = randomNum;
        int endString = randomNum;
        // random padding of the same length on both sides, length prefixed to the result
        String newJsonString  = Constents.random(startSsring) + encodedData +Constents.random(endString);

        // The single digit randomNum is prepended to the outer encoding; with randomNum 3, for
        // example, the result starts with "3".
        String finalString = randomNum +Constents.Base64Encode(newJsonString );
        // Settings are written only when none exist or they carry no user id, so an existing saved
        // session is kept.
        if(appSettings == null || appSettings.getUserId() == 0){
            appSettings = new SettingsModel(username.getText().toString(),finalString);
            SmartHelper.saveAppSettings(appSettings.getUserId(),appSettings);
        }
        auth.setCtx(ctx);
        auth.setPrefString(finalString);
        auth.setEndPoint(endPoint);
        // Starts authorization with the prepared string after setting its context and endpoint.
        auth.isAuthorized();

    }

    /**
     * The Up arrow returns to Home with FLAG_ACTIVITY_CLEAR_TOP, and every item, handled or not,
     * reports true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            default:
                break;

        }

        return true;
    }
}
