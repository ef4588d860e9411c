/*
 * Sets up process-wide services when the app starts and keeps some of them in step with later user
 * and configuration changes. onCreate stores the application context in a static field, then
 * initializes map graphics, crash reporting, the database, REST, GPS, validation messages,
 * downloads, statistics, feedback, date labels and analytics in a set order. It then registers the
 * sync and messenger receivers and starts the SMS service. Listeners added to Constants save the
 * current user to the database on a new thread and update statistics. The application also listens
 * on the current user for driven-vehicle changes, and reloads localized strings when the
 * configuration changes.
 */
package eu.nortetor.library;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.feedback.TransApptentive;
import eu.dorrario.statistics.InternetStats;
import eu.dorrario.statistics.NorteTorStatistics;
import eu.dorrario.validation.ValidationFactory;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.server.UsedEnviroment;
import eu.nortetor.R;
import eu.nortetor.analytics.FunnelReader;
import eu.nortetor.analytics.FunnelWriter;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.library.model.User;
import eu.nortetor.messenger.SendMessageReceiver;
import eu.nortetor.poi.FileDownloadManager;
import eu.nortetor.providers.NorteTorStatisticsProvider;
import eu.nortetor.server.Constants;
import eu.nortetor.sms.SmsService;
import eu.nortetor.synch.SynchReceiver;
import eu.nortetor.synch.SynchStartStopReceiver;
import eu.nortetor.tracking.GPSDataCollectorService;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

import pl.com.meldalia.analytics.RstAnalytics;

import rx.schedulers.Schedulers;

public class NorteTorApplication extends MultiDexApplication implements User.IOnSetDrivenVehicle {

    /**
     * Sent as the transId analytics user property when the account manager reports no current
     * user.
     */
    public static String NO_CURRENT_USER_STRING = "NO CURRENT USER";

    /**
     * Created in onCreate, registered in registerBroadcasts and unregistered in onTerminate; the
     * null checks there cover a termination before onCreate assigned them.
     */
    private SynchReceiver synchReceiver;
    private SynchStartStopReceiver synchStartupReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getContext already returns a value for everything initialized
        // below.
        sContext = getApplicationContext();

        synchStartupReceiver = new SynchStartStopReceiver();
        synchReceiver = new SynchReceiver();

        // mapsforge needs its graphic factory created before any map object that draws is built.
        AndroidGraphicFactory.createInstance(this);

        // Initialize Crashlytics
        initCrashlytics();

        // Must precede configureAnalytics and the statistics provider setup, which both call
        // DatabaseManager.getInstance().
        DatabaseManager.init(getApplicationContext());

        // Inicjalizacja klasy do komunikacji z REST API
        RestRequest.init(getApplicationContext());

        // Inicjalizacja klasy do obsługi GPS
        GPSUtility.init(getApplicationContext());

        // Inicjalizacja komunikatów o błędach walidacji
        setErrorMessages();

        // Ustawianie akcji wywoływanych przy zmianie bieżącego użytkownika
        setOnCurrentUserChange();

        // Sprawdzanie opcji zamykania aktywnosci, które idą w tło
        Log.e("Td2", "!! UWAGA !! ");
        // Only logs a warning when the developer option that destroys activities on leaving them
        // is on; startup continues the same either way.
        if (isFinishActivitiesOptionEnabled(this)) {
            Log.e("Td2", "!! UWAGA !! -  Ubijanie aktywnosci które idą w tło jest WLACZONE!");
        }

        // Paired with the receiver unregistration in onTerminate.
        FileDownloadManager.init(this);

        NorteTorStatistics.initialize(getApplicationContext(), R.xml.analytics);
        // Arms the daily traffic report, which then re-arms itself.
        new InternetStats(this).setAlarm();

        // Inicjalizacja ApptentiveSDK
        TransApptentive.register(this, "YOUR_APPTENTIVE_APP_KEY", false);

        // Konfiguracja biblioteki TransUtility
        configureTransUtility();

        // Loads the same R.xml.analytics resource as NorteTorStatistics above, this time into the
        // Google backend of RstAnalytics.
        configureAnalytics();

        // The statistics provider reads through the same database helper as the rest of the app,
        // so this must follow DatabaseManager.init.
        NorteTorStatisticsProvider.setDBHelper(DatabaseManager.getInstance().getDBNorteTorHelper());
        NorteTorStatisticsProvider.setClientId("YOUR_STATISTICS_CLIENT_ID");
        NorteTorStatisticsProvider.setAppName("TransTask");

        //Rejestrowanie broadcastow
        registerBroadcasts();

