package eu.nortetor.synch.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Task;
import eu.nortetor.server.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** An order as the order list gives it, with the optional fields left out. */
@RunWith(RobolectricTestRunner.class)
public class JsonOrderTest {

    @Test
    public void missingFieldsStayEmptyAndScaledCoordinatesAreRead() throws Exception {
        Order order = Constants.gsonSerializer().fromJson("{\"idOrder\":9,\"idUser\":5001,\"status\":\"1\","
                + "\"cargo\":[{\"id\":3}],\"adrs\":[],\"bodies\":[{\"id\":7}],\"requirements\":[],\"load_types\":[],"
                + "\"tasks\":[{\"idTask\":4,\"lat\":5112340,\"lon\":16.5,\"confirmationTime\":null,"
                + "\"userConfirmationTime\":{\"date\":\"2026-01-02 10:30:00\"},\"TaskEvents\":[]}]}", Order.class);

        assertEquals(9, order.getIdOrder());
        assertNull(order.getNote());
        assertNull(order.getCreatedDate());
        assertNull(order.getContactPerson());
        // No user is signed in and none is stored under that id.
        assertNull(order.getExecutePerson());
        // A dictionary entry that is not stored yet.
        assertNull(order.getBodies().iterator().next().getDictionaryVehicleBody());
        assertEquals(1, order.getCargoes().size());
        Task task = order.getTasks().iterator().next();
        assertEquals(51.1234f, task.getLat(), 1e-4f);
        assertEquals(16.5f, task.getLon(), 1e-6f);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-01-02 10:30:00"), task.getConfirmationTime());
        assertNull(task.getDate());
        assertNull(task.getAddressNote());
        assertTrue(task.getIsSynch());
        assertEquals(0, task.getIdConfirmationTask());
    }

    @Test
    public void nullEntriesAreSkippedAndWesternScaledCoordinatesAreRead() {
        Order order = Constants.gsonSerializer().fromJson("{\"idOrder\":9,\"idUser\":5001,\"status\":\"1\","
                + "\"cargo\":[null,{\"id\":3}],\"adrs\":[null],\"bodies\":[null],\"requirements\":[null],\"load_types\":[null],"
                + "\"tasks\":[null,{\"idTask\":4,\"lat\":-3312340,\"lon\":-512340,\"TaskEvents\":[null]}]}", Order.class);

        assertEquals(1, order.getCargoes().size());
        assertEquals(0, order.getBodies().size());
        assertEquals(1, order.getTasks().size());
        Task task = order.getTasks().iterator().next();
        assertEquals(-33.1234f, task.getLat(), 1e-4f);
        assertEquals(-5.1234f, task.getLon(), 1e-4f);
        assertEquals(0, task.getTaskEvents().size());
    }
}
