/*
 * Starts an online login by handing the credentials and the response listener to a new
 * LogInServerRequest; it also exposes a static in-progress flag through a synchronized getter.
 */
package eu.nortetor.proxy;

import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.rest.request.LogInServerRequest;

public class ProxyLogin {

    /**
     * Starts as false and is read through IsLoginInProgrss.
     */
    private static Boolean loginInProgress = false;

    public synchronized static Boolean IsLoginInProgrss() {
        return loginInProgress;
    }

    public static void LogInOnline(String emailOrTransId, String password, TransBaseRequest.TransListener<LogInServerRequest.LoginResponse> listenerToCall) {
        // A new request object is built for every login call.
        LogInServerRequest loginRequest = new LogInServerRequest();
        loginRequest.logIn(emailOrTransId, password, listenerToCall);
    }
}
