package eu.nortetor.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import eu.nortetor.AppTest;
import eu.transmessenger.EventData;
import eu.transmessenger.ISocketEventRemote;
import eu.transmessenger.ISocketEventRemoteCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendMessageReceiverTest {

    @Test
    public void messagesGoThroughTheMessengerApp() {
        final List<String> sent = new ArrayList<>();
        // The messenger app on the device, serving its interface.
        ISocketEventRemote.Stub messenger = new ISocketEventRemote.Stub() {
            @Override
            public void registerSocketEventCallback(ISocketEventRemoteCallback callback) {
            }

            @Override
            public void unregisterSocketEventCallback(ISocketEventRemoteCallback callback) {
            }

            @Override
            public void sendSocketEvent(EventData eventData) {
                sent.add(eventData.getmMsgReceiverTransId() + ": " + eventData.getmMsgText());
            }
        };
        shadowOf(AppTest.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ISocketEventRemote.class.getCanonicalName()).setPackage("eu.tmapplication"),
                new ComponentName("eu.tmapplication", "eu.tmapplication.SocketService"), messenger);

        EventData message = new EventData();
        message.setmMsgReceiverTransId("115-1");
        message.setmMsgText("Unloaded in Berlin");
        LocalBroadcastManager.getInstance(AppTest.app()).sendBroadcast(new Intent(SendMessageReceiver.BROADCAST_FILTER)
                .putExtra(SendMessageReceiver.BROADCAST_PARAM_EVENT_DATA, message));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[115-1: Unloaded in Berlin]", sent.toString());
    }
}
