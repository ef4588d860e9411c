package eu.nortetor.laboratory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransImageRequest;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.gcm.GCMManager;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.GPSUtility;
import eu.nortetor.library.model.UserDataResponse;
import eu.nortetor.rest.AuthenticationError;
import eu.nortetor.rest.RequestHeadersUser;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.rest.request.DictionaryServerRequest;
import eu.nortetor.rest.request.DictionaryServerRequest.DictionaryType;
import eu.nortetor.rest.request.GCMServerRequest;
import eu.nortetor.rest.request.LogInServerRequest;
import eu.nortetor.rest.request.MapDownloadServerRequest;
import eu.nortetor.rest.request.POIServerRequest;
import eu.nortetor.rest.request.PasswordRecoveryServerRequest;
import eu.nortetor.rest.request.RegisterServerRequest;
import eu.nortetor.rest.request.TrackingServerRequest;
import eu.nortetor.rest.request.UserServerRequest;
import eu.nortetor.rest.request.UserTasksRequests;
import eu.nortetor.rest.request.VehiclesServerRequest;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.listeners.RequestTaskConfirmation;
import eu.nortetor.synch.listeners.RequestTaskEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the context, the credentials used for the run and the layout that receives the result
 * rows; all calls share these fields, and none keeps per-run state beyond the rows it adds.
 */
public class ServerRequestTests {

    /**
     * Used to build the fallback status view, show toasts, reach GCMManager, read the locale
     * language and construct every authentication-error handler.
     */
    private Context mContext;
    /**
     * Built once from the context in the constructor and passed to each
     * AuthenticationErrorSynchCurrentUser this class creates, so all authenticated requests share
     * one AuthData instance.
     */
    private AuthData mAuthData;

    /**
     * Overwritten by the constructor before any call runs. It is the login id, the key for the
     * local user lookup after login, and the id sent in the profile-data and password-recovery
     * requests.
     */
    private String USER_REQUESTS_TRANS_ID = "2-31";
    /**
     * Overwritten by the constructor; the password is read only by sendLoginRequest.
     */
    private String USER_REQUESTS_PASSWORD = "PASSWORD_PLACEHOLDER";
    /**
     * May be null: createLogView then returns detached views, clearLog does nothing, and the
     * requests still run with their status shown nowhere.
     */
    private LinearLayout parentView;

    /**
     * Only stores its arguments and builds AuthData; no request is sent until StartAllRequests is
     * called.
     */
    public ServerRequestTests(Context context, String transId, String password, LinearLayout parentView_) {
        USER_REQUESTS_TRANS_ID = transId;
        USER_REQUESTS_PASSWORD = password;
        parentView = parentView_;
        mContext = context;
        mAuthData = new AuthData(context);
    }

    /**
     * Entry point. The calls made here are queued one after another without waiting for responses,
     * and login comes last because its success callback launches the authenticated batch.
     */
    public void StartAllRequests() {
        clearLog();
        passwordRecoveryRequest();
        // An office id of 0 fails the OfficeId > 0 test, so this call registers with the
        // new-office fields.
        registriationRequest(0);
        // A positive id takes the existing-office branch and sends it as idOffice.
        registriationRequest(313994);
        checkAndDownloadPOI();

        getMapFilesNames();
        // If login does not succeed, or the local database has no user with a TransUser for this
        // id, the second batch never starts.
        sendLoginRequest();
    }
    /**
     * Called only from the login success branch, right after updateCurrentUser. Each method below
     * still checks the current user itself, and their rows are appended under the rows of the
     * first batch, since clearLog is not called again.
     */
    private void startAllTestAfterLogin() {
        getUserProfileDataRequest();
        updateUserProfileDataRequest();
        getProfilePicture();
        getDictionary(DictionaryType.DICTIONARY_ADRS);
        getDictionary(DictionaryType.DICTIONARY_LOAD_TYPES);
        getDictionary(DictionaryType.DICTIONARY_PACKAGE);
        getDictionary(DictionaryType.DICTIONARY_REQUIREMENTS);
        getDictionary(DictionaryType.DICTIONARY_VEHICLE_BODY_TYPES);
        getOfficeVehiclesRequest();
        getVehiclePicture();
        getUserTasks();
        getConfirmTaskRecive();
        confirmTaskDone();
        reportTaskProblem();
        sendTrackedLocations();
        sendRegisterGCMRegId();
        sendGCMSyncNow();
    }
    /**
     * Runs once at the start of StartAllRequests so that a new run replaces the previous run's
     * rows instead of appending to them.
     */
    private void clearLog() {
        // test methods generate lots of data to show
        // we need to clear last log before current method attaches next log
        if (parentView != null){
            parentView.removeAllViews();
        }
    }

