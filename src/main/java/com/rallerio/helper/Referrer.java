/*
 * Captures the Play Store install referrer when the INSTALL_REFERRER broadcast arrives, forwards
 * the raw string to a Unity object, and stores selected UTM parameters in a private
 * SharedPreferences file. onReceive connects an InstallReferrerClient; on an OK response it reads
 * the referrer, sends it through OnReceiveSendMessage, parses it with Parse (which runs each value
 * through Decoder), and writes the result with SaveData. GetUtmSourceInfo and GetJson later read
 * the same file back, and ClearData empties it. The Unity target names are static, so
 * SetCallbackObject and SetCallbackMethodSuccess only affect messages sent after they are called.
 */
package com.rallerio.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Referrer extends BroadcastReceiver {
    private static final String TAG = "Referrer";
    private static final String PREFS_FILE_NAME = "ReferralParamsFile";
    /**
     * Only these five keys are written by SaveData, and GetUtmSourceInfo reads them back by index,
     * so the order matters: index 0 feeds setUtmSource and index 4 feeds setUtmCampaign.
     */
    public static final String[] EXPECTED_PARAMETERS = {
            "utm_source",
            "utm_medium",
            "utm_term",
            "utm_content",
            "utm_campaign"};
    /**
     * Static and mutable, so every instance shares one target; it defaults to "Referrer" and
     * "OnReceive" until the setters replace it.
     */
    private static String CALLBACK_OBJECT = "Referrer";
    private static String CALLBACK_METHOD_SUCCESS = "OnReceive";
    /**
     * Assigned in onReceive and read from the listener callback to fetch the referrer and then end
     * the connection.
     */
    private InstallReferrerClient mReferrerClient;

    public static String Validate() {
        Log.d(TAG, "Hi! I'm Referrer!");
        return "Hi! I'm Referrer!";
    }

    public static void SetCallbackObject(String name) {
        CALLBACK_OBJECT = name;
    }

    public static void SetCallbackMethodSuccess(String name) {
        CALLBACK_METHOD_SUCCESS = name;
    }

    public static void OnReceiveSendMessage(String message) {
        // The message goes to the Unity object and method named by the two static fields current
        // at the moment of the call.
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, message);
        Log.i(TAG, message);
    }


    /**
     * Returns null for null or empty input, or when it cannot be decoded (e.g. a malformed '%').
     * Otherwise it returns a map, which may be partial if a pair throws midway.
     */
    private static Map<String, String> Parse(String query) {
        if (TextUtils.isEmpty(query)) {
            Log.e(TAG, "NULL or EMPTY");
            return null;
        }

        try {
            // The whole query is decoded once before splitting, so an encoded separator becomes a
            // real one: "utm_source%3Dgoogle%26utm_medium%3Dcpc" turns into
            // "utm_source=google&utm_medium=cpc" and yields two pairs.
            query = URLDecoder.decode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
            return null;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return null;
        }

        Map<String, String> params = new HashMap<>();

        try {
            String[] keyValuePairs = query.split("&");
            for (String keyValuePair : keyValuePairs) {
                String[] pairArray = keyValuePair.split("=");
                // A bare key maps to "AndroidApp"; because split drops trailing empty strings,
                // "utm_term=" also gives length 1 and the same value, while "a=b=c" gives length 3
                // and is skipped.
                if (pairArray.length == 1) {
                    params.put(pairArray[0], "AndroidApp");
                } else if (pairArray.length == 2) {
                    // The value is decoded a second time; Decoder hands back its input unchanged
                    // if that decoding fails.
                    params.put(pairArray[0], Decoder(pairArray[1]));
                }
            }
        } catch (Exception ex) {
            // Pairs stored before the exception stay in the map, which is still returned.
            Log.e(TAG, ex.getMessage());
        }

        return params;
    }

    public static void SaveData(Context context, Map<String, String> params) {
        try {
            if (params != null) {
                SharedPreferences.Editor prefsEditor =
                        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
                                .edit();
                // Only expected keys are written, and the editor is not cleared first, so a key
                // missing from this referrer keeps any value saved earlier.
                for (String parameter : EXPECTED_PARAMETERS) {
                    String value = params.get(parameter);
                    System.out.println("value:::::::::;" + value);
                    if (value != null) {
                        prefsEditor.putString(parameter, value);
                    }
                }
                // commit writes synchronously on the calling thread, here the referrer callback.
                prefsEditor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static UtmSourceInfo GetUtmSourceInfo(Context context) {
        try {
            UtmSourceInfo utmSourceInfo = new UtmSourceInfo();
            SharedPreferences prefs =
                    context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
            // Missing keys default to an empty string, so a returned object holds no nulls from
            // preferences; null is returned only when an exception is caught.
            utmSourceInfo.setUtmSource(prefs.getString(EXPECTED_PARAMETERS[0], ""));
            utmSourceInfo.setUtmMedium(prefs.getString(EXPECTED_PARAMETERS[1], ""));
            utmSourceInfo.setUtmTerm(prefs.getString(EXPECTED_PARAMETERS[2], ""));
            utmSourceInfo.setUtmContent(prefs.getString(EXPECTED_PARAMETERS[3], ""));
            utmSourceInfo.setUtmCampaign(prefs.getString(EXPECTED_PARAMETERS[4], ""));
            return utmSourceInfo;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return null;
        }
    }

    /**
     * Decodes percent escapes as UTF-8 and turns '+' into a space, for example "spring+sale%21"
     * becomes "spring sale!"; on failure the original input is returned.
     */
    public static String Decoder(String input) {
        try {
            input = URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Decoder", "Unsupported Encoding Exception: " + input);
        } catch (IllegalArgumentException e) {
            Log.e("Decoder", "Illegal Argument Exception: " + input);
        }
        return input;
    }

    public static void ClearData(Context context) {
        try {

            SharedPreferences.Editor prefsEditor =
                    context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
            // Removes every entry in the referral file, including all keys SaveData wrote.
            prefsEditor.clear();
            prefsEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null only when GetUtmSourceInfo failed; otherwise the JSON comes from
     * UtmSourceInfo.toJson.
     */
    public static String GetJson(Context context) {
        UtmSourceInfo utmSourceInfo = GetUtmSourceInfo(context);
        if (utmSourceInfo != null) {
            String json = utmSourceInfo.toJson();
            Log.i(TAG, json);
            return json;
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "onReceive: intent NULL");
            return;
        }

        // Any other action is logged and ignored, so nothing is read or stored for it.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Log.e(TAG, "onReceive: NOT equals INSTALL_REFERRER");
            return;
        }

        try {
            // The referrer is not taken from the intent's extras; it is fetched from the referrer
            // client once the connection is set up.
            mReferrerClient = InstallReferrerClient.newBuilder(context).build();

            if (mReferrerClient != null) {
                // startConnection is asynchronous, so the listener runs after onReceive has
                // returned, using the captured context.
                mReferrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established
                                Log.d(TAG, "Connection established");
                                ReferrerDetails response;
                                try {
                                    response = mReferrerClient.getInstallReferrer();
                                    String referrerData = response.getInstallReferrer();

                                    if (referrerData != null) {
                                        Log.d(TAG, " onReceive: referrerData: " + referrerData);
                                        // The raw referrer reaches Unity before parsing, so Unity
                                        // receives it even when Parse returns null and nothing is
                                        // saved.
                                        OnReceiveSendMessage(referrerData);

                                        Map<String, String> referralParams = Parse(referrerData);
                                        if (referralParams != null) {
                                            SaveData(context, referralParams);
                                        } else {
                                            Log.e(TAG, "onReceive: referralParams NULL");
                                        }

                                    } else {
                                        Log.e(TAG, "onReceive: referrerData NULL");
                                    }

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // The referrer has been read, so the service binding is released.
                                mReferrerClient.endConnection();

                                break;

                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                //API not available on the current Play Store app.
                                Log.e(TAG, "onReceive: API not available on the current Play Store app");
                                break;

                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                //Connection couldn't be established.
                                Log.e(TAG, "onReceive: Connection couldn't be established");
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {

                    }
                });
            } else {
                Log.e(TAG, "onReceive: mReferrerClient NULL");
            }
        } catch (Exception e) {
            Log.e(TAG, "onReceive: " + e.getMessage());
        }
    }
}
