package eu.nortetor.synch.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.j256.ormlite.dao.Dao;

import eu.jalrefen.rest.RestRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.Sync;
import eu.nortetor.synch.SynchService.SynchType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules of the upload queue (SynchTypeSynchFromDb and RequestDataAbstract). */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private DatabaseManager db;
    private Dao<DataSynch, Integer> queue;

    @Before
    public void setUp() {
        db = DatabaseManager.getInstance();
        queue = db.getDBNorteTorHelper().getDataSynchDao();
        Sync.logIn("115-76", "kierowca1");
        Sync.run(SynchType.ORDER_LIST, null);
    }

    @Test
    public void rowsGoOutWithTheirMethodDependantsAfterTheirRowAndOtherUsersRowsStay() throws Exception {
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        RequestQueue.RequestFinishedListener<Object> recorder = request -> {
            String path = URI.create(request.getUrl()).getPath();
            if (!path.contains("reciveConfirmation")) {
                sent.add(METHODS[request.getMethod()] + " " + path);
            }
        };
        RestRequest.getInstance().getQueue().addRequestFinishedListener(recorder);
        // 115-77 used the device before and left a change in the queue.
        TransUser theirProfile = new TransUser();
        theirProfile.setIdTransUser(5002);
        theirProfile.setOffice(Constants.getInstance().getCurrnetUser().getTransUser().getOffice());
        User other = new User();
        other.setTransUser(theirProfile);
        other.setNoOffice(115);
        other.setNoLogin(77);
        other.setEmail("biuro@transspeed.example");
        assertTrue(db.getDBUsers().addOrUpdateUser(other));
        DataSynch theirs = new DataSynch();
        theirs.setUser(other);
        theirs.setTableName("TransUsers");
        theirs.setType(DataSynch.Type.UPDATE);
        theirs.setRowId(5002);
        theirs.setData("{}");
        theirs.setDate(new Date());
        queue.create(theirs);
        DatabaseManager.TaskDB tasks = db.getDBTask();
        Task unloaded = tasks.getTaskWithOrder(7002);
        unloaded.setUserConfirmationTime(new Date());

        assertTrue(tasks.confirmTask(unloaded, Sync.photo("cmr.jpg")));
        Sync.run(SynchType.DATASYNC, null);
        String mongoId = new ArrayList<>(tasks.getTaskWithOrder(7002).getTaskPictures()).get(0).getPicture().getMongoId();
        // The photo taken off again; an acceptance before the task has a confirmation id.
        assertTrue(tasks.confirmTask(tasks.getTaskWithOrder(7002), Collections.<Picture>emptyList()));
        assertTrue(tasks.acceptTask(tasks.getTaskWithOrder(7003)));
        Sync.run(SynchType.DATASYNC, null);
        RestRequest.getInstance().getQueue().removeRequestFinishedListener(recorder);

        assertEquals(Arrays.asList("PUT /drive/tasks/", "POST /drive/pictures/task/",
                "PUT /drive/tasks/", "DELETE /drive/pictures/task/id/" + mongoId,
                "GET /drive/orders/idUser/5001/orderStatus/1,2,3,4,5/idOrder/9002", "PUT /drive/taskacceptance/"), sent);
        assertEquals(Collections.singletonList(theirs.getId()), ids(queue.queryForAll()));
        // The confirmation id came with the order: stored, and the acceptance kept.
        assertNotEquals(0, tasks.getTaskWithOrder(7003).getIdConfirmationTask());
        assertNotNull(tasks.getTaskWithOrder(7003).getUserAcceptanceTime());
    }

    @Test
    public void aRefusedUploadStaysForTheNextRun() throws Exception {
        List<Picture> photo = Sync.photo("arrival.jpg");
        // The camera screen has not written the file yet.
        assertTrue(new File(photo.get(0).getPath()).delete());
        TaskEvent arrival = TaskEvent.prepareTaskEvent("LbGeoStatReportEntry", db.getDBTask().getTaskWithOrder(7001));
        assertTrue(db.getDBTaskEvent().addTaskEvent(arrival, photo));

        Sync.run(SynchType.DATASYNC, null);

        List<DataSynch> left = queue.queryForAll();
        assertEquals(1, left.size());
        assertEquals("TaskEventPictures", left.get(0).getTableName());

        Sync.photo("arrival.jpg");
        Sync.run(SynchType.DATASYNC, null);

        assertEquals(0, queue.countOf());
    }

    private static List<Integer> ids(List<DataSynch> rows) {
        List<Integer> ids = new ArrayList<>();
        for (DataSynch row : rows) {
            ids.add(row.getId());
        }
        return ids;
    }
}
