/*
 * Stand-in for the outside update-check library (no registry serves it), written from its
 * callers: it asks Constents.UPDATEURL for the newest version and offers the download in a dialog
 * when that version is above the installed one.
 */
package com.loveplusplus.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import helpers.Constents;

import org.json.JSONObject;

/**
 * Fetches the version JSON through a Volley queue and shows the dialog only when its version code
 * is above the installed one; request errors and any failed lookup or parse end quietly with no
 * dialog, and Download opens the URL with ACTION_VIEW.
 */
public class UpdateChecker {

    public static void checkForDialog(final Context context) {
        Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.GET, Constents.UPDATEURL, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                            if (response.getInt(Constents.APK_VERSION_CODE) > installed) {
                                showDialog(context, response.getString(Constents.APK_UPDATE_CONTENT),
                                        response.getString(Constents.APK_DOWNLOAD_URL));
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    private static void showDialog(final Context context, String message, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage(message)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
