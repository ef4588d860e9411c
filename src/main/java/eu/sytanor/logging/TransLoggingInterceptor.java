package eu.sytanor.logging;

import eu.dorrario.Log.TransLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call through TransLogger: at BODY the request line and the response code and body.
 */
public class TransLoggingInterceptor implements Interceptor {
    public enum Level {
        NONE, BODY
    }

    private static final long MAX_LOGGED_BODY = 64 * 1024;
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        TransLogger.getLogger().d("--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        TransLogger.getLogger().d("<-- " + response.code() + " " + request.url() + " "
                + response.peekBody(MAX_LOGGED_BODY).string());
        return response;
    }
}
