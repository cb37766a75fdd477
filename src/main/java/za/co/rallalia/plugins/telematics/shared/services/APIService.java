/*
 * Sends the plugin's calls to a backend REST API through Volley: each public method first POSTs
 * the Remote Config credentials to /token, then POSTs its own JSON body with the returned bearer
 * token. The base URL, credentials and shared body fields such as siteSequence and productId come
 * from RemoteConfigService. The context, preferences, base URL and request queue are static and
 * set by the constructor, so an instance must be built before any request runs. Results come back
 * through APIResponse callbacks holding only the response attributes each request asks for, and
 * errors are logged through ProviderPlugin events.
 */
package za.co.rallalia.plugins.telematics.shared.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.rallalia.plugins.telematics.providers.ProviderPlugin;
import za.co.rallalia.plugins.telematics.providers.melnebex.MelneBex;
import za.co.rallalia.plugins.telematics.shared.models.APIResponse;
import za.co.rallalia.plugins.telematics.shared.models.CrashData;
import za.co.rallalia.plugins.telematics.shared.utils.AppUtil;

public class APIService {

    /**
     * Also used as the Volley request tag, so every request from this class can be cancelled
     * together with cancelAll(TAG).
     */
    public static final String TAG = "APIService";

    /**
     * Static, so every instance and every static request method share the value set by the most
     * recent constructor call.
     */
    private static String baseUrl;
    private static SharedPreferences sharedPreferences;
    private static Context context;
    /**
     * Created lazily from the static context on first use and kept afterwards, even if a later
     * constructor call replaces the context.
     */
    private static RequestQueue requestQueue;

    /**
     * Assigns the static fields, so building a new instance changes the context, preferences and
     * base URL for all later requests, including ones already waiting on the token step.
     */
    public APIService(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.baseUrl = RemoteConfigService.getApiBaseUrl();
    }

    /**
     * Registers only when a client id is set and the FCM token differs from the stored one. The
     * token is stored only after the register call succeeds, so a failed attempt is retried on the
     * next call. fcmToken must not be null.
     */
    public void registerDevice(String fcmToken) {
        if (!MelneBex.getClientId().isEmpty() && !fcmToken.equals(this.sharedPreferences.getString(MelneBex.PREF_FCM_TOKEN, ""))) {
            this.tokenRequest(new APIResponse(){
                @Override
                public void onSuccess(HashMap<String, Object> data) {
                    // If the token response lacked "token", this is null, and sendRequest then
                    // sends the request without an Authorization header.
                    registerDeviceRequest((String) data.get("token"), fcmToken, new APIResponse(){
                        @Override
                        public void onSuccess(HashMap<String, Object> data) {
                            sharedPreferences.edit().putString(MelneBex.PREF_FCM_TOKEN, fcmToken).apply();
                        }
                    });
                }
            });
        }
    }

