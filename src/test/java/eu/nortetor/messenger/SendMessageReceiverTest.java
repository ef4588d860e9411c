package eu.nortetor.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import eu.nortetor.AppTest;
import eu.transmessenger.EventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendMessageReceiverTest {

    @Test
    public void messagesGoThroughTheMessengerApp() {
        List<EventData> sent = AppTest.messenger();

        EventData message = new EventData();
        message.setmMsgReceiverTransId("115-1");
        message.setmMsgText("Unloaded in Berlin");
        LocalBroadcastManager.getInstance(AppTest.app()).sendBroadcast(new Intent(SendMessageReceiver.BROADCAST_FILTER)
                .putExtra(SendMessageReceiver.BROADCAST_PARAM_EVENT_DATA, message));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sent.size());
        assertEquals("115-1", sent.get(0).getmMsgReceiverTransId());
        assertEquals("Unloaded in Berlin", sent.get(0).getmMsgText());
    }
}
