/*
 * Shows a splash screen, prepares app data in the background, then routes the user onward.
 * onCreate registers GCM, starts PrefetchData on the thread pool and adds an environment tag to
 * the logo text. PrefetchData runs a looping loader animation and does the version and database
 * setup off the UI thread. On completion it may start sync, opens TransMainActivity and finishes.
 * onResume runs after onCreate, so prefetchData is set; for a guest account it cancels that task
 * and opens the guest screen instead.
 */
package eu.nortetor.splash;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import eu.fensatia.AuthConstants;
import eu.jalrefen.server.UsedEnviroment;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.gcm.GCMManager;
import eu.nortetor.library.AppVersionInfo;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.library.NorteTorApplication;
import eu.nortetor.library.NorteTorGuestUserActivity;
import eu.nortetor.server.Constants;

/**
 * Splash screen that stays up for at least 2 seconds while version info and the database are
 * prepared, then opens TransMainActivity. A guest account is sent to NorteTorGuestUserActivity
 * instead.
 */
public class SplashActivity extends Activity {

    private TextView logoText;
    private PrefetchData prefetchData;

    @Override
    protected void onResume() {
        super.onResume();

        launchGuestUserActivity();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Register GCM
        GCMManager gcmm = GCMManager.getInstance(this);
        gcmm.register();

		prefetchData = new PrefetchData(this);
		// The thread pool executor lets this task run in parallel instead of waiting behind other
		// tasks on the default serial executor.
		prefetchData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        logoText = (TextView) findViewById(R.id.textView1);
        if(logoText != null) {
            // Adds " DEV" or " RC" to the logo text; any other environment leaves it unchanged.
            if (UsedEnviroment.useEnviroment == UsedEnviroment.Enviroment.dev) {
                logoText.setText(logoText.getText() + " DEV");
            } else if (UsedEnviroment.useEnviroment == UsedEnviroment.Enviroment.rc) {
                logoText.setText(logoText.getText() + " RC");
            }
        }
	}
	
	/**
	 * Left empty so Back cannot leave the splash before routing completes.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

    /**
     * Inner class, so it uses the outer activity's views and methods; the stored splashActivity is
     * only used for preferences.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {
		private long startTime;
        private SplashActivity splashActivity;

        public PrefetchData(SplashActivity splashActivity) {
            this.splashActivity = splashActivity;
        }
	
		@Override
		protected void onPreExecute() {
			// Taken on the UI thread before doInBackground, so the wait below counts from task
			// start.
			startTime = System.currentTimeMillis();

            ImageView imageView = (ImageView)findViewById(R.id.splash_loader_img);
            Animation splashLoaderAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_loader_animation);
            // Loops until the activity finishes and its view is torn down.
            splashLoaderAnim.setRepeatCount(Animation.INFINITE);
            imageView.startAnimation(splashLoaderAnim);
		}
	
		@Override
		protected Void doInBackground(Void... arg0) {
			AppVersionInfo.AppVersioning.newInstance(SplashActivity.this).init();
            // Opens the database only when the helper reports it missing, so that first open
            // happens during the splash and off the UI thread.
            if(!DatabaseManager.getInstance().getDBNorteTorHelper().databaseExists()){
                DatabaseManager.getInstance().getDBNorteTorHelper().getReadableDatabase();
            }
			long diff = System.currentTimeMillis() - startTime;
			
			// Pads the total to 2000 ms: if setup took 500 ms it sleeps 1500; at 2000 ms or more
			// it continues at once. An interrupted sleep is ignored and the splash simply ends
			// early.
			if (diff < 2000) {
				try {
					Thread.sleep(2000 - diff);
				}catch (Exception ex) { }
			}	
	
			return null;
		}
	
		@Override
		protected void onProgressUpdate(Void...values) {
			//do nothing
		}
	
		@Override
		protected void onPostExecute(Void result) {
            SharedPreferences settings = splashActivity.getSharedPreferences("Td2", Context.MODE_PRIVATE);

            // A missing key counts as true, so sync starts unless the user turned it off.
            if(settings.getBoolean(Constants.sharedPreferencesSettings.td2_settings_sync_automatically.toString(), true))
            {
                ((NorteTorApplication)getApplication()).runSynchService();
            }

			Intent i = new Intent(SplashActivity.this, TransMainActivity.class);
			SplashActivity.this.startActivity(i);

			// Removes the splash from the back stack so Back from the main screen does not return
			// here.
			finish();
		}
	}

    protected void launchGuestUserActivity()
    {
        AccountManager accountManager = AccountManager.get(this);
        if(AuthConstants.isCurrentAccountGuest(accountManager)){
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the main
            // activity is not opened as well.
            prefetchData.cancel(false);
            Intent intent = new Intent(this, NorteTorGuestUserActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
