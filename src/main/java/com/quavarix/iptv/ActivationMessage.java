/*
 * Shows a notice passed in the launching Intent as a SoftErrors extra under "DataObj", along with
 * this device's ID. It acts as the EventNotifier for the Authorization it creates. PreEvent shows
 * a progress dialog. notifier sends the user home when the account is active and not expired, and
 * otherwise shows the stored error message in an alert.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import helpers.SmartHelper;

public  class ActivationMessage extends Activity implements EventNotifier {

    private Context _ctx;

    private GlobalClass globalVars;

    private TextView   _deviceId , _subject , _publishAt, _messageBody;

    private Authorization auth;

    private LinearLayout   _descriptionPanel;

    public ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle  savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation);

        Intent i = getIntent();

        _ctx = this;

        dialog = new ProgressDialog(this);

        globalVars = (GlobalClass) getApplicationContext();

        auth = new Authorization(this,this);

        // The extra must be present, because a null result fails at the first getter below.
        SoftErrors bundle= (SoftErrors) i.getSerializableExtra("DataObj");

        _descriptionPanel =findViewById(R.id.descriptionPanel);

        _descriptionPanel.setBackgroundResource(R.drawable.list_bg);

        _messageBody = findViewById(R.id.MessageTxt);

        _deviceId =  findViewById(R.id.deviceId);

        _publishAt=findViewById(R.id.publishDate);

        _subject =findViewById(R.id.Subject);

        _messageBody.setText(bundle.getMessage());

        _publishAt.setText(bundle.getPublishedAt());

        _subject.setText(bundle.getSubject());

        // The newline puts the label on its own line; the ID comes from the application object and
        // is upper-cased.
        _deviceId.setText("\n" + _ctx.getResources().getString(R.string.device_id) + " " + globalVars.getDeviceId_2().toUpperCase());
    }

    @Override
    public void notifier() {

        // Reads the flags Authorization last set; both checks must pass, so an active but expired
        // account still gets the alert.
        if (auth.isActive() && !auth.isExpired()) {

                 SmartHelper.GoToHome(_ctx);

        } else {

            SmartHelper.openAlertNoAction(auth.getErrorMessage(), _ctx);
        }
    }

    @Override
    public void PreEvent() {

        dialog.setMessage("Please wait Authoring!!!");
        dialog.show();
    }
}
