package eu.nortetor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.nortetor.library.TransMainActivity;
import eu.nortetor.tasks.TaskListVerticalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example (not one of the job tests): the app started as Android starts it,
 * for a driver who logged in on the login screen, followed to its main screen, which is printed.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        final TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        final ViewGroup content = (ViewGroup) main.findViewById(R.id.flNorteTorMainContent);
        AppTest.waitFor("the task list", () -> main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent)
                instanceof TaskListVerticalFragment && ((ListView) content.findViewById(R.id.task_list_vertical_expandable_list)).getCount() > 0);
        System.out.println("== " + main.getSupportActionBar().getTitle());
        System.out.println("menu: " + ((TextView) main.findViewById(R.id.tvMainMenuHeader)).getText());
        print(content);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("-");
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