        //Odtworzenie usługi do komunikacja SMS
        startSmsService();
    }

    /**
     * Wires the Google and Firebase backends into RstAnalytics, backs funnels with the database,
     * tags the signed-in user, loads funnel definitions from assets and finally restores saved
     * funnel state.
     */
    private void configureAnalytics() {
        // Inicjalizacja RstAnalytics
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        pl.com.meldalia.analytics.google.GoogleAnalytics.init(googleAnalytics, R.xml.analytics);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        pl.com.meldalia.analytics.firebase.FirebaseAnalytics.init(firebaseAnalytics);
        // A single-thread executor runs analytics work on one background thread, in the order it
        // is submitted.
        Executor executor = Executors.newSingleThreadExecutor();
        RstAnalytics.init(Schedulers.from(executor));
        RstAnalytics.getInstance()
                .addAnalytics(pl.com.meldalia.analytics.google.GoogleAnalytics.getInstance())
                .addAnalytics(pl.com.meldalia.analytics.firebase.FirebaseAnalytics.getInstance())
                .setFunnelWriter(new FunnelWriter(DatabaseManager.getInstance()))
                .setFunnelReader(new FunnelReader(DatabaseManager.getInstance()));
        AccountManager accountManager = AccountManager.get(this);
        // A null result means no account is current, so the property is set to the sentinel string
        // rather than left unset.
        String currentTransId = AccountsChangeReceiver.getCurrentUserTransId(accountManager);
        if (currentTransId == null)
            currentTransId = NO_CURRENT_USER_STRING;
        RstAnalytics.getInstance().setUserProperty("transId", currentTransId);


        //ładowanie definicji lejków z assetów
        String[] filesNames = getResources().getStringArray(R.array.analytics_file_names);
        // Each asset named in the resource array is loaded separately; a file that fails to open
        // is logged and reported to Crashlytics, and the remaining files still load.
        for (String fileName : filesNames) {
            try {
                RstAnalytics.getInstance().loadFunnels(getAssets().open(fileName));
            } catch (IOException e) {
                TransLogger.getLogger().e(e);
                Crashlytics.logException(e);
            }
        }
        // Runs only after every definition file has been attempted.
        RstAnalytics.getInstance().restoreFunnels();
    }

    private void startSmsService() {
        Intent serviceIntent = new Intent(this, SmsService.class);
        startService(serviceIntent);
    }


    /**
     * Stopping before starting makes the service run as a new instance, not just receive another
     * start command while it is already running.
     */
    public void startLocationService() {
        Intent stopService = new Intent(this, GPSDataCollectorService.class);
        stopService(stopService);

        Intent startService = new Intent(this, GPSDataCollectorService.class);
        startService(startService);
    }

    /**
     * Builds a Fabric instance with Crashlytics enabled and debuggable output, then attaches keys
     * that appear on every crash report.
     */
    private void initCrashlytics() {
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics.Builder().core(core).build())
                .debuggable(true)
                .build();

        Fabric.with(fabric);

        // Custom keys: a build identifier and the server environment in use, so reports can be
        // told apart by build and backend.
        Crashlytics.setString("git_sha", "b81c063c");
        Crashlytics.setString("Enviroment", String.valueOf(UsedEnviroment.useEnviroment));
    }

    private void initInspect() {
        Stetho.Initializer initializer = Stetho.newInitializerBuilder(this)
                .enableDumpapp(
                        Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(
                        Stetho.defaultInspectorModulesProvider(this))
                .build();

        Stetho.initialize(initializer);
    }

    /**
     * Relative-date labels come from resources so they follow the current locale;
     * onConfigurationChanged calls this again after a language change.
     */
    private void configureTransUtility() {
        eu.dorrario.library.TransUtility.TransUtilityConfig config = new eu.dorrario.library.TransUtility.TransUtilityConfig();
        config.dateToday = getResources().getString(R.string.dateToday);
        config.dateTomorrow = getResources().getString(R.string.dateTomorrow);
        config.dateYesterday = getResources().getString(R.string.dateYesterday);
        eu.dorrario.library.TransUtility.setConfig(config);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
        Log.d("TransMainActivity", "MEMMORY LOOOW - GC");
    }

    /**
     * Keys are single bit values from 1 to 512, one per validation rule; for example, a failure
     * reported as 2 shows the email message. Keys 128 and 256 share the same text. This is rebuilt
     * on each configuration change so the messages follow the locale.
     */
    public void setErrorMessages() {
        SparseArray<String> errorMessages = new SparseArray<>();

        errorMessages.put(1, getResources().getString(R.string.validationRequired));
        errorMessages.put(2, getResources().getString(R.string.validationEmail));
        errorMessages.put(8, getResources().getString(R.string.validationUsername));
        errorMessages.put(4, getResources().getString(R.string.validationTransId));
        errorMessages.put(16, getResources().getString(R.string.validationTheSameAs));
        errorMessages.put(32, getResources().getString(R.string.validationRegularExpression));
        errorMessages.put(64, getResources().getString(R.string.validationPassword));
        errorMessages.put(128, getResources().getString(R.string.validationInvalid));
        errorMessages.put(256, getResources().getString(R.string.validationInvalid));
        errorMessages.put(512, getString(R.string.validationPostcode));

        ValidationFactory.getInstance().setValidationMessages(errorMessages);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both helpers read localized strings, so they rerun to pick up the new language.
        configureTransUtility();
        setErrorMessages();
    }

    /**
     * Kontekst aplikacji dostępny z dowolnego miejsca w oprogramowaniu
     */
    private static Context sContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Fukcja pozwalająca uzyskać wersję bieżącej aplikacji
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            Log.d("Td2", "I never expected this! Going down, going down!" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Metoda rejestrująca akcje wywoływane przy aktualizacji
     * oraz ustawieniu lub usunięciu bieżącego użytkownika
     */
    private void setOnCurrentUserChange() {
        // Each user update writes the user on its own new thread, so the caller never waits for
        // the database; several updates in quick succession start several threads.
        Constants.getInstance().addUpdateCurrentUserEvent(new Constants.IUpdateCurrentUser() {
            @Override
            public void onUpdateCurrentUser(final User currentUser) {

                // dodanie użytkownika do bazy danych
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The interrupt flag is checked once, before the write; once the write
                        // starts it runs to completion.
                        if (!Thread.currentThread().isInterrupted()){
                            DatabaseManager.getInstance().getDBUsers().addOrUpdateUser(currentUser);
                        }
                    }
                });
                t.start();
            }
        });

        // A null user means the current user was cleared: statistics switch to guest values and
        // the notification with this id is cancelled. A non-null user gets the application as its
        // driven-vehicle listener.
        Constants.getInstance().addSetUnsetCurrentUserEvent(new Constants.ISetUnsetCurrentUser() {
            @Override
            public void onSetUnsetCurrentUser(User user) {
                setUserDataInNorteTorStatistics(user);
                if (user == null) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(321655);
                } else if (user != null) {
                    // Removing before adding keeps a single registration when the same user is set
                    // again, so onSetDrivenVehicle fires once per change.
                    user.removeSetDrivenVehicleEvent(NorteTorApplication.this);
                    user.addSetDrivenVehicleEvent(NorteTorApplication.this);
                }
            }
        });

    }

    /**
     * A signed-in user supplies all three values from its account. A guest gets the transId GUEST
     * plus the device's own phone number and email; each lookup falls back to NONE on its own
     * failure.
     */
    private void setUserDataInNorteTorStatistics(User user) {
        String transId;
        String phone;
        String email;

        if (user != null) {
            transId = user.getTransUser().getTransId();
            phone = user.getTransUser().getPhone();
            email = user.getTransUser().getEmail();
        } else {
            transId = "GUEST";

            try {
                phone = eu.dorrario.library.TransUtility.getInformationExtractor(getApplicationContext()).getUsersPhoneNumber();
            } catch (Exception ex) {
                phone = "NONE";
                TransLogger.getLogger().e(ex);
            }

            try {
                email = eu.dorrario.library.TransUtility.getInformationExtractor(getApplicationContext()).getUsersEmail();
            } catch (Exception ex) {
                email = "NONE";
                TransLogger.getLogger().e(ex);
            }
        }

        NorteTorStatistics.setCurrentUserParams(transId, phone, email);
    }

    /**
     * Metoda sprawdzająca pierwsze uruchomienie aplikacji,
     * w tym metoda ustwia także opcjonalne
     * wartości dla pierwszego uruchomenia
     *
     * @return true jeśli pierwsze uruchomienie
     */
    public boolean isFirstRun() {

        boolean firstRun = false;

        SharedPreferences settings = getSharedPreferences("Td2", Context.MODE_PRIVATE);
        boolean firstRunChcekker = settings.getBoolean(Constants.getSharedPreferencesOptionsTTFirstRun(), true);

        if (firstRunChcekker) {
            firstRun = true;
            // Jeśli pierwsze logowanie ustawiamy że pierwsze logowanie miało miejsce
            settings.edit().putBoolean(Constants.getSharedPreferencesOptionsTTFirstLogin(), true).commit();
            // a FirstRun ustawiamy na false bo to jest pierwsze uruchomienie
            settings.edit().putBoolean(Constants.getSharedPreferencesOptionsTTFirstRun(), false).commit();

            // Domyślnie ustawiamy że nie jest w trcie śledzenia pozycji
            settings.edit().putBoolean(Constants.getSharedPreferencesOptionsTTIsMonitoring(), false).commit();

            // Domyślne ustawienia aplikacji
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_login_automatically.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_sync_automatically.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_communication_allow_to_send_as_sms.toString(), false).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_notification_when_the_new_task_come_out.toString(), true).commit();
            // The time and distance defaults are both 10.
            settings.edit().putInt(Constants.sharedPreferencesSettings.td2_settings_notification_time.toString(), 10).commit();
            settings.edit().putInt(Constants.sharedPreferencesSettings.td2_settings_notification_distance.toString(), 10).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_poi_load_automatically.toString(), true).commit();
            // Ustawianie domyślnych wartości dla POI
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_petrol_station_dkv.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_petrol_station_uta.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_petrol_station_ew.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_petrol_station_routex.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_petrol_station_shell.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_petrol_station_orlen.toString(), true).commit();
            settings.edit().putBoolean(Constants.sharedPreferencesSettings.td2_settings_load_through_wifi.toString(), true).commit();


            //InfoAboutTransMessenger i InfoAboutSms
            settings.edit().putBoolean(Constants.getSharedPreferencesInfoAboutTransMessengerDisplayed().toString(), true).commit();
            settings.edit().putBoolean(Constants.getSharedPreferencesOptionsAskAboutSMS().toString(), true).commit();
            settings.edit().putBoolean(Constants.getSharedPreferencesOptionsAskAboutEnableGPS().toString(), true).commit();
            settings.edit().putBoolean(Constants.getSharedPreferencesOptionsAutoEnableGPSTracking().toString(), false).commit();

        } else {
            firstRun = false;
        }

        return firstRun;
    }

    /**
     * Metoda sprawdzające, czy włączona jest opcja "Nie zachowywać działań"
     */
    @SuppressLint("NewApi")
    public static boolean isFinishActivitiesOptionEnabled(Context context) {
        int curVersion = Build.VERSION.SDK_INT;
        int result = 0;
        if (curVersion > 16) {
            result = android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            // As of pre Android 17: Settings.System.ALWAYS_FINISH_ACTIVITIES
            result = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return result == 1;
    }

    /**
     * The two sync receivers get actions through the system broadcast path, while
     * SendMessageReceiver is registered only with LocalBroadcastManager, so only in-process
     * broadcasts reach it.
     */
    private void registerBroadcasts() {
        registerReceiver(synchStartupReceiver, new IntentFilter("eu.nortetor.synch.SynchStartupReceiver"));
        registerReceiver(synchReceiver, new IntentFilter("eu.nortetor.synch.SynchReceiver"));
        // Messages to the messenger app come from screens and from the sync service alike.
        LocalBroadcastManager.getInstance(this).registerReceiver(new SendMessageReceiver(), new IntentFilter(SendMessageReceiver.BROADCAST_FILTER));
    }

    /**
     * Sends the action that synchStartupReceiver listens for, with no extras; stopSynchService
     * sends the same action, distinguished only by its method extra.
     */
    public void runSynchService() {

        Intent startupIntent = new Intent("eu.nortetor.synch.SynchStartupReceiver");
        sendBroadcast(startupIntent);
    }

    public void stopSynchService() {

        Intent startupIntent = new Intent("eu.nortetor.synch.SynchStartupReceiver");
        // A method extra of 0 is what marks this broadcast as a stop request rather than a start.
        startupIntent.putExtra("method", 0);
        sendBroadcast(startupIntent);
    }

    /**
     * Asks sync to stop, then releases the receivers and the download manager's receiver before
     * the superclass call.
     */
    @Override
    public void onTerminate() {
        Log.d("NorteTorApplication", "onTerminate");
        stopSynchService();

        if (synchStartupReceiver != null) {
            unregisterReceiver(synchStartupReceiver);
        }

        if (synchReceiver != null) {
            unregisterReceiver(synchReceiver);
        }

        FileDownloadManager.getInstance().unregisterReceiver();

        super.onTerminate();
    }

    @Override
    public void onSetDrivenVehicle() {
        // Reads the current user from Constants rather than taking the user that raised the event;
        // without a current user nothing is written.
        final User currentUser = Constants.getInstance().getCurrnetUser();

        if (currentUser != null) {
            // aktualizacja informacji w użytkowniku w bazie danych,
            // np. o przypisanym pojeździe
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!Thread.currentThread().isInterrupted()) {
                        // Stores the user checked above, even if the current user has changed
                        // since.
                        DatabaseManager.getInstance().getDBUsers().addOrUpdateUser(currentUser);
                    }
                }
            });
            t.start();
        }
    }
}
