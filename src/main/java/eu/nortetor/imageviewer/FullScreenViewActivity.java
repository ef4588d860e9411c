/*
 * Shows a list of image Uris in a swipeable pager, starting at a requested page, and lets the user
 * delete the current image after confirming. The list comes from the launching intent, or from the
 * saved state after recreation, so deletions survive a configuration change. The remaining list is
 * returned as the activity result on back press or when the last image is deleted. Leaving through
 * home or recents finishes the activity without setting a result.
 */
package eu.nortetor.imageviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import eu.nortetor.R;

import java.util.ArrayList;

public class FullScreenViewActivity extends Activity {
    /**
     * This key is used for the intent extra, the saved state and the result extra.
     */
    public static String IMAGE_VIEWER_URI_FILE_PATHS = "image_viewer_uri_file_paths";
    /**
     * This is the index of the first page to show, and it defaults to 0 when the extra is absent.
     */
    public static String IMAGE_VIEWER_POSITION = "image_viewer_position";
    private FullScreenImageAdapter mAdapter;
    private ViewPager mViewPager;
    private Button mBtnImageViewerDelete;
    /**
     * The dialog is kept in a field so onDestroy can dismiss it if it is still open.
     */
    private AlertDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mBtnImageViewerDelete = (Button) findViewById(R.id.btnImageViewerDelete);

        ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(IMAGE_VIEWER_URI_FILE_PATHS);
        // Saved state takes precedence over the intent, so images deleted before recreation do not
        // come back.
        if (savedInstanceState != null && savedInstanceState.containsKey(IMAGE_VIEWER_URI_FILE_PATHS)) {
            uriList = savedInstanceState.getParcelableArrayList(IMAGE_VIEWER_URI_FILE_PATHS);
        }
        Intent i = getIntent();
        int position = i.getIntExtra(IMAGE_VIEWER_POSITION, 0);

        mAdapter = new FullScreenImageAdapter(FullScreenViewActivity.this, uriList, this);
        mViewPager.setAdapter(mAdapter);
        // displaying selected image first
        mViewPager.setCurrentItem(position);

        mBtnImageViewerDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FullScreenViewActivity.this);
                builder.setTitle(getString(R.string.DeletePhotoTitle));
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(getString(R.string.DeletePhotoMsg));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes the page now shown; with three images and page 1 visible, only
                        // the first and third remain.
                        mAdapter.getImagePaths().remove(mViewPager.getCurrentItem());
                        // When the list becomes empty, the result is set before finish so the
                        // caller receives an empty list.
                        if (mAdapter.getImagePaths().size() <= 0) {
                            setActivityResult();
                            finish();
                        } else {
                            // Otherwise the pager is refreshed against the shorter list.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                mDialog = builder.create();
                mDialog.show();
            }
        });
    }

    /**
     * Returns file paths to the calling activity on clicking back button
     */
    @Override
    public void onBackPressed() {
        // This must run before super.onBackPressed, which finishes the activity.
        setActivityResult();
        super.onBackPressed();
    }

    public void setActivityResult(){
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(IMAGE_VIEWER_URI_FILE_PATHS, mAdapter.getImagePaths());
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onUserLeaveHint() {
        // Because setResult is not called here, the caller gets the default cancelled result.
        FullScreenViewActivity.this.finish();
        super.onUserLeaveHint();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(IMAGE_VIEWER_URI_FILE_PATHS, mAdapter.getImagePaths());
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog keeps it from outliving the activity's window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
}
