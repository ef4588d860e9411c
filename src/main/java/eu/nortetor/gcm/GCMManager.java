package eu.nortetor.gcm;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.NorteTorApplication;
import eu.nortetor.rest.AuthenticationError;
import eu.nortetor.rest.RequestHeadersAuthData;
import eu.nortetor.rest.request.GCMServerRequest;
import eu.nortetor.server.Constants;

import java.io.IOException;

/**
 * Keeps the GCM registration ID, the app version it was saved under, and whether the server has
 * received it, all in a private SharedPreferences file named after this class.
 */
public class GCMManager {

private static final String APP_VERSION = "appVersion";
public static final String REG_ID = "regId";
public static final String SERVER_INFORMED_ID = "servInf";

GoogleCloudMessaging gcm;
AsyncTask<Void, Void, String> shareRegidTask;


Context mContext;
public String regId;


/**
 * singleton implementation
 */
public static GCMManager getInstance(Context context)
{
    // Each call replaces the stored context, so later preference reads and requests use the
    // context of the most recent caller.
    SingletonHolder.instance.mContext = context;
    return SingletonHolder.instance;
}

/**
 * The holder defers creating the instance until first use, and class initialisation makes that
 * creation happen once across threads.
 */
private static class SingletonHolder {
    private static final GCMManager instance = new GCMManager();
}



/**
 * Get registration ID. If not present, registration is started in the
 * background and an empty string is returned.
 *
 * @return registration ID
 */

public String register( ) {
    gcm = GoogleCloudMessaging.getInstance(mContext);
    String currentId = getRegistrationId();
    regId = currentId;

    // An empty result covers both "nothing stored" and "stored under another app version". In
    // either case a fresh registration starts, and this call returns the empty string before it
    // finishes.
    if (TextUtils.isEmpty(currentId))
    {
        registerInBackground();
    }
    else
    {
        // getBoolean's result is autoboxed to the cached Boolean.FALSE, so this identity check
        // matches whenever the flag is false or was never written. A stored ID that the server has
        // not confirmed is sent again.
        if(getServerInformed() == Boolean.FALSE)
        {
            Log.d("Td2_gcm", "Re-inform server. RegId: "+regId);
            informTransServer();
        }
        Log.d("Td2_gcm", "RegId already available. RegId: "+regId);
    }

    return currentId;
}




    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground()
    {


        // gcm.register does network work, so it runs off the main thread; onPostExecute then runs
        // back on the main thread.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                try
                {
                    if (gcm == null)
                    {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    // Cleared first so that if register throws, regId stays null and onPostExecute
                    // does not inform the server.
                    regId = null;
                    regId = gcm.register("YOUR_GCM_SENDER_ID");

                    Log.d("Td2_gcm", "registerInBackground - regId: "+regId);
                    msg = "Device registered, registration ID=" + regId;

                    storeRegistrationId(regId);


                }
                catch (IOException ex)
                {
                    // SERVICE_NOT_AVAILABLE failures are only logged locally; every other
                    // IOException is also reported to Crashlytics.
                    if(!ex.getMessage().contains("SERVICE_NOT_AVAILABLE")){
                        Crashlytics.logException(ex);
                    }

                    msg = "Error :" + ex.getMessage();
                    Log.d("Td2_gcm", "Error: " + msg);
                }

                Log.d("Td2_gcm", "AsyncTask completed: " + msg);
                return msg;
            }



            @Override
            protected void onPostExecute(String msg)
            {
                Log.d("Td2_gcm", "Registered with GCM Server."+msg);


                if(regId != null) {

                    informTransServer();
                }


            }
        }.execute(null, null, null);


    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId
     *            registration ID
     */
    public void storeRegistrationId(String regId) {

        // A null or empty ID is never written, so any stored ID is non-empty.
        if(regId == null || TextUtils.isEmpty(regId)) return;


        final SharedPreferences prefs = mContext.getSharedPreferences(GCMManager.class.getSimpleName(),
                Context.MODE_PRIVATE);

        int appVersion = NorteTorApplication.getAppVersion(mContext);
        Log.i("Td2_gcm", "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, regId);
        // The version is saved with the ID so that getRegistrationId can discard the ID after an
        // app update.
        editor.putInt(APP_VERSION, appVersion);
        // A newly stored ID has not been sent to the server yet.
        editor.putBoolean(SERVER_INFORMED_ID, false);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = mContext.getSharedPreferences(GCMManager.class.getSimpleName(),
                Context.MODE_PRIVATE);

        String registrationId = prefs.getString(REG_ID, "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i("Td2_gcm", "RegistrationId not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = NorteTorApplication.getAppVersion(mContext);

        // A missing version reads as Integer.MIN_VALUE, which no Android version code equals, so
        // an ID without a stored version is treated as stale.
        if (registeredVersion != currentVersion) {
            Log.i("Td2_gcm", "App version changed.");
            return "";
        }
        return registrationId;
    }



    /**
     * Stores whether the server has been informed about the registration ID.
     *
     * @param informed
     *            true if the server received the registration ID
     */
    public void setServerInformed(boolean informed) {
        final SharedPreferences prefs = mContext.getSharedPreferences(GCMManager.class.getSimpleName(),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SERVER_INFORMED_ID, informed);
        editor.commit();
    }


    /**
     * The flag reads as false when absent, so a fresh install or cleared preferences cause a
     * re-send once an ID exists.
     */
    private Boolean getServerInformed() {
        final SharedPreferences prefs = mContext.getSharedPreferences(GCMManager.class.getSimpleName(),
                Context.MODE_PRIVATE);

        return prefs.getBoolean(SERVER_INFORMED_ID, false);
    }


    private void informTransServer()
    {
        // Without a signed-in user nothing is sent and the flag stays false, so a later register()
        // call with a stored ID retries.
        if(Constants.getInstance().getCurrnetUser() == null) {

            Log.d("Td2_gcm", "Send RegId NO CURRENT USER");
            return;
        }
        if(regId == null || TextUtils.isEmpty(regId)) {

            Log.d("Td2_gcm", "regId is EMPTY");
            return;
        }


        TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onResponse(ResponseObject<String> response) {

                int rsult_code = response.getCode();


                switch (rsult_code) {
                    // Only result code 1 marks the server as informed. Any other code, or an error
                    // response, leaves the flag unchanged so a later register() tries again.
                    case ResponseCodes.RESULT_SUCCESS:

                        //save information that server is informed
                        setServerInformed(true);
                        Log.d("Td2_gcm", "Send RegId RESULT_SUCCESS");
                        break;
                    default:
                        String msg = "Error in send regId, code:" + String.valueOf(response.getCode())+" msg:"+response.getMessage();
                        Crashlytics.log(msg);
                        Log.d("Td2_gcm", msg);
                        break;
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                String msg = "Error in send regId, msg:"+error.getMessage()+" cause:"+error.getCause();
                Crashlytics.log(msg);
                Log.d("Td2_gcm", msg);
            }

            @Override
            public void onFinish(FinishResponse response) {

            }
        };

        //send msg to server
        AuthData authdata = new AuthData(mContext);
        RequestBuilder.DefaultRequestBuilder<String> builder = new GCMServerRequest().sendGCMRegIdRequest(regId, listener);
        // The request carries the account's auth headers, and authentication failures are handled
        // asynchronously through the AccountManager.
        builder.setRequestHeaders(new RequestHeadersAuthData(authdata));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorAsync(AccountManager.get(mContext)));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

}
