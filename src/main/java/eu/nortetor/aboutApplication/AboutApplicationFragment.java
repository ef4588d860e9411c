/*
 * Shows the about-application screen: the app name with its version and build label, plus links to
 * call support, rate the app in the store, open the FAQ and rules pages, replay the tutorial and
 * open the feedback message center. onCreate reads the version and a string resource. onCreateView
 * inflates the layout and wires six TextViews to this fragment. onClick dispatches on the view id,
 * then passes the click on to the superclass.
 */
package eu.nortetor.aboutApplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import eu.dorrario.feedback.TransApptentive;
import eu.dorrario.welcome_screen.WelcomePageContent;
import eu.dorrario.welcome_screen.WelcomeScreen;
import eu.jalrefen.server.UsedEnviroment;
import eu.nortetor.R;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransUtility;
import eu.nortetor.server.Constants;

public class AboutApplicationFragment extends TransFragment implements
		OnClickListener {

	// View:
	TextView tvCallToUs, tvAppVersion, tvRate, tvFAQ, tvAppTutorial,
			tvAboutAppSendFeedback, tvRules;
	String mAppVersion, mAboutAppOpinionMsgTitle;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// May be null; onCreateView checks for that when it builds the label.
		mAppVersion = TransUtility.getAppVersion(getActivity());
		mAboutAppOpinionMsgTitle = getString(R.string.aboutAppOpinionMsgTitle);

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is an inherited field, and this method returns it.
		rootView = inflater.inflate(R.layout.fragment_about_app, container, false);

		tvCallToUs = (TextView) rootView.findViewById(R.id.tvAboutAppCallUs);
		tvCallToUs.setOnClickListener(this);
		tvRate = (TextView) rootView.findViewById(R.id.tvAboutAppRateApplication);
		tvRate.setOnClickListener(this);
		tvFAQ = (TextView) rootView.findViewById(R.id.tvAboutAppFAQ);
		tvFAQ.setOnClickListener(this);
		tvRules = (TextView) rootView.findViewById(R.id.tvAboutAppRules);
		tvRules.setOnClickListener(this);
		tvAppTutorial = (TextView) rootView.findViewById(R.id.tvAboutAppTutorial);
		tvAppTutorial.setOnClickListener(this);
		tvAppVersion = (TextView) rootView.findViewById(R.id.tvAboutAppVersion);
		tvAboutAppSendFeedback = (TextView) rootView.findViewById(R.id.tvAboutAppSendFeedback);
		tvAboutAppSendFeedback.setOnClickListener(this);
		String appName = getActivity().getResources().getString(R.string.app_name);
		// Only dev and rc get a suffix, judged by the static selection, so scrum8 and every other
		// value show the plain label. With app name "App" and version "1.2", rc gives "App v1.2
		// RC". A null version gives "AppRC", with no space.
		if (UsedEnviroment.useEnviroment == UsedEnviroment.Enviroment.dev){
			tvAppVersion.setText(appName + (mAppVersion == null ? "DEV" : " v" + mAppVersion + " DEV"));
		}else if (UsedEnviroment.useEnviroment == UsedEnviroment.Enviroment.rc){
			tvAppVersion.setText(appName + (mAppVersion == null ? "RC" : " v" + mAppVersion + " RC"));
		}else{
			tvAppVersion.setText(appName + (mAppVersion == null ? "" : " v" + mAppVersion));
			
		}
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(R.string.aboutAppHeaderTitle);
	}

	@Override
	public void onClick(View v) {
		// Each case that starts another app catches ActivityNotFoundException, thrown when no
		// installed app handles the intent, and shows a short toast instead.
		switch (v.getId()) {
		case R.id.tvAboutAppCallUs:
			String phoneNumber = getString(R.string.aboutAppPhoneNumber);
			try {
				TransUtility.callAction(phoneNumber, getActivity());
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), R.string.deviceNoFuncionality,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tvAboutAppRateApplication:
			final String appPackageName = getActivity()
					.getPackageName();
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appPackageName));
				// The store activity is not kept in history, is cleared on a task reset and may
				// start as a separate task.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(marketIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), R.string.deviceNoFuncionality,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tvAboutAppFAQ:
			String pageFAQ = getString(R.string.aboutAppFAQUrl);
			try {
				Intent FAQIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(pageFAQ));
				// setFlags replaces any existing flags with NEW_TASK, so the page opens in a new
				// task.
				FAQIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(FAQIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), R.string.deviceNoFuncionality,
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.tvAboutAppTutorial:
			// Replays four tutorial layouts in order through WelcomeScreen. No intent is started
			// here, so this case has no ActivityNotFoundException handling.
			WelcomePageContent[] welcomeScreenContent = new WelcomePageContent[] {
					new WelcomePageContent(R.layout.tutorial_screen1),
					new WelcomePageContent(R.layout.tutorial_screen2),
					new WelcomePageContent(R.layout.tutorial_screen3),
					new WelcomePageContent(R.layout.tutorial_screen4),
			};
			WelcomeScreen.show(welcomeScreenContent, getActivity().getSupportFragmentManager());
			break;
			
		case R.id.tvAboutAppSendFeedback:
			TransUser transUser = null;
			// If there is no current user, or the user has no TransUser, the message center opens
			// with an empty email, name and id.
			if ( Constants.getInstance().getCurrnetUser() != null)
				transUser = Constants.getInstance().getCurrnetUser().getTransUser();
			if (transUser != null)
				TransApptentive.showMessageCenter(getActivity(), transUser.getEmail(),
						transUser.getFullName(), transUser.getTransId());
			else
				TransApptentive.showMessageCenter(getActivity(), "", "", "");
			break;
			
		case R.id.tvAboutAppRules:
			String pageRules = getString(R.string.aboutAppRegulationsUrl);
			try {
				Intent rulesIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(pageRules));
				rulesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(rulesIntent);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), R.string.deviceNoFuncionality,
						Toast.LENGTH_SHORT).show();
			}
			break;	
			
		default:
			break;
		}
		// Runs after the switch, so the superclass sees every click, including those handled
		// above.
		super.onClick(v);
	}

}
