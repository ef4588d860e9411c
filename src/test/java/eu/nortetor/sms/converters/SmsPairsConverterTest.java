package eu.nortetor.sms.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.fensatia.UserProfileDataParser;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Office;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** The pairs of the SMS API: "key~value" joined by "|", read from the dispatcher's SMS and written into the driver's. */
@RunWith(RobolectricTestRunner.class)
public class SmsPairsConverterTest {

    private final SmsPairsConverter converter = new SmsPairsConverter();

    @Test
    public void anOrderIsReadWithItsTasksAndContactPerson() {
        Order order = converter.convertToOrder("iO~9500|iT~9600|tt~unloading|d~17000000|st~90|iCT~4|ci~Wroclaw"
                + "|iT~9601|tt~loading|cn~Kappa|un~Anna|us~Nowak|iOF~115|uNL~1|up~600100200");

        assertEquals(9500, order.getIdOrder());
        Task[] tasks = order.getTasks().toArray(new Task[0]);
        assertEquals(2, tasks.length);
        Task unloading = tasks[0];
        assertEquals("unloading", unloading.getTaskType());
        assertEquals(new Date(17000000L * 100000), unloading.getDate());
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(midnight.getTimeInMillis() + 90 * 60000, unloading.getStartTime().getTime(), 1000);
        assertEquals(4, unloading.getIdConfirmationTask());
        assertEquals("Wroclaw", unloading.getCity());
        assertEquals("Kappa", tasks[1].getCompanyName());
        assertEquals(order, tasks[1].getOrder());
        assertEquals("115-1", order.getContactPerson().getTransId());
        assertEquals("600100200", order.getContactPerson().getPhone());
    }

    @Test
    public void aContactWithoutSurnameAndARequestForAnotherUserAreDropped() {
        assertNull(converter.convertToOrder("iO~9500|iT~9600|un~Anna|iOF~115|uNL~1").getContactPerson());

        UserProfileDataParser profile = UserProfileDataParser.parseProfileData("{\"idUser\":5001}");
        assertEquals("Anna Nowak", converter.convertToLocationMsg("OUn~Anna Nowak|Ui~5001", profile));
        assertNull(converter.convertToLocationMsg("OUn~Anna Nowak|Ui~5002", profile));
    }

    @Test
    public void aLocationAndATaskEventAreWrittenAsPairs() {
        Location location = new Location();
        location.setIdUser(5001);
        location.setIdVehicle(301);
        location.setLatitude(51.2);
        location.setLongitude(17.1);
        assertEquals("2iU~5001|lo~17.1|la~51.2|v~301.0", converter.convertLocationToSms(location));

        Order order = new Order();
        order.setIdOrder(9001);
        Task task = new Task();
        task.setIdTask(7001);
        task.setOrder(order);
        Office office = new Office();
        office.setIdOffice(115);
        TransUser driver = new TransUser();
        driver.setIdTransUser(5001);
        driver.setOffice(office);
        TaskEvent event = new TaskEvent();
        event.setEventType("LbGeoStatReportEntry");
        event.setTask(task);
        event.setTransUser(driver);
        event.setUserButtonPressTime(new Date(1700000000000L));
        assertEquals("1it~7001|t~10|p~1700000000|io~9001|itu~5001|iof~115", converter.convertEventTaskToSMS(event));
        event.setLatitude(51.2);
        event.setLongitude(17.1);
        event.setDelay(30);
        task.setIdConfirmationTask(4);
        assertEquals("1it~7001|t~10|p~1700000000|la~51.2|lo~17.1|io~9001|itu~5001|iof~115|d~30|ct~4", converter.convertEventTaskToSMS(event));
    }
}
