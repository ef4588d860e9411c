/*
 * Drives the settings screen: it shows the last sync and last SMS send times, starts a sync
 * broadcast, toggles whether sending by SMS is allowed and triggers sending the location.
 * onCreateView binds the views and decides whether the communication section is shown.
 * onActivityCreated then fills the times and checkbox from the "Td2" preferences, which onClick
 * and sendSMSLoaction write back to. onResume and network-change events enable or disable the sync
 * button. cbAllowToSendSMS stays null whenever the communication section is hidden, so code that
 * runs regardless of the section checks it first.
 */
package eu.nortetor.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.dorrario.library.TransUtility;
import eu.nortetor.R;
import eu.nortetor.eventbus.EventNetworkStateChanged;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.server.Constants;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment with application settings.
 */
public class SettingsFragment extends TransFragment implements View.OnClickListener {

    //region Private fields
    private static final String DATE_FORMAT = "dd.MM.yyyy, HH:mm";
    private Button btSyncNow;
    private TextView tvSyncTime;
    private TextView tvSyncTimeLabel;
    private TextView tvSettingsSmsSendTime;


    private CheckBox cbAllowToSendSMS;
    /**
     * Elapsed-realtime milliseconds of the last accepted location send. It starts at 0, so the
     * first click passes once the device has been up for more than 5 seconds.
     */
    private float mLastClickTime;
    //endregion

    //region Public methods
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        btSyncNow = (Button) rootView.findViewById(R.id.bt_settings_sync_now);
        btSyncNow.setOnClickListener(this);
        tvSyncTime = (TextView) rootView.findViewById(R.id.tv_settings_synch_time);
        tvSyncTimeLabel = (TextView) rootView.findViewById(R.id.tv_settings_synch_time_label);

        tvSettingsSmsSendTime = (TextView) rootView.findViewById(R.id.tv_settings_sms_send_time);

        boolean showCommunicationLayout = false;
        if (TransUtility.isSMSSupport()) {
            // The null check short-circuits before getTransUser, so a missing user hides the
            // section instead of throwing.
            showCommunicationLayout = Constants.getInstance().getCurrnetUser() != null
                    && Constants.isSMSFutureON(Constants.getInstance().getCurrnetUser().getTransUser());
            if (showCommunicationLayout) {
                // region communication - section
                TextView tvAllowToSendSMS = (TextView) rootView.findViewById(R.id.tv_settings_communication_allow_to_send_sms);
                tvAllowToSendSMS.setOnClickListener(this);
                // This is the only assignment of cbAllowToSendSMS, which is why later reads guard
                // against null.
                cbAllowToSendSMS = (CheckBox) rootView.findViewById(R.id.cb_settings_communication_allow_to_send_sms);
                cbAllowToSendSMS.setOnClickListener(this);

                Button btSendMylocalization = (Button) rootView.findViewById(R.id.bt_settings_sendmylocalization);
                btSendMylocalization.setOnClickListener(this);
                // endregion
            }
        }

        // Reached both when the platform lacks SMS support and when the feature is off for the
        // user or there is no user.
        if (!showCommunicationLayout) {
            // region communication - section
            rootView.findViewById(R.id.tv_settings_communication).setVisibility(View.GONE);
            rootView.findViewById(R.id.tab_settings_communication).setVisibility(View.GONE);
            rootView.findViewById(R.id.bt_settings_sendmylocalization).setVisibility(View.GONE);
            // endregion
        }

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        super.setTitle(R.string.settingsTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SharedPreferences prefs = getActivity().getSharedPreferences("Td2", Context.MODE_PRIVATE);

        // region Load and visualize times
        long synchTimeInMiliseconds = prefs.getLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateOrders(), 0l);
        // A stored 0 (the default) means there has been no sync yet, so both the label and the
        // value are hidden.
        if (synchTimeInMiliseconds > 0) {
            // The stored sync value is treated as seconds and scaled to milliseconds, e.g.
            // 1500000000 becomes 1500000000000 ms for Date.
            final Date date = new Date(1000L * synchTimeInMiliseconds);
            tvSyncTime.setText(TransUtility.convertDateToString(date, DATE_FORMAT));
            tvSyncTime.setVisibility(View.VISIBLE);
            tvSyncTimeLabel.setVisibility(View.VISIBLE);
        } else {
            tvSyncTime.setVisibility(View.GONE);
            tvSyncTimeLabel.setVisibility(View.GONE);
        }


