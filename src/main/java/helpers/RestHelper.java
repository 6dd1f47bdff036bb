/*
 * Sends JSON POST requests through a single Volley queue shared by all instances, and reports
 * outcomes to an IRestHelper callback under a tag the caller chooses. callApi delivers the JSON
 * reply unchanged. callApiString wraps a raw text reply into a JSON object together with the
 * channel id. silentCall discards both the reply and any error. Failures are turned into a
 * user-facing message in a SoftErrors object owned by the helper, and connection-type failures are
 * reported under the tag "network" instead of the caller's tag.
 */
package helpers;

import Models.SoftErrors;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestHelper {

    private Context _ctx;
    private IRestHelper _ie;
    /**
     * One SoftErrors per helper, reused for every failure: each error rewrites its message and
     * subject before it goes to eventFailure, while showActivation stays false and the publish
     * date stays the day the helper was built.
     */
    private SoftErrors _errorObject;
    private static RequestQueue _queue;

    /**
     * This constructor leaves _ctx null and makes no request queue; the two-argument constructor
     * makes the shared one that requests need.
     */
    public RestHelper(IRestHelper callBackInterface) {
        _ie = callBackInterface;
        _errorObject = new SoftErrors();
        _errorObject.setShowActivation(false);
        // The date is stamped once, at construction, in day-month-year form, so a long-lived
        // helper reports the day it was created rather than the day of the failure.
        _errorObject.setPublishedAt(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
    }

    public RestHelper(IRestHelper callBackInterface, Context ctx) {
        _ie = callBackInterface;
        // _ctx is kept, but the queue is built from the application context, so the queue does not
        // hold on to an Activity.
        _ctx = ctx;
        // One queue, with its dispatcher threads, serves every helper for the app's life.
        if (_queue == null) _queue = Volley.newRequestQueue(ctx.getApplicationContext());
        _errorObject = new SoftErrors();
        _errorObject.setShowActivation(false);
        _errorObject.setPublishedAt(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
    }

    public void callApi(String url, final String tag, final JSONObject requestBody) {

        // Volley serializes requestBody as the POST body with a JSON content type and parses the
        // reply into a JSONObject; both listeners run on the main thread.
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, url, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The reply reaches the callback unchanged, under the caller's tag.
                _ie.eventSuccess(tag, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The generic message is set first and is overwritten only for the three
                // connection-type errors, so server, parse and other errors keep it and the
                // caller's tag.
                _errorObject.setMessage("We are facing technical difficulties, please re-try after few minutes.");
                String newTag = tag;

                // Volley's NoConnectionError is a subclass of NetworkError, so an unreachable host
                // also takes this branch.
                if (error instanceof NetworkError) {
                    newTag = "network";
                    _errorObject.setMessage("Cannot connect to Internet...Please check your connection!");
                } else if (error instanceof AuthFailureError) {
                    newTag = "network";
                    _errorObject.setMessage("Cannot connect to Internet...Please check your connection!");

                } else if (error instanceof TimeoutError) {
                    newTag = "network";
                    _errorObject.setMessage("Cannot connect to Internet...Please check your connection!");
                }

                _errorObject.setSubject("Error");
                // eventFailure receives this helper's shared SoftErrors, not a copy.
                _ie.eventFailure(newTag, _errorObject);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // callApi, callApiString and silentCall send these same four headers, so a change
                // here must be repeated in the other two.
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 1812 Mobile Safari/533.3");
                headers.put("Connection", "Keep-Alive");
                headers.put("Keep-Alive", "300");
                headers.put("X-User-Agent", "Android");

                return headers;
            }
        };
        // The first attempt waits Constents.MY_SOCKET_TIMEOUT_MS; the retry count and the timeout
        // growth between attempts use Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constents.MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each POST goes to the network on its own: in the shared queue a cached request would wait
        // for another to the same URL and could be answered from that one's cached reply.
        strReq.setShouldCache(false);
        // Tagging with the helper itself lets cancelAll drop only this instance's requests;
        // callApiString and silentCall set no tag, so cancelAll leaves them running.
        strReq.setTag(this);

        _queue.add(strReq);
    }

    /** Drops the replies of this helper's callApi requests that have not been delivered yet. */
    public void cancelAll() {
        _queue.cancelAll(this);
    }

    public void callApiString(String url, final String tag, final JSONObject requestBody) {

        // StringRequest carries no JSON body of its own, so the getBody and getBodyContentType
        // overrides below supply requestBody as JSON text.
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The raw response is wrapped as {"epg": <response>, channelId:
                            // "<Id>"}. Each escaped "\/" is turned into "/" first, so "A\/B" and
                            // "A/B" both read "A/B". The unquoted key is accepted by org.json.
                            // requestBody must contain "Id".
                            String json = "{\"epg\":" + response.replace("\\/", "/") + ",channelId:\"" + requestBody.getString("Id") + "\"}";
                            // For example, a reply [{"Title":"News"}] with Id 7 becomes
                            // {"epg":[{"Title":"News"}],channelId:"7"}; a reply that is not a JSON
                            // value fails here and goes to the catch.
                            JSONObject jresponse = new JSONObject(json);
                            _ie.eventSuccess(tag, jresponse);

                        } catch (JSONException ex) {
                            // A parse failure reports the generic message under the caller's tag.
                            _errorObject.setMessage("We are facing technical difficulties, please re-try after few minutes.");
                            _errorObject.setSubject("Error");
                            _ie.eventFailure(tag, _errorObject);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _errorObject.setMessage("We are facing technical difficulties, please re-try after few minutes.");
                        String newTag = tag;

                        if (error instanceof NetworkError) {
                            newTag = "network";
                            _errorObject.setMessage("Cannot connect to Internet...Please check your connection!");
                        } else if (error instanceof AuthFailureError) {
                            newTag = "network";
                            _errorObject.setMessage("Cannot connect to Internet...Please check your connection!");

                        } else if (error instanceof TimeoutError) {
                            newTag = "network";
                            _errorObject.setMessage("Cannot connect to Internet...Please check your connection!");
                        }

                        _errorObject.setSubject("Error");
                        _ie.eventFailure(newTag, _errorObject);
                    }
                }) {
            @Override
            public byte[] getBody() {
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the JSON content type.
                return requestBody.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 1812 Mobile Safari/533.3");
                headers.put("Connection", "Keep-Alive");
                headers.put("Keep-Alive", "300");
                headers.put("X-User-Agent", "Android");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Without this override Volley would label the body as form-encoded data.
                return "application/json";
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(Constents.MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off here too, for the reason given in callApi.
        strReq.setShouldCache(false);

        _queue.add(strReq);
    }

    /**
     * Fire-and-forget: the reply and any error are dropped, so the callback never learns the
     * outcome, and because no tag is set, cancelAll cannot reach the request.
     */
    public void silentCall(String url, final String tag, final JSONObject requestBody) {

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, url, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                //Do Nothing

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //Do Nothing
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();


                headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 1812 Mobile Safari/533.3");
                headers.put("Connection", "Keep-Alive");
                headers.put("Keep-Alive", "300");
                headers.put("X-User-Agent", "Android");

                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constents.MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);

        _queue.add(strReq);
    }
}
