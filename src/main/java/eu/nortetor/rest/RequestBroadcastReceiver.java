/*
 * Broadcast receiver that hands the extras of each received intent to the callback given at
 * construction. The constants name the filter action, two extra keys and two type codes for
 * invalid requests and refresh tokens.
 */
package eu.nortetor.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RequestBroadcastReceiver extends BroadcastReceiver {
	public static final String BROADCAST_FILTER = "eu.jalrefen.RequestBroadcastReceiver";
	public static final String BROADCAST_PARAM_TYPE = "type";
	public static final String BROADCAST_PARAM_USER = "idUser";	
	public static final int INVALID_REQUEAST_TYPE = 1;
	public static final int INVALID_REFRESH_TOKEN_TYPE = 2;
	IOnRequestBroadcastReceive mCallback;
	
	public RequestBroadcastReceiver(IOnRequestBroadcastReceive callback) {
		mCallback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// With no callback, incoming broadcasts are dropped silently.
		if (mCallback != null)
			mCallback.onReceive(intent.getExtras());
	}
	
	public interface IOnRequestBroadcastReceive {
		void onReceive(Bundle b);
	}
}
