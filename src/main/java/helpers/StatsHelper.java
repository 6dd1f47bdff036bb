/*
 * Builds a JSON record of what was watched and posts it to Constents.Server joined with the stats
 * path. TV records go through RestHelper.silentCall with the caller's Context. Video records go
 * through a raw HttpURLConnection on a new thread. A JSONException while filling a record is
 * swallowed, so the record is still sent with whatever keys were put before the failure.
 */
package helpers;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends viewing records to the API server. Both calls are fire-and-forget: the answer and any
 * failure are ignored.
 */
public class StatsHelper {

    /**
     * Concatenated directly after Constents.Server, with no separator added between them.
     */
    private static final String EndPoint = "v2/stats/";

    /**
     * Unlike the video record, this one carries a UserId and no Flag.
     */
    public static void LogTvStats(int channelId, int userId, String deviceId, Context ctx) {
        JSONObject record = new JSONObject();
        try {
            record.put("Type", "tv");
            record.put("Id", channelId);
            record.put("UserId", userId);
            record.put("DeviceId", deviceId);
        } catch (JSONException ignore) {
        }
        new RestHelper(null, ctx).silentCall(Constents.Server + EndPoint, "stats", record);
    }

    /**
     * Without a Context for Volley, the record is posted from a thread of its own.
     */
    public static void LogVideoStats(int id, String deviceId, String flag) {
        final JSONObject record = new JSONObject();
        try {
            record.put("Type", "video");
            record.put("Id", id);
            record.put("DeviceId", deviceId);
            record.put("Flag", flag);
        } catch (JSONException ignore) {
        }
        // A new thread per call keeps the blocking connection off the caller's thread, because
        // Android refuses network work on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Constents.Server + EndPoint).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    // The body is the record's JSON text in UTF-8, which matches the Content-Type
                    // set above.
                    out.write(record.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the response code makes the request complete before disconnect; its
                    // value is discarded.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception ignore) {
                }
            }
        }).start();
    }
}
