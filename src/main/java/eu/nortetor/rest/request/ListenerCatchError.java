package eu.nortetor.rest.request;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.dorrario.controls.TransDialog;
import eu.nortetor.R;

public class ListenerCatchError implements Response.ErrorListener {
	
	Context context;
	
	public ListenerCatchError(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only network and timeout errors show the unable-to-connect dialog. All other Volley
		// errors are ignored here.
		if (error instanceof NetworkError || error instanceof TimeoutError) {
		
			TransDialog dlg = new TransDialog(context, R.string.errorMsg, R.string.loginUnableToConnect);
			dlg.Show();
		
		}
	}
}
