package eu.nortetor.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dorrario.welcome_screen.WelcomeScreen;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskListVerticalFragmentTest {

    @After
    public void leave() {
        Driver.leave();
    }

    @Test
    public void listsTheTasksByDaySearchesSyncsANewOrderAndOpensATask() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        TasksListAdapter rows = Driver.rows(main, 4);
        // 7001 is today from 8 to 10, 7002 tomorrow, 7003 in two days.
        assertEquals(LocalTime.now().isBefore(LocalTime.of(10, 0)) ? "Today" : "Expired", Driver.section(rows, 7001));
        assertEquals("Tomorrow", Driver.section(rows, 7002));
        assertEquals(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), Driver.section(rows, 7003));
        ViewGroup list = (ViewGroup) main.findViewById(R.id.task_list_vertical_expandable_list);
        assertEquals(rows.getSections()[0], ((TextView) list.getChildAt(0).findViewById(R.id.header)).getText().toString());

        main.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView search = searchView(main.getWindow().getDecorView());
        type(search, "Po");
        assertEquals(4, Driver.rows(main, 4).getCount());
        type(search, "Pozn");
        assertEquals("Poznań", Driver.rows(main, 1).getItem(0).getCity());
        type(search, "");
        Driver.rows(main, 4);

        int idOrder = StandInServer.dispatch(9001, 5001);
        Driver.pullDown((ViewGroup) main.findViewById(R.id.tasksSwipeRefreshLayout));
        assertEquals(SynchService.SynchType.ORDER_LIST, Driver.sync().getSerializableExtra("synchType"));
        rows = Driver.rows(main, 6);
        Task added = null;
        for (int position = 0; position < rows.getCount(); position++) {
            if (rows.getItem(position).getOrder().getIdOrder() == idOrder) {
                added = rows.getItem(position);
            }
        }
        assertEquals(added.getIdTask(), Driver.open(main, added.getIdTask()).getArguments().getInt("task_id"));
    }

    @Test
    public void closingTheAppRightAfterTypingASearchEndsQuietly() {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        Driver.rows(main, 4);
        main.getWindow().getDecorView().findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        searchView(main.getWindow().getDecorView()).setQuery("Pozn", false);
        Driver.leave(); // within the second the list waits for typing to pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDriverWithoutTasksSeesTheEmptyScreenAndTheTutorialUntilAnOrderComes() throws Exception {
        TransMainActivity main = Driver.start("115-77", "kierowca2", EmptyTaskListFragment.class);
        AppTest.waitFor("the first sync to end empty", () -> main.findViewById(R.id.empty_task_list_text).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.bHowItWorks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeScreen tutorial = (WelcomeScreen) main.getSupportFragmentManager().findFragmentByTag("WELCOME_SCREEN");
        assertTrue(tutorial.getDialog().isShowing());
        tutorial.dismiss();

        StandInServer.dispatch(9001, 5002);
        Driver.pullDown((ViewGroup) main.findViewById(R.id.tasksNoTaskSwipeRefreshLayout));
        Driver.sync();
        AppTest.waitFor("the task list", () -> Driver.content(main) instanceof TaskListVerticalFragment);
        Driver.rows(main, 2);
    }

    @Test
    public void sectionsFollowTheDaysThenExpiredWithoutDateWaitingForCmrAndArchived() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        Driver.rows(main, 4);
        Order order = DatabaseManager.getInstance().getDBOrder().getOrder(9001);
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        task(order, 1, threeDaysAgo.getTime(), -1);
        task(order, 2, null, -1);
        task(order, 3, new Date(), 0);
        task(order, 4, new Date(), 2);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(TaskListVerticalFragment.UPDATE_LIST_ACTION));

        TasksListAdapter rows = Driver.rows(main, 8);
        List<String> sections = Arrays.asList(rows.getSections());
        assertEquals(Arrays.asList("Expired", "Without date", "Waiting for CMR", "Archived"), sections.subList(sections.size() - 4, sections.size()));
        assertEquals(Arrays.asList("Expired", "Without date", "Waiting for CMR", "Archived"),
                Arrays.asList(Driver.section(rows, 1), Driver.section(rows, 2), Driver.section(rows, 3), Driver.section(rows, 4)));
    }

    @Test
    public void searchMatchesCityCompanyAddressTimeWindowAndOrderNumber() {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        Driver.rows(main, 4);
        assertEquals(Arrays.asList(7001), search("wroclaw"));
        assertEquals(Arrays.asList(7001), search("slaska"));
        assertEquals(Arrays.asList(7002), search("Głogowska 200"));
        assertEquals(Arrays.asList(7002), search("14:00 - 16:00"));
        assertEquals(Arrays.asList(7003, 7004), search("ZL/2031/102"));
        assertEquals(Collections.emptyList(), search("Hamburg"));
    }

    private static List<Integer> search(String text) {
        List<Integer> ids = new ArrayList<>();
        for (Task task : DatabaseManager.getInstance().getDBTask().getAllTaskMatchedBySearchString(5001, text, "from", "to")) {
            ids.add(task.getIdTask());
        }
        Collections.sort(ids);
        return ids;
    }

    /** A task of the order; a confirmed one (cmr 0 or more) has a confirmation event. */
    private static void task(Order order, int id, Date date, int cmr) throws Exception {
        Task task = new Task();
        task.setIdTask(id);
        task.setOrder(order);
        task.setTaskType("loading");
        task.setCity("City " + id);
        task.setDate(date);
        task.setEndTime(date);
        task.setCMRPicturesCount(Math.max(cmr, 0));
        DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao().create(task);
        if (cmr >= 0) {
            TaskEvent event = new TaskEvent();
            event.setTask(task);
            event.setTransUser(Constants.getInstance().getCurrnetUser().getTransUser());
            event.setEventType(Task.EventTypes.CONFIRMATION);
            event.setUserButtonPressTime(date);
            DatabaseManager.getInstance().getDBTaskEvent().createTaskEvent(event);
        }
    }

    /** Types into the action bar's search and waits the second the list waits for typing to pause. */
    private static void type(SearchView search, String text) {
        search.setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
