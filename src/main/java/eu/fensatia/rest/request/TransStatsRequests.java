package eu.fensatia.rest.request;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.JsonElement;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.drive.DriveService;
import eu.sytanor.services.drive.objects.EventsStatistics;
import eu.sytanor.services.drive.objects.UserStatistics;
import eu.fensatia.provider.TransStatisticsProviderAbstract;
import eu.fensatia.statistics.TransStatsUtility;
import eu.dorrario.Log.TransLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to send client statistics to Trans server
 */
public class TransStatsRequests {
    /**
     * May be null; both send methods then do nothing.
     */
    private final DriveService mDriveService;

    public TransStatsRequests(DriveService axonService) {
        this.mDriveService = axonService;
    }

    /**
     * Method to send the user statistics to the Trans server using REST service
     *
     * @param context
     * @param provider
     */
    public void sendUserStatsData(Context context, ContentProviderClient provider) {
        if (mDriveService != null) {
            try {
                // getUserStatistics throws NullPointerException when there is no current account.
                // That exception is caught below, logged, and nothing is sent.
                UserStatistics stats = TransStatsUtility.getUserStatistics(context, (TransStatisticsProviderAbstract) provider.getLocalContentProvider());
                Call<RestResponse<JsonElement>> call = mDriveService.sendUserStatistics(stats);
                call.enqueue(new StatisticsResponseListener());
            } catch (NullPointerException ex) {
                TransLogger.getLogger().e(ex);
            }
        }
    }

    /**
     * Method to send statistics events to trans server
     *
     * @param context
     * @param provider
     */
    public void sendUserStatsEvents(Context context, ContentProviderClient provider) {
        // These checks guard the cast below, which needs a client whose provider runs in this
        // process.
        if (mDriveService != null && provider != null && provider.getLocalContentProvider() != null) {
            Uri contentUri = Uri.parse("content://" + ((TransStatisticsProviderAbstract) provider.getLocalContentProvider()).getAuthority() + "/statsEvents");
            Cursor cursor = null;
            try {
                // A failed query is logged and leaves cursor null, so no events are sent.
                cursor = provider.query(contentUri, null, null, null, null);
            } catch (Exception ex) {
                TransLogger.getLogger().e(ex);
            }
            if (cursor != null) {
                // An empty table still produces an EventsStatistics with no events, and that is
                // sent.
                EventsStatistics stats = TransStatsUtility.getEventsToSend(cursor, context);
                int sentCount = cursor.getCount();
                Call<RestResponse<JsonElement>> call = mDriveService.sendEventsStatistics(stats);
                // The sent rows, the first sentCount in rowid order, are deleted only after the
                // server confirms success. A failed upload keeps them for the next sync, and rows
                // stored meanwhile are kept.
                call.enqueue(new UserStatsListener(provider, sentCount));
            }
        }
    }

    /**
     * Listener for send statistics events to the trans server, deletes the statistics in case of success
     */
    private static class UserStatsListener implements Callback<RestResponse<JsonElement>> {
        private final ContentProviderClient provider;
        private final int sentCount;

        public UserStatsListener(ContentProviderClient provider, int sentCount) {
            this.provider = provider;
            this.sentCount = sentCount;
        }

        /**
         * Deletes the sent events only when the body reports success. A null body, a failure
         * flag or a null client is logged, and the rows are kept.
         */
        @Override
        public void onResponse(Call<RestResponse<JsonElement>> call, Response<RestResponse<JsonElement>> response) {
            try {
                if (response.body() == null || !response.body().isSuccess() || provider == null)
                    TransLogger.getLogger().w("Error in sending user statistics code:" + Integer.toString(response.code()) + " msg:" + response.message());
                else {
                    Uri statisticsUri = Uri.parse("content://" + ((TransStatisticsProviderAbstract) provider.getLocalContentProvider()).getAuthority() + "/statsEvents");
                    provider.delete(statisticsUri, "rowid IN (SELECT rowid FROM StatsEvents ORDER BY rowid LIMIT ?)", new String[]{Integer.toString(sentCount)});
                }
            } catch (RemoteException ex) {
                TransLogger.getLogger().e(ex);
            }
        }

        /**
         * A network failure only logs, so the rows stay for the next sync.
         */
        @Override
        public void onFailure(Call<RestResponse<JsonElement>> call, Throwable t) {
            TransLogger.getLogger().w("Error in sending user statistics, msg:" + t.getMessage() + " cause:" + t.getCause());
        }
    }

    /**
     * Listener for send user statistics to the Trans server
     */
    private static class StatisticsResponseListener implements Callback<RestResponse<JsonElement>> {
        /**
         * Only logs, because user statistics are built on demand and nothing local needs clearing.
         */
        @Override
        public void onResponse(Call<RestResponse<JsonElement>> call, Response<RestResponse<JsonElement>> response) {
            if (response.body() == null || !response.body().isSuccess())
                TransLogger.getLogger().w("Error in sending user statistics code:" + Integer.toString(response.code()) + " msg:" + response.message());
        }

        @Override
        public void onFailure(Call<RestResponse<JsonElement>> call, Throwable t) {
            TransLogger.getLogger().w("Error in sending user statistics, msg:" + t.getMessage() + " cause:" + t.getCause());
        }
    }
}