    /**
     * Reports true when either the token or the status call fails. A successful reply without
     * isActive gives the callback null.
     */
    public void getClientStatus(Response.Listener<Boolean> statusCallback) {
        this.tokenRequest(new APIResponse(){
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                clientStatusRequest((String) data.get("token"), new APIResponse(){
                    @Override
                    public void onSuccess(HashMap<String, Object> data) {
                        statusCallback.onResponse((Boolean) data.get("isActive"));
                    }
                    @Override
                    public void onFailure(String msg) {
                        statusCallback.onResponse(true);
                    }
                });
            }
            @Override
            public void onFailure(String msg) {
                statusCallback.onResponse(true);
            }
        });
    }

    /**
     * The result is not used; failures only appear as logMessage events fired by sendRequest.
     */
    public void lodgeMiHelp(CrashData crashInfo) {
        this.tokenRequest(new APIResponse(){
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                lodgeMiHelpRequest(crashInfo, (String) data.get("token"), new APIResponse(){
                    @Override
                    public void onSuccess(HashMap<String, Object> data) {

                    }
                });
            }
        });
    }

    /**
     * The result is not used; failures only appear as logMessage events.
     */
    public void saveProviderDetails(HashMap<String, Object> providerDetails) {
        this.tokenRequest(new APIResponse(){
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                providerDetailsRequest((String) data.get("token"), providerDetails, new APIResponse(){
                    @Override
                    public void onSuccess(HashMap<String, Object> data) {

                    }
                });
            }
        });
    }

    // SENDS JSON OBJECT TO THE API TO REGISTER CRASH ALERT
    private static void lodgeMiHelpRequest(CrashData crashData, String token, APIResponse response) {
        try {
            // Gson turns the CrashData fields into JSON, and that text is reparsed into a
            // JSONObject so the extra fields below can be added.
            String crashDataString = new Gson().toJson(crashData, crashData.getClass());
            JSONObject requestBody = new JSONObject(crashDataString);
            requestBody.put("siteSequence", RemoteConfigService.getSiteSequence());
            requestBody.put("productId", RemoteConfigService.getProductId());
            // Always sends "MELNEBEX" here, whereas the other requests take sourceSystemId from
            // Remote Config.
            requestBody.put("sourceSystemId", "MelneBex".toUpperCase());
            ProviderPlugin.fireEvent("logMessage", "APIService.lodgeMiHelpRequest: collision data -> " + requestBody.toString(), false);
            // If building the body throws JSONException, no request is sent and the callback is
            // not invoked.
            sendRequest("/crash-detect/collision", requestBody, new String[] { "success" }, response, token, "lodgeMiHelpRequest");
        } catch(JSONException e) {}
    }

    // SENDS JSON OBJECT TO THE API TO REGISTER THE DEVICE WITH ITS FCM TOKEN
    private static void registerDeviceRequest(String token, String fcmToken, APIResponse response) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("clientId", MelneBex.getClientId());
            requestBody.put("sourceSystemId", RemoteConfigService.getSourceSystemId());
            requestBody.put("siteSequence", RemoteConfigService.getSiteSequence());
            requestBody.put("productId", RemoteConfigService.getProductId());
            requestBody.put("userUuid", fcmToken);
            // ANDROID_ID is per device, and on newer Android versions it is also per app signing
            // key and user.
            String installId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            requestBody.put("deviceUuid", installId);
            // Fixed at "GMS" for every device.
            requestBody.put("mServiceType", "GMS");
            requestBody.put("deviceModel", Build.MANUFACTURER + "-" + Build.MODEL);
            requestBody.put("platform", "android");
            requestBody.put("platformVer", Build.VERSION.RELEASE);
            requestBody.put("appVersion", AppUtil.getAppVersion(context));
            sendRequest("/clients/registerDevice", requestBody, new String[] { "success" }, response, token, "registerDeviceRequest");
        } catch(JSONException e) {}
    }

    private static void clientStatusRequest(String token, APIResponse response) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("clientId", MelneBex.getClientId());
            requestBody.put("sourceSystemId", RemoteConfigService.getSourceSystemId());
            requestBody.put("siteSequence", RemoteConfigService.getSiteSequence());
            requestBody.put("productId", RemoteConfigService.getProductId());
            sendRequest("/clients/get-client-status", requestBody, new String[] { "isActive" }, response, token, "clientStatusRequest");
        } catch(JSONException e) {}
    }

    /**
     * Passes a null token, so this request carries no Authorization header; the caller receives
     * only the "token" attribute.
     */
    private static void tokenRequest(APIResponse response) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("username", RemoteConfigService.getApiUsername());
            requestBody.put("password", RemoteConfigService.getApiPassword());
            sendRequest("/token", requestBody, new String[] { "token" }, response, null, "tokenRequest");
        } catch(JSONException e) {}
    }

    // SENDS PROVIDER DETAILS TO THE API TO SAVE THEM
    private static void providerDetailsRequest(String token, HashMap<String, Object> providerDetails, APIResponse response) {
        try {
            // Copies the map entries first; the three put calls below overwrite any keys of the
            // same name that the map supplied.
            JSONObject requestBody = new JSONObject(providerDetails);
            requestBody.put("sourceSystemId", RemoteConfigService.getSourceSystemId());
            requestBody.put("siteSequence", RemoteConfigService.getSiteSequence());
            requestBody.put("productId", RemoteConfigService.getProductId());
            sendRequest("/clients/save-provider-details", requestBody, new String[] { "success" }, response, token, "providerDetailsRequest");
        } catch(JSONException e) {}
    }

    // SEND REQUEST TO THE API
    private static void sendRequest(String endPoint, JSONObject requestBody, String[] returnAttributes, APIResponse apiResponse, String token, String methodName) {

        // Keeps only the listed attributes that the response has, so a missing one is absent from
        // the map and reads as null. With returnAttributes {"token"} and a response
        // {"token":"abc","expires":60}, onSuccess receives {token=abc}.
        Response.Listener<JSONObject> handleResponse = response -> {
            try {
                HashMap<String, Object> responseAttributes = new HashMap<>();
                for (String returnAttribute : returnAttributes) {
                    if (response.has(returnAttribute))
                        responseAttributes.put(returnAttribute, response.get(returnAttribute));
                }
                apiResponse.onSuccess(responseAttributes);
            } catch (JSONException e) {
                ProviderPlugin.fireEvent("logMessage","APIService ." + methodName + ": Could not decode response -> " + e.getMessage(),true);
                apiResponse.onFailure(e.getMessage());
            }
        };

        // error.getMessage() can be null, for example on a timeout, and that null is passed to
        // onFailure.
        Response.ErrorListener handleError = error -> {
            ProviderPlugin.fireEvent("logMessage","APIService ." + methodName + ": An error has occurred -> " + error.getMessage(),true);
            apiResponse.onFailure(error.getMessage());
        };

        // baseUrl is read when the request is built, so it reflects the last constructor call. An
        // empty base URL from Remote Config leaves only the endpoint path as the URL.
        addToRequestQueue(new JsonObjectRequest(Request.Method.POST, baseUrl + endPoint, requestBody, handleResponse, handleError) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Only calls after the token step carry the bearer header.
                if (token != null)
                    headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        });
    }


    /**
     * Needs the static context set by the constructor; the queue is built once and reused.
     */
    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    private static <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        // A 30 s timeout and no retry, so a failure is reported within 30 s and a slow POST is not
        // sent twice.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        getRequestQueue().add(req);
    }

}