        long smsSendTimeInMiliseconds = prefs.getLong(Constants.getSharedPreferencesOptionsLastSMSSendTime(), 0l);
        // The SMS time is written in milliseconds via Date.getTime, so it is used unscaled; when
        // absent, only the text is cleared and visibility is left as laid out.
        if (smsSendTimeInMiliseconds > 0) {
            final Date date = new Date(smsSendTimeInMiliseconds);
            tvSettingsSmsSendTime.setText(TransUtility.convertDateToString(date, DATE_FORMAT));
            tvSettingsSmsSendTime.setVisibility(View.VISIBLE);
        } else {
            tvSettingsSmsSendTime.setText("");
        }


        if(cbAllowToSendSMS != null) {
            cbAllowToSendSMS.setChecked(prefs.getBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS(), false));
        }
        // endregion
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        SharedPreferences prefs = getActivity().getSharedPreferences("Td2", Context.MODE_PRIVATE);
        // Label and checkbox cases are reachable only when onCreateView registered them, i.e. when
        // the communication section is shown.
        switch (v.getId()) {
            case (R.id.bt_settings_sync_now):
                Constants.getIntentBuilder(getActivity()).setAction("eu.nortetor.synch.SynchReceiver").sendBroadcast();
                // The time shown is the click time of the broadcast, not a confirmed sync
                // completion.
                tvSyncTime.setText(TransUtility.convertDateToString(new Date(), DATE_FORMAT));
                tvSyncTime.setVisibility(View.VISIBLE);
                tvSyncTimeLabel.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_settings_communication_allow_to_send_sms:
                // Tapping the label flips the checkbox first, so the isChecked read on the next
                // line stores the new state.
                cbAllowToSendSMS.setChecked(!cbAllowToSendSMS.isChecked());
                prefs.edit().putBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS(), cbAllowToSendSMS.isChecked()).apply();
                prefs.edit().putBoolean(Constants.getSharedPreferencesOptionsAskAboutSMS(), false).apply(); //  allways not show dialog if user is changing settings
                break;
            case R.id.cb_settings_communication_allow_to_send_sms:
                // The checkbox has already toggled itself before its click fires, so only the
                // current state is persisted.
                prefs.edit().putBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS(), cbAllowToSendSMS.isChecked()).apply();
                prefs.edit().putBoolean(Constants.getSharedPreferencesOptionsAskAboutSMS(), false).apply(); //  allways not show dialog if user is changing settings
                break;
            case R.id.bt_settings_sendmylocalization:
                sendSMSLoaction();
                break;
        }
    }

    private void sendSMSLoaction() {
        // ignore repeated clicks within 5 seconds
        if (SystemClock.elapsedRealtime() - mLastClickTime > 5000.0F) {
            mLastClickTime = SystemClock.elapsedRealtime();

            // Opens TransMainActivity with a fireAction extra of 1; the send time is then stored
            // under the same key onActivityCreated reads.
            Intent mainIntent = new Intent(getActivity().getBaseContext(), TransMainActivity.class);
            mainIntent.putExtra("fireAction", 1);
            startActivity(mainIntent);

            Date sMSSendDate = new Date();
            tvSettingsSmsSendTime.setText(TransUtility.convertDateToString(sMSSendDate, DATE_FORMAT));

            SharedPreferences prefs = getActivity().getSharedPreferences("Td2", Context.MODE_PRIVATE);
            prefs.edit().putLong(Constants.getSharedPreferencesOptionsLastSMSSendTime(), sMSSendDate.getTime()).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity is checked on every resume so the button matches the current state, not
        // only the last event.
        boolean netowrkConnected = TransUtility.isConnectedToInternet(getActivity());
        enableDisableSyncButton(netowrkConnected);
    }

    /**
     * An EventBus subscriber whose connected flag directly sets whether the sync button is
     * enabled.
     */
    @Override
    @Subscribe
    public void onEventNetworkStateChanged(EventNetworkStateChanged event) {
        enableDisableSyncButton(event.connected);
    }

    private void enableDisableSyncButton(final boolean enable) {
        if (enable) {
            btSyncNow.setEnabled(true);
        } else {
            btSyncNow.setEnabled(false);
        }
    }
    //endregion


}
