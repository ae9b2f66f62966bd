/*
 * Converts between peer messages and a JSON object with the keys "action", "param1" and "param2".
 * createSGearRequest builds the outgoing text, and parseSGearRequest reads an incoming JSONObject
 * into the public fields, leaving absent values null.
 */
package fr.synonia.nrj.gear;

import org.json.JSONException;
import org.json.JSONObject;

public class SGearRequest {
    private static final String TAG="SGearRequest";

    // Request parameters
    public String action;
    public String param1;
    public String param2;

    public static String createSGearRequest(
            SGearConstants.Action action,
            String arg1,
            String arg2) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The action is written in lowercase, so GetVolume becomes "getvolume". With a null
            // action, the Unknown constant itself is stored instead.
            jsonObject.put("action", action != null ? action.getString() : SGearConstants.Action.Unknown);
            // JSONObject.NULL keeps the key present as an explicit JSON null, so the peer always
            // receives all three keys.
            jsonObject.put("param1", arg1 == null ? JSONObject.NULL : arg1);
            jsonObject.put("param2", arg2 == null ? JSONObject.NULL : arg2);
        } catch (JSONException e) {
            // The stack trace is printed, and the partly filled object is still serialized and
            // returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static SGearRequest parseSGearRequest(JSONObject jsonObject) throws JSONException {
        SGearRequest request = new SGearRequest();
        if (jsonObject.has("action")) {
            request.action = jsonObject.getString("action");
        }
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field null.
        if (!jsonObject.isNull("param1")) {
            request.param1 = jsonObject.getString("param1");
        }
        if (!jsonObject.isNull("param2")) {
            request.param2 = jsonObject.getString("param2");
        }
        return request;
    }
}
