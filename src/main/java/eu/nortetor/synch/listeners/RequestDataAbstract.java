/*
 * Base sync command: execute turns one queued DataSynch row into a REST request, blocks on a
 * future for the answer and dispatches the result. Subclasses supply the request builder, may
 * override the URL, and handle results in onSuccess and onError. After a successful transaction,
 * queued rows linked to this one are handed to the registered dependent listener. Authentication
 * failures go to a handler that may refresh credentials and rerun execute, up to three requests
 * per instance.
 */
package eu.nortetor.synch.listeners;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import eu.dorrario.Log.TransLogger;
import eu.jalrefen.library.interfaces.ICommand;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransRequestFuture;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.AuthData;
import eu.nortetor.rest.AuthenticationError;
import eu.nortetor.rest.RequestHeadersAuthData;
import eu.nortetor.rest.request.ServerRequestAbstract;
import eu.nortetor.synch.IDependentData;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class RequestDataAbstract<T, S extends TransBaseRequest<T>> implements ICommand {

    public final static String TAG = "eu.nortetor.synch.listeners.ListenerDataAbstract";

    /**
     * Seconds the caller blocks waiting for the future; REQUEST_TIMEOUT is the separate limit
     * given to the request itself.
     */
    public final static int TIME_EXECUTION = 120;

    private static final int REQUEST_TIMEOUT = 15*1000;
    private IDependentData dependentEvent;
    protected Context context;
    protected DataSynch dataSynch;
    protected TransRequestFuture<T> futureListener;
    private AuthData mAuthData;
    private ResponseObject<T> mResult;
    /**
     * Counts onResponse calls on this instance and is never reset; authentication retries stop
     * once it reaches 3.
     */
    private int recursion=0;

    public RequestDataAbstract(Context context, DataSynch dataSynch) {
        this.dataSynch = dataSynch;
        this.context = context;
        mAuthData = new AuthData(context);
    }

    /**
     * Runs on the calling thread and blocks it for up to TIME_EXECUTION seconds, so the caller
     * must tolerate a wait of up to two minutes.
     */
    private void onResponse(final S request) {
        recursion++;
        // The request is queued before the wait. The future set as its listener in execute is the
        // object that completes when the request finishes.
        RestRequest.getInstance().addRequest(request);

        try {
            mResult = futureListener.get(TIME_EXECUTION, TimeUnit.SECONDS);
            Log.d(TAG, "onResponse");
            if (mResult != null && mResult.getCode() == ResponseCodes.RESULT_SUCCESS) {
                // onSuccess and the queue-row delete commit together. If either throws, both roll
                // back and the row stays queued. DELETE entries get no onSuccess, only the delete.
                TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (dataSynch.getType() != DataSynch.Type.DELETE) {
                            Log.d(TAG, "onResponse - SqlTransaction");
                            onSuccess(mResult);
                        }
                        DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().delete(dataSynch);
                        return null;
                    }
                });
                QueryBuilder<DataSynch, Integer> queryBuilder = DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().queryBuilder();

                // Rows whose idDataSynch column holds this row's id are handed on one by one. With
                // no listener set, the query still runs but nothing is done with the rows.
                List<DataSynch> dependentData = queryBuilder.where().eq("idDataSynch", dataSynch.getId()).query();
                if (dependentData != null) {
                      for (DataSynch d1: dependentData){
                        Log.d(TAG, "onResponse - dependentData");
                        if (dependentEvent != null) {
                            dependentEvent.onDependentData(d1);
                        }
                    }
                }
                onFinish();
            } else {
                // mResult can be null here, and onError then receives null.
                if(mResult!=null){
                    Log.d(TAG, "onResponse - kod: " + String.valueOf(mResult.getCode())+", message: "+mResult.getMessage());
                }
                onError(mResult);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            Log.d(TAG, "AUTHENTICATION ERROR");
            e.printStackTrace();
            if (e.getCause() instanceof VolleyError) {
                VolleyError error = (VolleyError) e.getCause();
                AuthenticationError.AuthenticationErrorSynch authError = new AuthenticationError.AuthenticationErrorSynchCurrentUser(context, mAuthData);
                authError.setRequest(request);
                if (authError.OnAuthenticationError(error, "eu.nortetor.synch.SynchService")) {
                    // Trace: the first call sets recursion to 1, a retry sets 2, another sets 3,
                    // and then 3 < 3 fails, so at most three requests go out.
                    if(recursion<3 && authError.success()){
                        execute();
                    }
                }

            } else {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        } catch (SQLException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (TimeoutException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    protected void onFinish() {
    }

    @Override
    public void execute(){
        try {
            RequestBuilder<T, S> requestBuilder = prepareRequest();
            if (requestBuilder == null) {
                Log.e(TAG, "Request canceled - no requestbuilder - " + getClass().getName());
            } else {
                // INSERT maps to 1, UPDATE to 2 and DELETE to 3; any other type, including null,
                // leaves 0.
                int methodType = 0;
                if (dataSynch.getType() == DataSynch.Type.INSERT) {
                    methodType = 1;
                } else if (dataSynch.getType() == DataSynch.Type.UPDATE) {
                    methodType = 2;
                } else if (dataSynch.getType() == DataSynch.Type.DELETE) {
                    methodType = 3;
                }

                // Each call makes a fresh future, so a retry does not reuse the one that already
                // finished.
                futureListener = TransRequestFuture.newFuture();
                requestBuilder.setMethod(methodType);
                requestBuilder.setRequestId("eu.nortetor.synch.SynchService");
                requestBuilder.setUrl(requestUrl(dataSynch));
                // Queued data is set after prepareRequest has run, so for EntitledPerson rows the
                // body built by the subclass stays in place.
                if (!dataSynch.getTableName().equalsIgnoreCase("EntitledPerson")) {
                    requestBuilder.setData(dataSynch.getData());
                }
                requestBuilder.setTimeout(REQUEST_TIMEOUT);

                requestBuilder.setListener(futureListener);

                requestBuilder.setRequestHeaders(new RequestHeadersAuthData(mAuthData));
                requestBuilder.setClientId("YOUR_CLIENT_ID");
                onResponse(requestBuilder.getRequest());
            }
        }catch (IllegalArgumentException e) {
            // Thrown, for example, by prepareRequest when the queued data is unusable. It is only
            // logged, no request is sent, and the queue row is left as it is.
            TransLogger.getLogger().e(e);
        }
    }

    public void setDependentEvent(IDependentData event) {
        // Null is ignored, so once a listener is set it cannot be cleared.
        if (event != null) {
            dependentEvent = event;
        }
    }

    public DataSynch getDataSynch() {
        return dataSynch;
    }

    public void setDataSynch(DataSynch dataSynch) {
        this.dataSynch = dataSynch;
    }

    /**
     * The default URL comes from the table name. For non-INSERT TransUsers rows found locally,
     * "transid/" and the user's trans id are appended; a trans id of 42 gives the mapped URL
     * followed by "transid/42". A failed or empty lookup leaves the mapped URL unchanged.
     */
    protected String requestUrl(DataSynch dataSynch) {
        String url = ServerRequestAbstract.urlMap(dataSynch.getTableName());
        if (dataSynch.getType() != DataSynch.Type.INSERT) {
            if ("TransUsers".equals(dataSynch.getTableName())) {
                TransUser transUser = null;
                try {
                    transUser = DatabaseManager.getInstance().getDBNorteTorHelper().getTransUserDao().queryForId(dataSynch.getRowId());
                    if (transUser != null) {
                        url += "transid/" + transUser.getTransId();
                    }
                } catch(SQLException e){
                    e.printStackTrace();
                }
            }

        }
        return url;
    }

    /**
     * The default does nothing, so after a failure the queue row stays unless a subclass removes
     * it.
     */
    protected void onError(ResponseObject<T> response) {

    }

    /**
     * Subclass hook for a success response; it runs before the queue row is removed, and never for
     * DELETE rows.
     */
    protected abstract void onSuccess(ResponseObject<T> response) throws SQLException;

    /**
     * Returning null makes execute log and skip the request. The method, URL, data, timeout,
     * listener and headers are filled in afterwards by execute.
     */
    protected abstract RequestBuilder<T, S> prepareRequest();
}