    /**
     * Adds one row to parentView: a label holding logName and a status view starting as gray
     * "Request in progres...". Returns the status view; without a parentView it is a detached,
     * never shown view. Label
     * and status have equal weights, so they share the row width evenly.
     */
    private TextView createLogView(String logName) {
        // Created up front with mContext so callers can always call setText and setBackgroundColor
        // on the result, even when there is no parentView to attach it to.
        TextView result = new TextView(mContext);
        if (parentView != null){
            LinearLayout.LayoutParams containerParams =
                    new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
            containerParams.setMargins(10,10,10,20);
            // This one LayoutParams object is given to both the label and the status view, so any
            // change to it affects both; the 10-pixel left margin separates each view from its
            // neighbour.
            LinearLayout.LayoutParams paramsForTV =
                    new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
            paramsForTV.setMargins(10,0,0,0);

            LinearLayout container = new LinearLayout(parentView.getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setLayoutParams(containerParams);

            // Replaces the fallback view with one built from the parent's context, and that one is
            // added to the row.
            result = new TextView(parentView.getContext());
            result.setLayoutParams(paramsForTV);
            result.setText("Request in progres...");
            result.setTextSize(15);
            result.setBackgroundColor(Color.LTGRAY);
            result.setGravity(Gravity.CENTER);

            TextView label = new TextView(parentView.getContext());
            label.setLayoutParams(paramsForTV);
            label.setText(logName);
            label.setTextSize(16);

            container.addView(label);
            container.addView(result);
            parentView.addView(container);
        }
        return result;
    }

    /**
     * Unlike most methods here, it builds no request builder and sets no headers or authentication
     * handler; it passes the credentials and listener to LogInServerRequest.logIn.
     */
    private void  sendLoginRequest() {
        final TextView tvLog = createLogView("Login");

        TransBaseRequest.TransListener<LogInServerRequest.LoginResponse> listener = new TransBaseRequest.TransListener<LogInServerRequest.LoginResponse>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<LogInServerRequest.LoginResponse> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        // Only the first element of the response data list is read; the success
                        // branch expects at least one LoginResponse in it.
                        LogInServerRequest.LoginResponse responseData = response.getData().get(0);
                        String acces_token = responseData.getAccessToken();
                        String token_type = responseData.getTokenType();
                        // The local user is looked up by the trans id used to log in. When none is
                        // found a fresh User is made and the new tokens are set on it, but it only
                        // passes the check below if its getTransUser is non-null.
                        User user = DatabaseManager.getInstance().getDBUsers().findUserByEmailOrTransIdAndPassowrd(USER_REQUESTS_TRANS_ID);
                        if (user == null){
                            user = new User();
                        }
                        user.setAccessToken(acces_token);
                        user.setTokenType(token_type);
                        user.setRefreshToken(responseData.getRefreshToken());
                        // the user has to be already known to the app
                        if (user.getTransUser() != null){
                            // Fully qualified, although Constants is also imported from the same
                            // package, so both forms refer to the same class.
                            eu.nortetor.server.Constants.getInstance().updateCurrentUser(user);
                            tvLog.setText("onResponse: RESULT_SUCCESS");
                            tvLog.setBackgroundColor(Color.GREEN);
                            startAllTestAfterLogin();
                        } else {
                            tvLog.setText("onResponse: LOG THIS USER IN APP FIRST");
                            tvLog.setBackgroundColor(Color.YELLOW);
                        }
                        break;
                    // TODO error messages
                    default:
                        // Shows the raw result code and server message, e.g. code 7 with message
                        // "x" gives "onResponse, response Code:7. Msg:x". Every listener in this
                        // class reports non-success codes the same way.
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Red marks a transport-level failure reported by Volley, as opposed to a parsed
                // response with a non-success code, which is shown yellow.
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<LogInServerRequest.LoginResponse> getDataType() {
                return LogInServerRequest.LoginResponse.class;
            }
        };
        LogInServerRequest logInServerRequest = new LogInServerRequest();
        logInServerRequest.logIn(USER_REQUESTS_TRANS_ID, USER_REQUESTS_PASSWORD,listener);
    }

