// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), a service that is shut down for
// good: the app's calls only; registering fails with an IOException, as the real service does now.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    /** The type of a regular message, the one that carries the sender's data. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** The intent extra naming a message's type; intents without it hold a regular message. */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
