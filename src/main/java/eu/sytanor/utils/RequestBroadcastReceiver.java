/*
 * Broadcast receiver that hands each received intent's extras to a callback given at construction.
 * The string constants name the broadcast action and the extra keys. The type values exist both as
 * int constants and as the Type enum.
 */
package eu.sytanor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RequestBroadcastReceiver extends BroadcastReceiver {

    public static final String BROADCAST_FILTER = "eu.sytanor.utils.RequestBroadcastReceiver";
    public static final String BROADCAST_PARAM_TYPE = "type";
    public static final String BROADCAST_PARAM_TOKEN = "token";
    public static final String BROADCAST_PARAM_USER = "user";

    public static final int INVALID_REQUEAST_TYPE = 1;
    public static final int INVALID_REFRESH_TOKEN_TYPE = 2;

    public RequestBroadcastReceiver(IOnRequestBroadcastReceive callback) {
        mCallback = callback;
    }

    IOnRequestBroadcastReceive mCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a callback the broadcast is ignored. getExtras returns null for an intent that
        // has no extras, so the callback must accept a null Bundle.
        if (mCallback != null) {
            mCallback.onReceive(intent.getExtras());
        }
    }

    public interface IOnRequestBroadcastReceive {
        void onReceive(Bundle result);
    }
    public enum Type {
        INVALID_REQUEAST_TYPE,
        INVALID_REFRESH_TOKEN_TYPE
    }
}
