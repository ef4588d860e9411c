/*
 * A screen for running ServerRequestTests with a login and password entered by the user.
 * onCreateView fills both fields with default credentials and keeps the layout that receives the
 * log output. Each click takes any non-empty field values, builds a new ServerRequestTests from
 * them and starts all of its requests.
 */
package eu.nortetor.laboratory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransEditText;
import eu.nortetor.R;
import eu.nortetor.library.TransFragment;

public class ServerRequestTestFragment extends TransFragment implements View.OnClickListener {
    
	TransAcceptButton btSendrequests;
	TransEditText tedLogin;
	TransEditText tedPassword;
	
	/**
	 * These values are shown in the edit fields. onClick replaces each one only when its field is
	 * non-empty, so clearing a field keeps the last value used.
	 */
	private String USER_REQUESTS_TRANS_ID = "000000-0";
	private String USER_REQUESTS_PASSWORD = "PASSWORD_PLACEHOLDER";
	
	private ServerRequestTests serverRequestTests = null;
	private LinearLayout llLogsView;

	public ServerRequestTestFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_server_reqest_tests, container, false);
		super.setTitle("DriveTeam Server Requests test");
		
		btSendrequests = (TransAcceptButton) rootView.findViewById(R.id.btSendrequests);
		btSendrequests.setOnClickListener(this);
		tedLogin = (TransEditText) rootView.findViewById(R.id.tedLogin);
		tedPassword = (TransEditText)rootView.findViewById(R.id.tedPassword);
		tedLogin.setText(USER_REQUESTS_TRANS_ID);
		tedPassword.setText(USER_REQUESTS_PASSWORD);
		
		llLogsView = (LinearLayout)rootView.findViewById(R.id.llLogs);
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		
		if(!tedLogin.getText().toString().equals("")){
			USER_REQUESTS_TRANS_ID = tedLogin.getText().toString();
		}
		if(!tedPassword.getText().toString().equals("")){
			USER_REQUESTS_PASSWORD = tedPassword.getText().toString();
		}
		// A new ServerRequestTests is created on every click, before the id check, and it writes
		// its output into llLogsView.
		serverRequestTests = new ServerRequestTests(getActivity(), USER_REQUESTS_TRANS_ID, USER_REQUESTS_PASSWORD, llLogsView);

		super.onClick(v);
		
		switch(v.getId()){
			case R.id.btSendrequests:
				serverRequestTests.StartAllRequests();
			break;
		}
	}

}
