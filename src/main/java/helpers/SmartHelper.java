/*
 * Static utilities shared across screens: database-backed settings, connectivity checks with a
 * retry dialog, alert and navigation helpers, saved login and user strings in shared preferences,
 * list windowing and unit conversion. init must run first, because the database helper and the
 * main-thread Handler it creates are static fields that the settings methods and the connectivity
 * check use without null checks. checkForInternetAndCallPerformActivity probes the network on a
 * background thread, then posts either the network dialog or the caller's Runnable back to the
 * main thread; the dialog's Try Again button starts the whole check over. Message screens go to
 * ActivationMessage with a SoftErrors extra under the key "DataObj".
 */
package helpers;

import Models.SoftErrors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quavarix.iptv.ActivationMessage;
import com.quavarix.iptv.Home;
import com.quavarix.iptv.R;
import com.quavarix.iptv.ValueObjectBase;
import com.quavarix.iptv.sqlite.models.SettingsModel;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class  SmartHelper {

    private static DbHelper _dbHelper;
    private static Handler _handler;
    private final static String LOG_TAG = "SmartHelper";

    public static void init(Context context) {
        _dbHelper = new DbHelper(context);
        // The Handler is bound to the main looper, so Runnables posted from the background check
        // run on the UI thread.
        _handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null until init has run.
     */
    public static DbHelper getDbHelper() {
        return _dbHelper;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network can be present and connected yet unable to reach the internet;
        // hasActiveInternetConnection adds a real request to check for that.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }

    public static boolean hasActiveInternetConnection(Context context) {
        if (isNetworkAvailable(context)) {
            try {
                // This is blocking network I/O, which Android forbids on the main thread, so
                // callers must be on a worker thread, as the AsyncTask below is.
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // The 1500 ms limit covers the connect step only.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                int code = urlc.getResponseCode();
                urlc.disconnect();
                // Only status 200 counts as online; any other status, such as 204 or 500, returns
                // false.
                return (code == 200);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error checking internet connection", e);
            }
        } else {
            Log.d(LOG_TAG, "No network available!");
        }
        return false;
    }

    public static SettingsModel loadAppSettings() {
        // Settings reads and writes go through the DbHelper built in init.
        return _dbHelper.getSettings();
    }

    public static void saveAppSettings(int userId, SettingsModel settings) {
        _dbHelper.saveUpdateSettings(userId, settings);
    }

    public static void openAlertNoAction(String message, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The dialog cannot be cancelled by touching outside it or pressing back, so only OK or
        // Cancel closes it, and both buttons just dismiss it.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();

    }

    public static void openAlert(String message, final Context _ctx, final Class _cls) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // CLEAR_TOP finishes the activities above an existing instance of _cls in
                        // the task; without SINGLE_TOP that instance is also recreated.
                        Intent i = new Intent(_ctx, _cls);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        _ctx.startActivity(i);


                    }
                });
        AlertDialog alert = builder.create();

        alert.show();

    }

    public static void openNetworkDialog(final Activity activity, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Network Connection");
        builder.setMessage("You are not connected to internet!\n" +
                " Do You want to open network setting?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Open Network Setting", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Open Network Setting

                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                // Opens the Wi-Fi screen of the system settings app by explicit component;
                // NEW_TASK lets context be a non-Activity context.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
        // Cancel finishes the calling activity instead of only closing the dialog.
        builder.setNegativeButton("Cancel", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel

                activity.finish();
            }
        });
        builder.show();
    }

    public static void openNetworkDialog(final Activity activity, final Context context, final Runnable callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Network Connection");
        builder.setMessage("You are not connected to internet!\n" +
                " Do You want to open network setting?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Open Network Setting", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Opens the system Wi-Fi settings screen.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });
        // Try Again closes the dialog and runs callback, which the internet check passes in to
        // repeat itself; with a null callback the button only closes the dialog.
        builder.setNeutralButton("Try Again", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (callback != null) {
                    callback.run();
                }

            }
        });
        builder.setNegativeButton("Cancel", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel

                activity.finish();
            }
        });
        builder.show();
    }

  public static void checkForInternetAndCallPerformActivity(final Activity activity, final Context context, final Runnable callback) {
      // AsyncTask runs doInBackground on a worker thread, keeping the blocking probe off the UI
      // thread, and holds activity and context until the task ends.
      new AsyncTask<Void, Void, Void>() {

          @Override
          protected Void doInBackground(final Void... params) {
              if (!hasActiveInternetConnection(context))//Check for internet connection
              {
                  //Open Network Dialog Warning on the main thread
                  _handler.post(new Runnable() {
                      @Override
                      public void run() {
                          // Each Try Again calls this method again, starting a fresh background
                          // probe; opening the settings screen does not trigger a re-check by
                          // itself.
                          openNetworkDialog(activity, context, new Runnable() {
                              @Override
                              public void run() {
                                  checkForInternetAndCallPerformActivity(activity, context, callback);
                              }
                          });
                      }
                  });
              } else {
                  if (callback != null) {
                      // The callback runs on the main thread, and only after a successful probe.
                      _handler.post(callback);
                  }
              }

              return null;
          }
      }.execute();
  }
    public static String getipAddress() {
        try {
            // Returns the first non-loopback address found, walking the interfaces and their
            // addresses in enumeration order; the result may be IPv4 or IPv6, and null means none
            // was found or enumeration threw SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) { }
        return null;
    }

    public static void StartMessageIntent(Context ctx, SoftErrors pass) {

        Intent intent = new Intent();
        intent.setClass(ctx, ActivationMessage.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the target task, so
        // ActivationMessage becomes its only screen, and a non-Activity context can start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // SoftErrors must be Serializable or Parcelable for this putExtra overload to compile.
        intent.putExtra("DataObj", pass);
        ctx.startActivity(intent);
    }
    public static void ShowMessageIntent(Context ctx, String subject, String message, boolean allowActivation) {

        Intent intent = new Intent();
        intent.setClass(ctx, ActivationMessage.class);
        // No NEW_TASK flag is added, so ctx is expected to be an Activity; CLEAR_TOP finishes any
        // activities above an existing ActivationMessage.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        SoftErrors pass = new SoftErrors();
        pass.setMessage(message);
        pass.setSubject(subject);
        pass.setShowActivation(allowActivation);
        pass.setPublishedAt(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));

        intent.putExtra("DataObj", pass);
        ctx.startActivity(intent);

    }

    public static void GoToHome(Context ctx) {
        ////clear all above activities and launch a new.
        Intent intent = new Intent();
        intent.setClass(ctx, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void RemoveSavedPreffs(Context ctx) {
        // editor.commit() writes synchronously.
        SharedPreferences settings = ctx.getSharedPreferences(Constents.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removes only the "ztext" entry; the saved user under "zUser" is kept.
        editor.remove("ztext");
        editor.commit();
    }

    public static void SavePreffs(Context ctx, String login) {
        SharedPreferences settings = ctx.getSharedPreferences(Constents.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Overwrites any earlier value; GetSavedPreffs reads it back, and returns null once the
        // entry has been removed.
        editor.putString("ztext", login);
        editor.commit();
    }

    public static String GetSavedPreffs(Context ctx) {
        // Reading through the application context reaches the same preferences file as the
        // writers, because the file is keyed by name.
        SharedPreferences cache_preffs = ctx.getApplicationContext().getSharedPreferences(Constents.PREFS_NAME, Context.MODE_PRIVATE);
        return cache_preffs.getString("ztext", null);
    }

    public static void RemoveSavedUser(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(Constents.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removes only "zUser"; the "ztext" entry is left in place.
        editor.remove("zUser");
        editor.commit();
    }

    public static void SaveUserName(Context ctx, String login) {
        SharedPreferences settings = ctx.getSharedPreferences(Constents.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("zUser", login);
        editor.commit();
    }

    public static String GetSavedUser(Context ctx) {
        SharedPreferences cache_preffs = ctx.getApplicationContext().getSharedPreferences(Constents.PREFS_NAME, Context.MODE_PRIVATE);
        return cache_preffs.getString("zUser", null);
    }

    /**
     * Copies a window of up to SUBLIST_LIMIT items around itemIndex into minList, appending
     * without clearing it. Returns itemIndex's position in that window.
     * Example with a limit of 10 and a size of 100: index 50 copies 45..54 and returns 5; index 97
     * copies 90..99 and returns 7; index 99 returns 9.
     */
    public static int getSubListSize(int mainListSize, int itemIndex, List<ValueObjectBase> mainList, List<ValueObjectBase> minList) {
        // pos stays 0 when itemIndex lies outside the copied window, for example an index at or
        // beyond mainListSize.
        int pos = 0;
        int[] exctPos = new int[2];
        exctPos[0] = itemIndex - (Constents.SUBLIST_LIMIT / 2);
        // A start below zero is clamped to zero: with a limit of 10, index 3 gives -2, so items
        // 0..9 are copied and 3 is returned.
        if (exctPos[0] <= 0) {
            exctPos[0] = 0;
        }
        exctPos[1] = exctPos[0] + Constents.SUBLIST_LIMIT;

        if (exctPos[1] >= mainListSize) {
            // A window shifted to the end keeps the last item; a short list is copied whole.
            exctPos[0] = Math.max(0, mainListSize - Constents.SUBLIST_LIMIT);
            exctPos[1] = mainListSize;
        }

        int j = 0;
        for (int i = exctPos[0]; i < exctPos[1]; i++) {
            // mainList must hold at least mainListSize items, or get throws
            // IndexOutOfBoundsException.
            minList.add(mainList.get(i));
            if (i == itemIndex) {
                pos = j;
            }

            j++;
        }

        return pos;
    }

    public static void freeMemory() {
        // All three calls are requests the VM may ignore; none of them guarantees that memory is
        // reclaimed before returning.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    public static void validateErrorState(Context cn,int errorStatus) {

        // Only DEVICE_CONFLICT is acted on; every other value does nothing.
        if(errorStatus == Constents.DEVICE_CONFLICT){
            // IP Conflict
            SoftErrors softError = new SoftErrors();
            softError.setMessage(cn.getString(R.string.ip_conflict_msg));
            softError.setSubject(cn.getString(R.string.ip_conflict));
            softError.setShowActivation(false);
            softError.setPublishedAt(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            // The conflict message replaces the whole task, through StartMessageIntent's flags.
            StartMessageIntent(cn,softError);
        }
    }

    public static int dpToPixel(Context ctx, float dipValue){
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // The cast truncates toward zero: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.
        return (int)(dipValue * metrics.density);
    }

}
