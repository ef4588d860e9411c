package eu.dorrario.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LauncherActivity.ListItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.dorrario.camera.CameraActivityTest;
import eu.dorrario.validation.IValidationControl;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.tasks.TaskProblem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The controls as the app's layouts hold them (inflated as the screens inflate them), or, for
 * controls no layout of the app holds yet, as a layout with the attributes they read would create
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /** The device's media store, which gives a capture's output file back as it is when asked to scan it. */
    public static class FileMediaStoreProvider extends CameraActivityTest.MediaStoreProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
    }

    private AppCompatActivity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @Test
    public void acceptButtonSendsClicksToEveryListenerAndShowsLoading() {
        show(R.layout.fragment_task_problem);
        TransAcceptButton button = activity.findViewById(R.id.btTaskReportProblem);
        List<View> clicks = new ArrayList<>();
        button.setOnClickListener(clicks::add);
        button.setOnClickListener(clicks::add);
        button.performClick();
        assertEquals(2, clicks.size());

        int padding = button.getPaddingLeft();
        button.setLoadingState(true);
        assertTrue(button.getCompoundDrawables()[0] instanceof LayerDrawable);
        assertFalse(button.isClickable());
        button.setLoadingState(false);
        assertNull(button.getCompoundDrawables()[0]);
        assertTrue(button.isClickable());
        assertEquals(padding, button.getPaddingLeft());
    }

    @Test
    public void checkBoxArrowShowsWhetherItsTargetIsExpanded() {
        TextView details = add(new TextView(activity));
        details.setId(R.id.mvControlHeaderLeft);
        details.setVisibility(View.GONE);
        TransCheckBox box = add(new TransCheckBox(activity, attrs().addAttribute(R.attr.animationTarget, "@id/mvControlHeaderLeft").build()));
        tap(box);
        assertEquals(R.drawable.arrow_up, shadowOf(box.getCompoundDrawables()[2]).getCreatedFromResId());
        idle(Duration.ofSeconds(1));
        tap(box);
        assertEquals(R.drawable.arrow_down, shadowOf(box.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void validatedControlsShowTheirErrorState() {
        show(R.layout.fragment_edit_profile);
        TransEditText name = activity.findViewById(R.id.user_name);
        assertFalse(name.isValid());
        assertErrorShown(name, true);
        name.setText("Jan");
        assertTrue(name.isValid());
        assertErrorShown(name, false);

        TransCheckBox statute = add(new TransCheckBox(activity, validated("required")));
        for (IValidationControl control : Arrays.asList(statute, (TransSpinner) activity.findViewById(R.id.office_country),
                add(new TransTextView(activity, validated("email"))), add(new TransAutoCompleteTextView(activity, validated("transId"))))) {
            assertFalse(control.isValid());
            assertErrorShown((View) control, true);
        }
        statute.setChecked(true);
        assertTrue(statute.isValid());
        assertErrorShown(statute, false);
    }

    @Test
    public void imageStateButtonsCheckOneOfTheirGroup() {
        show(R.layout.fragment_task_problem);
        TransImageStateButton traffic = activity.findViewById(R.id.taskReportTraffic);
        TransImageStateButton border = activity.findViewById(R.id.taskReportBoarder);
        tap(traffic);
        assertTrue(traffic.isChecked());
        assertTrue(((CheckedImageView) traffic.findViewById(R.id.image)).isChecked());
        tap(border);
        assertTrue(border.isChecked());
        assertFalse(traffic.isChecked());
        tap(border);
        assertFalse(border.isChecked());
    }

    @Test
    public void imageStateButtonTurnsOnWhenTappedOnTheScreen() {
        show(R.layout.fragment_task_problem);
        TransImageStateButton traffic = activity.findViewById(R.id.taskReportTraffic);
        int[] at = new int[2];
        traffic.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        assertTrue(traffic.isChecked());
    }

    @Test
    public void numberPickerStepsAndWrapsAround() {
        show(R.layout.fragment_task_problem);
        NumberPicker picker = activity.findViewById(R.id.numberPicker);
        View plus = picker.findViewById(R.id.increment);
        View minus = picker.findViewById(R.id.decrement);
        plus.performClick();
        plus.performClick();
        minus.performClick();
        assertEquals(1f, picker.getCurrent(), 0f);
        minus.performClick();
        minus.performClick();
        assertEquals(200f, picker.getCurrent(), 0f);
    }

    @Test
    public void infoBarsFadeInAndOut() {
        TransInfo info = add(new TransInfo(activity, attrs().addAttribute(R.attr.text, "@string/mapNoPOIInfo").build()));
        TransGPSInfo gps = add(new TransGPSInfo(activity, attrs().addAttribute(R.attr.text, "@string/mapWaitingForGPSFix").build()));
        TransBottomNoInternetInfoLayout offline = add(new TransBottomNoInternetInfoLayout(activity, attrs()
                .addAttribute(R.attr.transBottomNoInternetInfoLayoutText, "Offline").build()));
        TransScrollButton accept = add(new TransScrollButton(activity, attrs().addAttribute(R.attr.textScrollButton, "@string/taskDetailsAccept").build()));
        TransScrollTwoButtons two = add(new TransScrollTwoButtons(activity, attrs()
                .addAttribute(R.attr.textScrollTwoButtonsLeft, "@string/taskDetailsConfirm")
                .addAttribute(R.attr.textScrollTwoButtonsRight, "@string/taskDetailsReportProblem").build()));
        TransInfoWithButton update = add(new TransInfoWithButton(activity, attrs()
                .addAttribute(R.attr.transInfoWithButtonLayoutText, "New version").addAttribute(R.attr.transInfoWithButtonLayoutButtonText, "Update").build()));
        assertEquals(activity.getString(R.string.mapNoPOIInfo), info.getTextView().getText().toString());
        assertEquals("Offline", ((TextView) offline.findViewById(R.id.noInternetInfo)).getText().toString());
        assertEquals(activity.getString(R.string.taskDetailsAccept), accept.getTransButton().getText().toString());
        assertEquals(activity.getString(R.string.taskDetailsReportProblem), two.getTransButtonRight().getText().toString());
        assertEquals("Update", ((TextView) update.findViewById(R.id.btTransBottomInfoWithButton)).getText().toString());

        for (View banner : new View[]{info, gps, offline}) {
            banner.setVisibility(View.GONE);
        }
        info.show();
        gps.show();
        offline.show();
        idle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("shown with no location manager at work", View.GONE, gps.getVisibility());
        assertEquals(View.VISIBLE, offline.getVisibility());
        gps.setLocationManagerWorking(true);
        gps.show();
        info.findViewById(R.id.transInfoImage).performClick();
        offline.hide();
        accept.hide();
        two.hide();
        idle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, gps.getVisibility());
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.INVISIBLE, accept.getVisibility());
        assertEquals(View.INVISIBLE, two.getVisibility());
        two.show();
        idle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, two.getVisibility());
    }

    @Test
    public void imagesListAddsAPhotoFromTheGalleryRemembersTheChoiceAndDeletesIt() throws Exception {
        // the device's gallery
        ResolveInfo gallery = ShadowResolveInfo.newResolveInfo("Gallery", "com.example.gallery", "com.example.gallery.Pick");
        TransMainActivity main = problemScreenWith(gallery, new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
        TransImagesListControl photos = main.findViewById(R.id.imageListControl);

        AlertDialog chooser = chooseAndRemember(main, "Gallery");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.example.gallery.Pick", pick.getComponent().getClassName());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(main))));
        assertEquals(1, photos.getPictures().size());
        assertEquals(View.GONE, main.findViewById(R.id.btAddPictureBig).getVisibility());

        main.findViewById(R.id.btAddPictureSmall).performClick();
        assertSame("the remembered gallery is asked again", chooser, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("com.example.gallery.Pick", shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        GridView grid = main.findViewById(R.id.mainImagesListView);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(1, null, grid), 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertEquals(0, photos.getPictures().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btAddPictureBig).getVisibility());
    }

    @Test
    public void imagesListAddsPhotosFromARememberedCameraApp() throws Exception {
        Robolectric.setupContentProvider(FileMediaStoreProvider.class, MediaStore.AUTHORITY);
        // the device's camera app
        ResolveInfo camera = ShadowResolveInfo.newResolveInfo("Camera", "com.example.camera", "com.example.camera.Capture");
        TransMainActivity main = problemScreenWith(camera, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        TransImagesListControl photos = main.findViewById(R.id.imageListControl);

        chooseAndRemember(main, "Camera");
        takePhoto(main);
        assertEquals(1, photos.getPictures().size());

        main.findViewById(R.id.btAddPictureSmall).performClick();
        takePhoto(main);
        assertEquals(2, photos.getPictures().size());
    }

    @Test
    public void drawnViewsTakeTheirAttributes() {
        MessageView message = add(new MessageView(activity, attrs().build()));
        message.setMode(MessageView.MessageMode.MY);
        message.setMessageText("Jestem na miejscu");
        AvatarView avatar = add(new AvatarView(activity, attrs().addAttribute(android.R.attr.layout_width, "48dp")
                .addAttribute(android.R.attr.layout_height, "48dp").addAttribute(R.attr.avBackgroundColor, "#FF0000")
                .addAttribute(R.attr.avBitmap, "@drawable/mainmenu_avatar").build()));
        avatar.setName("Jan Kowalski");
        FlagImageView flag = add(new FlagImageView(activity, attrs().addAttribute(R.attr.fivFlagCode, "PL").build()));
        TextView from = add(new TextView(activity));
        from.setId(R.id.mvControlHeaderLeft);
        TextView to = add(new TextView(activity));
        to.setId(R.id.mvControlHeaderRight);
        FromToView fromTo = add(new FromToView(activity, attrs().addAttribute(R.attr.fromView, "@id/mvControlHeaderLeft")
                .addAttribute(R.attr.toView, "@id/mvControlHeaderRight").build()));
        idle(Duration.ZERO);
        for (View view : new View[]{avatar, flag, fromTo, message}) {
            view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        assertEquals(60, flag.getMeasuredHeight());
        assertTrue(fromTo.getMeasuredHeight() >= 120);
        assertEquals(Gravity.RIGHT, message.getMainTextView().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(activity.getColor(R.color.messageMyTextColor), message.getMainTextView().getCurrentTextColor());
    }

    @Test
    public void anAvatarCreatedInCodeTakesAPhoto() {
        AvatarView avatar = add(new AvatarView(activity));
        avatar.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        avatar.draw(new Canvas(Bitmap.createBitmap(Math.max(1, avatar.getWidth()), Math.max(1, avatar.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void expandableLayoutAndUpdateControlFollowTheFinger() {
        ExpandableLayout expandable = new ExpandableLayout(activity, attrs().addAttribute(R.attr.content, "@layout/spinner_item")
                .addAttribute(android.R.attr.orientation, "vertical").build());
        expandable.addView(new TextView(activity));
        expandable.onFinishInflate();
        add(expandable);
        List<String> events = new ArrayList<>();
        expandable.appendOnExpandListener(new ExpandableLayout.OnExpandListener() {
            public void onExpand(View handle, View content) {
                events.add("expand");
            }

            public void onCollapse(View handle, View content) {
                events.add("collapse");
            }
        });
        expandable.collapse();
        idle(Duration.ofSeconds(1));
        assertFalse(expandable.isExpanded());
        assertEquals(0, expandable.getChildAt(1).getHeight());
        expandable.expand();
        assertEquals(Arrays.asList("collapse", "expand"), events);

        ExpandableLayout built = new ExpandableLayout(activity, R.layout.spinner_item);
        built.addView(new TextView(activity));
        add(built);
        built.collapse();
        idle(Duration.ofSeconds(1));
        assertFalse(built.isExpanded());

        TransUpdateControl update = add(new TransUpdateControl(activity, attrs().build()));
        update.Expand(update, touch(MotionEvent.ACTION_DOWN, 0));
        assertTrue(update.Expand(update, touch(MotionEvent.ACTION_MOVE, 1000)));
        assertTrue(update.Expand(update, touch(MotionEvent.ACTION_UP, 1000)));
        update.performClick();
        idle(Duration.ofSeconds(1));
        assertFalse(update.isRefreshing());
        assertEquals(0, update.getLayoutParams().height);
    }

    @Test
    public void alphabetIndexerScrollsTheListToTheTouchedLetter() {
        root.setOrientation(LinearLayout.HORIZONTAL);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(activity)) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Firma " + position);
            }

            public int getItemCount() {
                return 100;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        SideScrollAlphabetIndexer indexer = new SideScrollAlphabetIndexer(activity, attrs().build());
        root.addView(indexer, new LinearLayout.LayoutParams(40, ViewGroup.LayoutParams.MATCH_PARENT));
        idle(Duration.ZERO);
        List<SideScrollAlphabetIndexer.SideScrollerElement> letters = new ArrayList<>();
        for (String letter : new String[]{"A", "B", "C", "D", "E"}) {
            letters.add(new SideScrollAlphabetIndexer.SideScrollerElement(letter, letters.size() * 20));
        }
        indexer.initIndexer(list, null);
        indexer.showSideScroller(new SideScrollAlphabetIndexer.SideScrollerAdapter(activity, R.layout.alphabet_indexer_item, letters));
        idle(Duration.ZERO);
        float y = indexer.getChildAt(2).getTop() + 1;
        indexer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        indexer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        idle(Duration.ZERO);
        assertEquals(40, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void toastAndDialogsShowTheirTexts() {
        TransToast toast = new TransToast(activity);
        toast.setText(R.string.taskReportSuccess);
        toast.show();
        assertSame(toast, ShadowToast.getLatestToast());
        assertEquals(activity.getString(R.string.taskReportSuccess), toast.getToastText().getText().toString());

        new TransDialog(activity, R.string.DeletePhotoTitle, R.string.DeletePhotoMsg).Show();
        assertEquals(activity.getString(R.string.DeletePhotoMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        List<String> clicks = new ArrayList<>();
        new DoNotAskAgainAlertDialog(activity, "GPS", R.drawable.trans_icon, "Turn GPS on?", "OK", "Cancel",
                v -> clicks.add("do not ask"), (d, which) -> clicks.add("ok")).showAlertDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn GPS on?", ((TextView) dialog.findViewById(R.id.tvDontAskAgain)).getText().toString());
        dialog.findViewById(R.id.cbDontAskAgain).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertEquals(Arrays.asList("do not ask", "ok"), clicks);
    }

    private View show(int layout) {
        View view = activity.getLayoutInflater().inflate(layout, root, false);
        root.addView(view);
        idle(Duration.ZERO);
        return view;
    }

    private <T extends View> T add(T view) {
        root.addView(view);
        idle(Duration.ZERO);
        return view;
    }

    private static AttributeSetBuilder attrs() {
        return Robolectric.buildAttributeSet();
    }

    /** A validated control as a layout gives it: its rule and the background that shows errors. */
    private static AttributeSet validated(String rule) {
        return attrs().addAttribute(R.attr.validation, rule)
                .addAttribute(android.R.attr.background, "@drawable/trans_validation_background").build();
    }

    private void assertErrorShown(View control, boolean shown) {
        Drawable background = control.getBackground().getCurrent();
        boolean error = background instanceof GradientDrawable
                && ((GradientDrawable) background).getColor().getDefaultColor() == activity.getColor(R.color.validationErrorBackground);
        assertEquals(control.getClass().getSimpleName(), shown, error);
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
    }

    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 1, y, 0);
    }

    private static int row(ListView chooser, String label) {
        for (int i = 0; i < chooser.getAdapter().getCount(); i++) {
            if (label.contentEquals(((ListItem) chooser.getAdapter().getItem(i)).label)) {
                return i;
            }
        }
        throw new AssertionError("no " + label + " in the chooser");
    }

    /** A photo in the gallery's storage. */
    private static File photo(Activity activity) throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** A logged-in driver's problem screen, on a device where the app handles the intent. */
    private static TransMainActivity problemScreenWith(ResolveInfo app, Intent handled) {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(handled, app);
        main.switchContent(TaskProblem.newInstance(1));
        idle(Duration.ZERO);
        return main;
    }

    /** Opens the photo chooser, ticks "remember the choice" and picks the app; returns the chooser. */
    private static AlertDialog chooseAndRemember(TransMainActivity main, String app) {
        main.findViewById(R.id.btAddPictureBig).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) shadowOf(chooser).getView()).performClick();
        shadowOf(chooser).clickOnItem(row(chooser.getListView(), app));
        return chooser;
    }

    /** The camera app: saves the photo where the app asks it to and hands back a thumbnail. */
    private static void takePhoto(Activity activity) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the camera app is told where to save the photo", output);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
