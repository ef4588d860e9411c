/*
 * Runs each statistics sync pass by uploading the user's device and app details, then the stored
 * events, through TransStatsRequests. The constructor obtains that object by Dagger injection.
 */
package eu.fensatia.synch;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import eu.fensatia.dagger.DaggerTransAuthenticatorComponent;
import eu.fensatia.dagger.TransAuthenticatorModule;
import eu.fensatia.rest.request.TransStatsRequests;
import eu.fensatia.synch.dagger.DaggerSynchAdapterComponent;
import eu.fensatia.synch.dagger.SynchAdapterModule;

import javax.inject.Inject;

/**
 * Sync Adapter implementation for synchronizing the statistics data
 *
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Set once by the constructor's inject call.
     */
    @Inject
    protected TransStatsRequests transStatsRequests;
    ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
        // The sync component depends on an authenticator component built from the context, and
        // inject(this) fills transStatsRequests before any sync can run.
        DaggerSynchAdapterComponent
                .builder()
                .transAuthenticatorComponent(
                        DaggerTransAuthenticatorComponent
                                .builder()
                                .transAuthenticatorModule(new TransAuthenticatorModule(context))
                                .build()
                )
                .synchAdapterModule(new SynchAdapterModule())
                .build()
                .inject(this);
    }

    /**
     * Both calls only enqueue asynchronous uploads, so this method returns before the server
     * answers. The stored events are deleted later by the upload's callback, and only on success.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        //First we send the user statistics if any
        transStatsRequests.sendUserStatsData(getContext(), provider);
        //Then we send all events recorded in the db, if any
        transStatsRequests.sendUserStatsEvents(getContext(), provider);
    }
}