    /**
     * Requests the profile for USER_REQUESTS_TRANS_ID with the current user's headers.
     */
    private void  getUserProfileDataRequest() {
        // The check runs before createLogView, so without a logged-in user only a toast appears
        // and no row is added.
        if (Constants.getInstance().getCurrnetUser() == null) {
            Toast.makeText(mContext, "No user loged IN", Toast.LENGTH_LONG).show();
            return;
        }
        final TextView tvLog = createLogView("Get Profile Data");

        TransBaseRequest.TransListener<UserDataResponse> listener = new TransBaseRequest.TransListener<UserDataResponse>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<UserDataResponse> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<UserDataResponse> getDataType() {
                return UserDataResponse.class;
            }
        };
        UserServerRequest userServerRequest = new UserServerRequest();
        // getUserDataRequest returns a builder rather than a finished request, so headers and the
        // authentication handler can be set before the request is taken from it.
        RequestBuilder.DefaultRequestBuilder<UserDataResponse> builder = userServerRequest.getUserDataRequest(USER_REQUESTS_TRANS_ID,listener);
        // Headers come from the current user held in Constants, which the login callback has
        // filled with the new access and refresh tokens.
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        // A new handler per request, built from the shared context and AuthData; the builder
        // carries it into the request it produces.
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        // getRequest is called only after headers and the handler are set, so the enqueued request
        // carries both.
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Sends the current user's TransUser back to the server unchanged, as read from Constants.
     */
    private void  updateUserProfileDataRequest() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            Toast.makeText(mContext, "No user loged IN", Toast.LENGTH_LONG).show();
            return;
        }
        final TextView tvLog = createLogView("Update Profile Data");

        TransBaseRequest.TransListener<TransUser> listener = new TransBaseRequest.TransListener<TransUser>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<TransUser> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        // On a non-success code the returned data is also written to the debug log
                        // as JSON under the row's label, so the server's view of the user can be
                        // inspected.
                        Log.d("Update Profile Data", new Gson().toJson(response.getData()));
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<TransUser> getDataType() {
                return TransUser.class;
            }
        };
        UserServerRequest userServerRequest = new UserServerRequest();
        // The object sent is the one held by the current user in Constants, not a copy made here.
        TransUser userToUpdate = Constants.getInstance().getCurrnetUser().getTransUser();
        RequestBuilder.DefaultRequestBuilder<TransUser> builder = userServerRequest.sendUpdateUserRequest(userToUpdate, listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Asks for the vehicles of the current user's office.
     */
    private void getOfficeVehiclesRequest() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            Toast.makeText(mContext, "No user loged IN", Toast.LENGTH_LONG).show();
            return;
        }
        final TextView tvLog = createLogView("Get Vehicles");

        TransBaseRequest.TransListener<Vehicle> listener = new TransBaseRequest.TransListener<Vehicle>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<Vehicle> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<Vehicle> getDataType() {
                return Vehicle.class;
            }
        };
        VehiclesServerRequest vehiclesServerRequest= new VehiclesServerRequest();
        // The office number comes from getNoOffice on the current User itself, not from its
        // TransUser.
        RequestBuilder.DefaultRequestBuilder<Vehicle> builder = vehiclesServerRequest.getOfficeVehiclesRequest(Constants.getInstance().getCurrnetUser().getNoOffice(),listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Confirms receipt of the order behind the first locally stored task of the current trans
     * user.
     */
    private void  getConfirmTaskRecive() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            Toast.makeText(mContext, "No user loged IN", Toast.LENGTH_LONG).show();
            return;
        }
        final TextView tvLog = createLogView("Task recive confirmation");
        // The same trans-user id is read again on the next line for the task query; both uses see
        // the same current user.
        int idUser = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
        List<Task> list = DatabaseManager.getInstance().getDBTask().getAllTasksForTransUserId(Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser());
        // With no local tasks the row turns yellow and nothing is sent; a task list comes from an
        // earlier sync, since getUserTasks in this batch runs before this but its result is not
        // awaited.
        if (list == null || list.size() == 0) {
            tvLog.setText("NO TASK TO CONFIRM");
            tvLog.setBackgroundColor(Color.YELLOW);
            return;
        }
        List<Integer> listOfOrdersIdsToConfirm = new ArrayList<>();
        // Exactly one order id is sent, taken from the first task; getOrder must be non-null for
        // that task.
        listOfOrdersIdsToConfirm.add(list.get(0).getOrder().getIdOrder());
        TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<String> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }
        };
        UserTasksRequests userTasksRequests = new UserTasksRequests();
        RequestBuilder.DefaultRequestBuilder<String> builder = userTasksRequests.sendOrderConfirmationRequest(idUser, listOfOrdersIdsToConfirm, listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Asks the server to start password recovery for USER_REQUESTS_TRANS_ID.
     */
    private void  passwordRecoveryRequest() {
        final TextView tvLog = createLogView("Password recovery");

        TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<String> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }
        };
        PasswordRecoveryServerRequest passwordRecover = new PasswordRecoveryServerRequest();
        RequestBuilder.DefaultRequestBuilder<String> builder = passwordRecover.sendPasswordRecoveryRequest(USER_REQUESTS_TRANS_ID,listener);
        // This runs before login within StartAllRequests, so the current user in Constants may
        // still be null or a user stored by an earlier login when these headers are built.
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Registers a user: OfficeId greater than 0 joins that existing office, while 0 or a negative
     * value creates a new office from fixed test fields.
     */
    private void registriationRequest(int OfficeId) {
        TextView tvLog;
        // The label tells the two variants apart in the list, since both calls run in the same
        // pass of StartAllRequests.
        if (OfficeId > 0) {
            tvLog = createLogView("Register to Existing Office");
        } else {
            tvLog = createLogView("Register to New Office");
        }
        // view is the single final handle the anonymous listener captures, whichever branch
        // assigned tvLog.
        final TextView view = tvLog;

        // Seconds since the epoch; substring(6) keeps only the digits after the sixth, so
        // 1712345678 gives "5678". The prefix changes every second and repeats every 10000
        // seconds. The two registration calls in StartAllRequests usually run within the same
        // second and then get the same prefix, so the office id is appended to keep the two
        // addresses distinct.
        Long tsLong = System.currentTimeMillis()/1000;
        // With a suffix of "5678", office id 313994 gives "5678313994" and office id 0 gives
        // "56780", so the two addresses built in one run differ.
        String email_var = String.valueOf(tsLong).substring(6) + OfficeId;
        // Form fields sent as a string map; the user fields are identical for both variants, and
        // only the office fields below change.
        Map<String, String> params = new HashMap<>();
        params.put("userName", "Jan");
        params.put("userSurName", "Testowy");
        params.put("userEmail", email_var+"sample.driver@mail.example");
        params.put("userPhone", "654987");
        params.put("userPassword", "PASSWORD_PLACEHOLDER");
        params.put("languageISO3", "POL");
        // Exactly one of the two office field sets is added: idOffice for an existing office, or
        // the name, address, postcode, city and tax-number fields for a new one.
        if (OfficeId > 0) {
            params.put("idOffice", String.valueOf(OfficeId));
        } else {
            params.put("officeName", "JanaFirmaNowa");
            params.put("officeAddress", "Testowa 25");
            params.put("officePostcode", "58-100");
            params.put("officeCity", "Świdnica");
            params.put("officeNip", "666777888999");
        }
        TransBaseRequest.TransListener<RegisterServerRequest.RegisterResponse> listener = new TransBaseRequest.TransListener<RegisterServerRequest.RegisterResponse>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<RegisterServerRequest.RegisterResponse> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        view.setText("onResponse: RESULT_SUCCESS");
                        view.setBackgroundColor(Color.GREEN);

                        break;
                    // TODO error messages
                    default:
                        view.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        view.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                view.setText(getVolleyErrorString(error));
                view.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<RegisterServerRequest.RegisterResponse> getDataType() {
                return RegisterServerRequest.RegisterResponse.class;
            }
        };
        RegisterServerRequest registerServerRequest = new RegisterServerRequest();
        // No user headers or authentication handler are set, since registration happens without a
        // logged-in session.
        RequestBuilder.DefaultRequestBuilder<RegisterServerRequest.RegisterResponse> builder =  registerServerRequest.sendRegisterRequest(params, listener);
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Sends the POI database creation-time check with null as its first argument and only reports
     * the outcome; the response data is not used here.
     */
    private void checkAndDownloadPOI() {
        final TextView tvLog = createLogView("Check POI");

        TransBaseRequest.TransListener<POIServerRequest.POIDBCheckResponse> listener = new TransBaseRequest.TransListener<POIServerRequest.POIDBCheckResponse>() {
            @Override
            public void onFinish(FinishResponse response) {

            }

            @Override
            public Class<POIServerRequest.POIDBCheckResponse> getDataType() {
                return POIServerRequest.POIDBCheckResponse.class;
            }

            @Override
            public void onResponse(ResponseObject<POIServerRequest.POIDBCheckResponse> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        POIServerRequest poiServerRequest = new POIServerRequest();
        // No headers are attached, matching the other calls in the first batch that run before
        // login.
        RequestBuilder.DefaultRequestBuilder<POIServerRequest.POIDBCheckResponse> builder = poiServerRequest.checkPOIDBCreationTimeRequest(null, listener);
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Requests the list of available map files and only reports whether the call succeeded.
     */
    private void getMapFilesNames() {
        final TextView tvLog = createLogView("Get Maps list");

        TransBaseRequest.TransListener<eu.nortetor.db.model.Map> listener = new TransBaseRequest.TransListener<eu.nortetor.db.model.Map>() {
            @Override
            public void onFinish(FinishResponse response) {

            }

            @Override
            public Class<eu.nortetor.db.model.Map> getDataType() {
                return eu.nortetor.db.model.Map.class;
            }

            @Override
            public void onResponse(ResponseObject<eu.nortetor.db.model.Map> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);

                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        MapDownloadServerRequest mapDownloadServerRequest = new MapDownloadServerRequest();
        // As with login, the listener is passed into the request object and no builder is enqueued
        // here.
        mapDownloadServerRequest.sendMapDownloadListRequest(null, listener);
    }

    /**
     * Fetches the logged-in user's orders; unlike its neighbours it has no null check for the
     * current user, relying on being called only after login succeeded.
     */
    private void getUserTasks() {
        final TextView tvLog = createLogView("Get User tasks");

        TransBaseRequest.TransListener<Order> listener = new TransBaseRequest.TransListener<Order>() {
            @Override
            public void onFinish(FinishResponse response) {

            }

            @Override
            public Class<Order> getDataType() {
                return Order.class;
            }

            @Override
            public void onResponse(ResponseObject<Order> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);

                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        UserTasksRequests userTasksRequests = new UserTasksRequests();
        // The current user is handed to getLogedUserTasks directly instead of headers and an
        // authentication handler being set on the builder here.
        RequestBuilder.DefaultRequestBuilder<Order> builder = userTasksRequests.getLogedUserTasks(listener,  Constants.getInstance().getCurrnetUser());
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Marks the first local task as done and sends it to the server with the current user's
     * headers.
     */
    private void  confirmTaskDone() {
        final TextView tvLog  = createLogView("Confirm Task Done");

        // The row is created before this check, so without a user it stays gray at "Request in
        // progres...".
        if (Constants.getInstance().getCurrnetUser() == null) {
            return;
        }
        int idTransUser = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
        List<Task> userTasksList = DatabaseManager.getInstance().getDBTask().getAllTasksForTransUserId(idTransUser);
        if (userTasksList == null || userTasksList.size() == 0) {
            tvLog.setText("NO TASKS TO CONFIRM DONE");
            tvLog.setBackgroundColor(Color.YELLOW);
            return;
        }
        // send info to server about task done
        Task taskToConfirmeDone = userTasksList.get(0);
        // These four changes are made on the in-memory Task only; this method does not save them
        // back to the database. Two separate new Date() calls may differ by a few milliseconds.
        taskToConfirmeDone.setUserConfirmationTime(new Date());
        taskToConfirmeDone.setStatus("1");
        taskToConfirmeDone.setConfirmationTime(new Date());
        taskToConfirmeDone.setConfirmationNotes("TT REST Request task confirm done");

        TransBaseRequest.TransListener<Task> listener = new TransBaseRequest.TransListener<Task>() {
            @Override
            public void onFinish(FinishResponse response) {

            }

            @Override
            public Class<Task> getDataType() {
                return Task.class;
            }

            @Override
            public void onResponse(ResponseObject<Task> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);

                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        RequestBuilder.DefaultRequestBuilder<Task> builder =  RequestTaskConfirmation.sendTaskConfirmTestRequest(taskToConfirmeDone, listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Creates a problem event for the first local task, stores it in the database, reads it back
     * and sends that stored copy to the server.
     */
    private void  reportTaskProblem() {
        final TextView tvLog  = createLogView("Report Task Problem");

        // As in confirmTaskDone, the row already exists, so an early return here leaves it gray.
        if (Constants.getInstance().getCurrnetUser() == null) {
            return;
        }
        int idTransUser = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
        List<Task> userTasksList = DatabaseManager.getInstance().getDBTask().getAllTasksForTransUserId(idTransUser);
        if (userTasksList == null || userTasksList.size() == 0) {
            tvLog.setText("NO TASKS TO REPORT PROBLEM");
            tvLog.setBackgroundColor(Color.YELLOW);
            return;
        }
        /***
         * CreateTaskEvent
        */
        TaskEvent mTaskEvent = new TaskEvent();

        // Fixed test values: the event type string, a free-text description, a delay of 180 and a
        // call-request flag of 1.
        String eventType =  "LbGeoStatPoliceControl";
        String description = "opis problemu";
        int delay = 180;
        int callRequest = 1;
        double latitude = 0;
        double longitude = 0;

        // Without a last known fix the event is sent with latitude and longitude 0, 0.
        Location lastKnownLocation = GPSUtility.getGpsUtility().getLastKnownLocation();
        if (lastKnownLocation != null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
        }

        Task task = userTasksList.get(0);

        mTaskEvent.setTask(task);
        mTaskEvent.setTransUser(Constants.getInstance().getCurrnetUser().getTransUser());
        mTaskEvent.setVehicle(Constants.getInstance().getCurrnetUser().getDrivenVehicle());
        mTaskEvent.setEventType(eventType);
        mTaskEvent.setDelay(delay);
        mTaskEvent.setDescription(description);
        mTaskEvent.setCallRequest(callRequest);
        mTaskEvent.setLatitude(latitude);
        mTaskEvent.setLongitude(longitude);
        mTaskEvent.setUserButtonPressTime(new Date());

        // The event goes through the database before sending; the request then carries the
        // instance returned by getLastAdded, not mTaskEvent.
        DatabaseManager.getInstance().getDBTaskEvent().createTaskEvent(mTaskEvent);

        // EVENT CREATED
        TaskEvent taskEventToSend = DatabaseManager.getInstance().getDBTaskEvent().getLastAdded();

        TransBaseRequest.TransListener<TaskEvent> listener = new TransBaseRequest.TransListener<TaskEvent>() {
            @Override
            public void onFinish(FinishResponse response) {

            }

            @Override
            public Class<TaskEvent> getDataType() {
                return TaskEvent.class;
            }

            @Override
            public void onResponse(ResponseObject<TaskEvent> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);

                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        // RequestTaskEvent builds the request statically from the event and listener; headers and
        // handler are added the same way as elsewhere.
        RequestBuilder.DefaultRequestBuilder<TaskEvent> builder =  RequestTaskEvent.sendTaskProblemRequest(taskEventToSend, listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Writes ten fake tracked locations for the current user into the local database so that
     * sendTrackedLocations has something to send.
     */
    private void createSampleLocations() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }
        int idUser = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
        int idOffice = Constants.getInstance().getCurrnetUser().getTransUser().getNoOffice();
        // A fixed vehicle id is stored in every sample location.
        int idVehicle = 654654;

        DatabaseManager.LocationDB locationDB = DatabaseManager.getInstance().getDBLocation();

        // Poland
        final int minX = 20;
        // Upper bounds are exclusive because of nextInt, so longitudes fall in 20..25 and
        // latitudes in 49..52, whole degrees only.
        final int maxX = 26;

        final int minY = 49;
        final int maxY = 53;
        Random r = new Random();
        // Ten points, one per loop pass, each with speed equal to its index 0..9.
        for (int i = 0; i< 10; i++) {
            // nextInt(6) yields 0..5, so X is 20..25; e.g. a draw of 2 gives 22.
            int X = r.nextInt(maxX - minX) + minX;
            int Y = r.nextInt(maxY - minY) + minY;

            Date data = new Date();
            // Each point is i seconds after now, so the ten timestamps are one second apart;
            // setSeconds carries values past 59 into the next minute.
            data.setSeconds(data.getSeconds() + i);

            eu.nortetor.db.model.Location location = new eu.nortetor.db.model.Location();
            location.setCreated(data);
            location.setIdUser(idUser);
            location.setIdVehicle(idVehicle);
            location.setIdOffice(idOffice);
            location.setSpeed(i);
            // Y is stored as latitude and X as longitude.
            location.setLatitude(Y);
            location.setLongitude(X);
            locationDB.addLocation(location);
        }
    }
    /**
     * Sends every location stored locally, first creating sample data when the table is empty.
     */
    private void  sendTrackedLocations() {
        final TextView tvLog = createLogView("Send Tracked locations");

        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }

        List<eu.nortetor.db.model.Location> listOfLocationsToSend = DatabaseManager.getInstance().getDBLocation().getAllLocations();
        // Empty or null triggers one round of sample creation and a fresh read.
        if (listOfLocationsToSend == null || listOfLocationsToSend.size() == 0) {
            // no data -> create some samples
            createSampleLocations();
            listOfLocationsToSend = DatabaseManager.getInstance().getDBLocation().getAllLocations();
            // Yellow here means that even the sample locations could not be read back.
            if (listOfLocationsToSend == null || listOfLocationsToSend.size() == 0) {
                tvLog.setText("No locations to send");
                tvLog.setBackgroundColor(Color.YELLOW);
            }
        }
        TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
            @Override
            public void onFinish(FinishResponse response) {

            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onResponse(ResponseObject<String> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);

                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        RequestBuilder.DefaultRequestBuilder<String> builder =  new TrackingServerRequest().sendLocationsRequest(listOfLocationsToSend, listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    private void sendTaskPicture() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }
        final TextView tvLog = createLogView("Send task Picture");
        tvLog.setText("TODO");
        tvLog.setBackgroundColor(Color.WHITE);
    }

    private void deleteTaskPicture() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }
        final TextView tvLog = createLogView("Delete task Picture");
        tvLog.setText("TODO");
        tvLog.setBackgroundColor(Color.WHITE);
    }

    /**
     * Returns the picture of the last office vehicle, in database order, whose mongo id is
     * non-null and non-empty; null when there is no user, no vehicle list or no such picture.
     */
    private Picture findVehiclePicture() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            return null;
        } else {
            Picture result = null;
            List<Vehicle> vehicles = DatabaseManager.getInstance().getDBVehicles().getOfficeVehicles(Constants.getInstance().getCurrnetUser().getTransUser().getOffice());
            if (vehicles != null) {
                // Later matches overwrite earlier ones, e.g. with three vehicles where the second
                // and third have ids, the third's picture is returned.
                for (Vehicle vehicle : vehicles) {
                    Picture tmpPic = vehicle.getPicture();
                    // The empty-string test keeps vehicles without a server-side picture id from
                    // being chosen.
                    if (tmpPic != null && tmpPic.getMongoId() != null && !tmpPic.getMongoId().equals("")) {
                        result  = tmpPic;
                    }
                }
            }
            return result;
        }
    }
    /**
     * Downloads the chosen vehicle picture as a Bitmap using an image request with the current
     * user's headers, outside the builder pattern used by the other calls.
     */
    private void getVehiclePicture() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }
        final TextView tvLog = createLogView("Get Vehicle Picture");
        Picture picture = findVehiclePicture();
        if (picture == null) {
            tvLog.setText("onResponse: NO PICTURE TO DL");
            tvLog.setBackgroundColor(Color.YELLOW);
            return;
        }
        // Image requests take plain Volley listeners, so errors and success are wired separately
        // instead of through a TransListener.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        Response.Listener<Bitmap> successListener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bmp) {
                if ( bmp != null) {
                    tvLog.setText("onResponse: RESULT_SUCCESS");
                    tvLog.setBackgroundColor(Color.GREEN);
                } else {
                    tvLog.setText("onResponse: BITMAP IS NULL");
                    tvLog.setBackgroundColor(Color.YELLOW);
                }
            }
        };
        // findVehiclePicture already excludes null and empty ids, so in practice this only catches
        // the literal text "null" in any letter case; the method then returns and the row stays
        // gray.
        if (picture.getMongoId() == null || picture.getMongoId().length() == 0 || picture.getMongoId().equalsIgnoreCase("null")) {
            // TODO show error
            return;
        } else { // MongoId - thats the way pictures are kept on server
            // The picture is addressed by its mongo id under this path, and RestHelper.prepareUrl
            // turns the path into a full URL.
            String pictureUrl = RestHelper.prepareUrl("/drive/pictures/vehicle/id/" + picture.getMongoId());
            // The two zeros and the null are passed through to TransImageRequest unchanged, along
            // with the fixed string argument.
            TransImageRequest request = new TransImageRequest(pictureUrl , successListener, 0, 0, null, errorListener,"td2531efbf6ad4328.07769567");
            request.setHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()).prepareHeaders());
            AuthenticationError.AuthenticationErrorSynchCurrentUser authError = new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData);
            // The handler and the request are linked both ways before enqueueing: the handler gets
            // the request, and the request gets the handler.
            authError.setRequest(request);
            request.setRequestAuthentication(authError);
            RestRequest.getInstance().addRequest(request);
        }
    }

    /**
     * Downloads the current trans user's profile picture, but only if the stored picture URL looks
     * like an absolute http(s) address.
     */
    private void getProfilePicture() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }
        final TextView tvLog = createLogView("Get Profile Picture");
        Picture picture = Constants.getInstance().getCurrnetUser().getTransUser().getPicture();
        // No picture record, or one without a URL, gives a yellow row and no request.
        if (picture == null || picture.getUrl() == null) {
            tvLog.setText("onResponse: NO PICTURE TO DL");
            tvLog.setBackgroundColor(Color.YELLOW);
            return;
        }
        // start downloading picture
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }
        };
        Response.Listener<Bitmap> successListener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bmp) {
                if ( bmp != null) {
                    tvLog.setText("onResponse: RESULT_SUCCESS");
                    tvLog.setBackgroundColor(Color.GREEN);
                } else {
                    tvLog.setText("onResponse: BITMAP IS NULL");
                    tvLog.setBackgroundColor(Color.YELLOW);
                }
            }
        };
        // A relative or malformed stored URL is reported at once through the error listener,
        // without touching the network.
        if (!picture.getUrl().startsWith("http")) {
            // Called synchronously, so the row turns red with a text like "CAUSE:null", the
            // message below, and "SRV CODE:null", since this error has no network response.
            errorListener.onErrorResponse(new VolleyError("Picture url is not a url:" + picture.getUrl()));
        } else {
            // The request URL is built from the trans id, not from picture.getUrl(): dashes become
            // underscores and ".jpg" is appended, so "2-31" becomes "2_31.jpg" before
            // preparePicturesUrl.
            String pictureUrl = RestHelper.preparePicturesUrl(Constants.getInstance().getCurrnetUser().getTransUser().getTransId().replace('-', '_') + ".jpg");
            TransImageRequest request = new TransImageRequest(pictureUrl , successListener, 0, 0, null, errorListener,"td2531efbf6ad4328.07769567");
            request.setHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()).prepareHeaders());
            AuthenticationError.AuthenticationErrorSynchCurrentUser authError = new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData);
            authError.setRequest(request);
            request.setRequestAuthentication(authError);
            RestRequest.getInstance().addRequest(request);
        }
    }

    /**
     * Sends the device's GCM registration id to the server, or starts registration when there is
     * none yet.
     */
    private void  sendRegisterGCMRegId() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }
        final TextView tvLog = createLogView("Register GCM regId");

        String regId = GCMManager.getInstance(mContext).getRegistrationId();
        // getRegistrationId must return a non-null string here. When it is empty, registration is
        // started and the method returns, leaving the row gray; a later run can then send the id.
        if (regId.equals("")) {
            Toast.makeText(mContext, "No regId", Toast.LENGTH_LONG).show();
            GCMManager.getInstance(mContext).register();
            return;
        }

        TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<String> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        // TODO save this user is GCM
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }
        };

        // The listener is passed into sendGCMRegIdRequest, so only headers and the handler are
        // added afterwards.
        GCMServerRequest request = new GCMServerRequest();
        RequestBuilder.DefaultRequestBuilder<String> builder =  request.sendGCMRegIdRequest(regId, listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        RestRequest.getInstance().addRequest(builder.getRequest());
    }

    /**
     * Asks the server to send a GCM message with the payload "test", using the same header and
     * handler setup as the other authenticated calls.
     */
    private void  sendGCMSyncNow() {
        if (Constants.getInstance().getCurrnetUser() == null) {
            // TODO show error
            return;
        }
        final TextView tvLog = createLogView("Send GCM SyncNow");

        TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<String> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);

                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<String> getDataType() {
                return String.class;
            }
        };
        GCMServerRequest request = new GCMServerRequest();
        // The message text is fixed.
        RequestBuilder.DefaultRequestBuilder<String> builder =  request.sendGCMMsgRequest("test", listener);
        builder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));

        // The built request is held in a typed local before it is enqueued; the outcome is the
        // same as enqueuing builder.getRequest() directly.
        TransRequest<String> transRequest = builder.getRequest();
        RestRequest.getInstance().addRequest(transRequest);
    }


    /**
     * Formats a Volley error as three lines: cause, message and HTTP status, e.g. a 401 with
     * message "x" and no cause gives "onErrorResponse, CAUSE:null", "MSG:x", "SRV CODE:401".
     */
    private String getVolleyErrorString(VolleyError error) {
        StringBuilder builder = new StringBuilder();
        builder.append("onErrorResponse, CAUSE:");
        // StringBuilder.append writes "null" for a missing cause or message instead of failing.
        builder.append(error.getCause());
        builder.append(System.getProperty ("line.separator"));
        builder.append("MSG:");
        builder.append(error.getMessage());
        builder.append(System.getProperty ("line.separator"));
        builder.append("SRV CODE:");
        // networkResponse is null when no HTTP response arrived, such as a timeout or a connection
        // failure, hence the explicit "null" text.
        builder.append(error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "null");
        // Also prints the stack trace to standard error, as a side effect of building the display
        // text.
        error.printStackTrace();
        return  builder.toString();
    }

    // ---------------------DICTIONARY--------------------
    private void getDictionary(final DictionaryType dictionaryType) {
        // The check comes before the label and row are made, so without a user only a toast shows,
        // once for each dictionary type requested.
        if (Constants.getInstance().getCurrnetUser() == null) {
            Toast.makeText(mContext, "No user loged IN", Toast.LENGTH_LONG).show();
            return;
        }
        String dictionaryDesc = "Get Dictionary ";
        // Builds the row label from the type; the switch has no default, so a type not listed
        // keeps the bare "Get Dictionary " label.
        switch (dictionaryType){
            case DICTIONARY_ADRS:
                dictionaryDesc+="ADRS";
                break;
            case DICTIONARY_LOAD_TYPES:
                dictionaryDesc+="Load Types";
                break;
            case DICTIONARY_PACKAGE:
                dictionaryDesc+="Package";
                break;
            case DICTIONARY_REQUIREMENTS:
                dictionaryDesc+="Requirements";
                break;
            case DICTIONARY_VEHICLE_BODY_TYPES:
                dictionaryDesc+="Vehicle Body Types";
                break;
        }

        // Each of the five dictionary calls gets its own row and listener, so their results are
        // reported independently.
        final TextView tvLog = createLogView(dictionaryDesc);

        TransBaseRequest.TransListener<DictionaryServerRequest.DictionaryEntry> listener = new TransBaseRequest.TransListener<DictionaryServerRequest.DictionaryEntry>() {
            @Override
            public void onFinish(FinishResponse response) {
            }

            @Override
            public void onResponse(ResponseObject<DictionaryServerRequest.DictionaryEntry> response) {
                int rsult_code = response.getCode();
                switch (rsult_code){
                    case ResponseCodes.RESULT_SUCCESS:
                        tvLog.setText("onResponse: RESULT_SUCCESS");
                        tvLog.setBackgroundColor(Color.GREEN);
                        break;
                    // TODO error messages
                    default:
                        tvLog.setText("onResponse, response Code:" + String.valueOf(rsult_code) + ". Msg:" + response.getMessage());
                        tvLog.setBackgroundColor(Color.YELLOW);
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                tvLog.setText(getVolleyErrorString(error));
                tvLog.setBackgroundColor(Color.RED);
            }

            @Override
            public Class<DictionaryServerRequest.DictionaryEntry> getDataType() {
                return DictionaryServerRequest.DictionaryEntry.class;
            }
        };
        // enqueue dictionary request for the given type and locale language
        DictionaryServerRequest dictionaryServerRequest = new DictionaryServerRequest();
        // The device locale's language code, such as "pl" or "en", selects the dictionary
        // language.
        String languageISO2 = mContext.getResources().getConfiguration().locale.getLanguage();
        RequestBuilder.DefaultRequestBuilder<DictionaryServerRequest.DictionaryEntry> tBuilder = dictionaryServerRequest.getDictionary(dictionaryType, languageISO2);
        tBuilder.setRequestHeaders(new RequestHeadersUser(Constants.getInstance().getCurrnetUser()));
        tBuilder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
        // getDictionary is given only the type and language, so the data type and listener are
        // attached to the builder here, before the request is taken from it.
        tBuilder.setDataType(DictionaryServerRequest.DictionaryEntry.class);
        // A fixed request id string is set on the builder, the only call in this class that sets
        // one.
        tBuilder.setRequestId("eu.nortetor.synch.SynchService");
        tBuilder.setListener(listener);

        RestRequest.getInstance().addRequest(tBuilder.getRequest());
    }
}
