/*
 * Callback contract that RestHelper reports to: a parsed JSON reply on success, or error details
 * on failure.
 */
package helpers;

import Models.SoftErrors;

import org.json.JSONObject;

public interface IRestHelper {
    public void eventSuccess(String tag, JSONObject message);
    public void eventFailure(String tag,SoftErrors message);
}
