/*
 * Process-wide holder of one Volley RequestQueue and an Android Context. init must run before
 * getInstance returns anything but null; it creates the instance once and refreshes the stored
 * context on every call. Creating the instance sets HTTPS defaults and turns off redirect
 * following; requests are then submitted with addRequest and cancelled by tag. clear stops the
 * queue and drops the instance so a later init starts over.
 */
package eu.jalrefen.rest;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import eu.sytanor.utils.NoSSLv3SocketFactory;
import eu.jalrefen.server.UsedEnviroment;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class RestRequest {

    public static final String AUTHENTICATION_PARAM_ACCESS_TOKEN = "access_token";
    public static final String AUTHENTICATION_PARAM_REFRESH_TOKEN = "refresh_token";
    public static final String AUTHENTICATION_PARAM_TOKEN_TYPE = "token_type";

    public static final String AUTHENTICATION_ERROR_INVALID_REFRESH_TOKEN = "invalid_refresh_token";
    public static final String AUTHENTICATION_ERROR_REQUEST_INVALID = "invalid_request";
    public static final String AUTHENTICATION_ERROR_TOKEN_EXPIRED = "token_expired";
    public static final String AUTHENTICATION_ERROR_TOKEN_INVALID = "invalid_token";
    public static final String HEADER_AUTHORIZATION = "Authorization";

    private static RestRequest restRequest = null;
    private RequestQueue mQueue;
    private Context mContext = null;
    private static NoSSLv3SocketFactory mNoSSLv3SocketFactory = null;


    private RestRequest(Context context) {
        mContext = context;
        // Both calls change static URL connection defaults, so they affect every connection the
        // process opens afterwards, not only this queue's.
        checkAndDisableSSL();
        HttpsURLConnection.setFollowRedirects(false);
        mQueue = Volley.newRequestQueue(context,null);
    }

    public static void checkAndDisableSSL() {
        // Runs only for an https prefix, and then only on API levels below 21 or outside the prod
        // environment.
        if (UsedEnviroment.protocolPrefix.equals("https://")) {
            if (Build.VERSION.SDK_INT < 21 || UsedEnviroment.useEnviroment != UsedEnviroment.Enviroment.prod) {
                disableSSLCertificateChecking();
            }
        }
    }

    public static RestRequest getInstance() {
        synchronized (RestRequest.class) {
            return restRequest;
        }
    }

    public static void init(Context c) {
        // Double-checked creation; the context from the first call is the one the queue is built
        // with, while later calls only replace the stored context.
        if (restRequest == null) {
            synchronized (RestRequest.class) {
                if (restRequest == null) {
                    restRequest = new RestRequest(c);
                }
            }
        }
        restRequest.setContext(c);
    }

    private static void disableSSLCertificateChecking() {
        try {

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            if (mNoSSLv3SocketFactory == null) {
                mNoSSLv3SocketFactory = new NoSSLv3SocketFactory(sc.getSocketFactory());
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(mNoSSLv3SocketFactory);

        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return this.mContext;
    }

    public synchronized void setContext(Context context) {

        if (mContext != context) {
            this.mContext = context;
        }
    }

    public RequestQueue getQueue() {
        return this.mQueue;
    }

    public void clear() {
        this.mQueue.getCache().clear();
        this.mQueue.stop();
        // Afterwards getInstance returns null until init runs again, and methods on this old
        // object that use the queue throw a NullPointerException.
        this.mQueue = null;
        this.mContext = null;
        restRequest = null;
    }

    public <T> void addRequest(Request<T> mRequest) {
        this.mQueue.add(mRequest);
    }

    public void cancelRequestsByTag(String tag) {
        if (tag != null) {
            this.mQueue.cancelAll(tag);
            // Clears the whole response cache, not only entries of the cancelled tag; a null tag
            // does nothing.
            this.mQueue.getCache().clear();
        }
    }
}
