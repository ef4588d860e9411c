/*
 * Shows a grid of picture thumbnails with add buttons. It lets the user pick or capture photos
 * through a chooser of camera and gallery apps, and keeps a private, resized copy of each picked
 * image. Picking starts at selectPicture, which opens the chooser or a remembered app through the
 * parent fragment. The host must then pass the activity result to onPictureSelected, which copies,
 * shrinks and decodes each image and hands it to addPicture. The lists pictures and views are kept
 * in step: once any picture exists, views holds one extra leading button cell, so grid position p
 * maps to picture p - 1. setParentFragment and setSharedPreferences have to be called first, or
 * selecting does nothing beyond at most printing a stack trace.
 */
package eu.dorrario.controls;

import android.app.Activity;
import android.app.LauncherActivity.ListItem;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import eu.dorrario.R;
import eu.dorrario.library.StorageHelper;
import eu.dorrario.library.TransUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TransImagesListControl extends FrameLayout implements View.OnClickListener
{

    /**
     * Request code passed with every picker launch; onPictureSelected handles only results that
     * carry it.
     */
    public static final int SELECT_PHOTO = 666;
    /**
     * Preference key for the flag that makes the next selection skip the chooser and launch the
     * remembered app directly.
     */
    public static final String DEFAULT_GET_PHOTO_APPLICATION = "DefaultGetPhotoApplication";
    /**
     * Preference keys for the remembered app's package and activity class; both are written on
     * every chooser pick and read back to build an explicit intent.
     */
    public static final String DEFAULT_GET_PHOTO_APPLICATION_PACKAGE_NAME = "defaultGetPhotoApplicationPackageName";
    public static final String DEFAULT_GET_PHOTO_APPLICATION_PACKAGE_CLASS_NAME = "defaultGetPhotoApplicationPackageClassName";
    /**
     * Key under which each chooser entry's Bundle stores the action to launch it with: the capture
     * action for camera entries, the get-content action for gallery entries, and the view action
     * for the install entry.
     */
    public static final String ACTION_STRING = "action";
    /**
     * Preference key for the remembered app's intent action, copied from the picked entry's
     * ACTION_STRING value.
     */
    private static final String DEFAULT_GET_PHOTO_APPLICATION_ACTION = "defaultGetPhotoApplicationAction";
    /**
     * Request code that onReturnFromFullScreenImageViewer matches; nothing in this class launches
     * an activity with it.
     */
    public static final int FULL_SCREEN_IMAGE_VIEWER_REQUEST_CODE = 5001;

    /**
     * Fragment that receives picker results through startActivityForResult and whose activity
     * supplies the content resolver for decoding. While it is null, selection and decoding do
     * nothing.
     */
    private Fragment parentFragment = null;
    private GridView mainGridView = null;
    private ImageAdapter imageListAdapter;
    private TransButton btAddPictureBig = null;
    private TransButton btAddPictureSmall = null;
    private android.view.LayoutInflater mInflater = null;

    /**
     * Holds the last delete-confirmation dialog built by the long-click handler.
     */
    private android.app.AlertDialog dialog = null;

    /**
     * Maximum number of pictures accepted. setPicturesNumberLimit keeps it at least 1, and it is
     * checked before opening the picker, while loading URIs and for each returned image.
     */
    private int picturesNumberLimit = 15;
    /**
     * Picked pictures in display order; no two share a URI, because addPicture rejects duplicates.
     */
    private List<Picture> pictures = new ArrayList<Picture>();
    /**
     * Grid cells backing the adapter. Index 0 is the add-button cell whenever pictures is
     * non-empty, followed by one image cell per picture in the same order, so views.size() is
     * pictures.size() + 1, or both lists are empty.
     */
    private List<View> views = new ArrayList<View>();

    /**
     * Width and height handed to calculateInSampleSize when the stored copy is shrunk; the copy is
     * sampled down toward these sizes.
     */
    private int resizeImageMinWidth = 1280;
    private int resizeImageMinHeight = 768;
    /**
     * JPEG quality, on the 0 to 100 scale, used when the shrunk copy overwrites its file.
     */
    private int compressQuality = 60;

    /**
     * Subdirectory under StorageHelper.getPrivateStorage holding the capture file and every copied
     * photo; it can be set from XML or through setDestinationPhotosDirectory.
     */
    private String mDestinationPhotosDirectory = "";//Sets destination directory for photos
    /**
     * Fixed file that camera apps are asked to write into via EXTRA_OUTPUT. onPictureSelected
     * falls back to it when a result carries no image URI, then copies it, so the same file can be
     * reused on the next capture.
     */
    private Uri mSinglePhotoTempUri = null;
    private SharedPreferences mSPref = null;//Stores the options for each get photo application (charged on preferences dialog)

    /**
     * Pairs an image's stored URI with the thumbnail decoded from it; getPictures reports only the
     * URI.
     */
    public class Picture
    {
        private Uri pictureURI = null;
        private Bitmap pictureBMP = null;

        public Picture(Uri pictureURI_, Bitmap pictureBMP_)
        {
            pictureURI = pictureURI_;
            pictureBMP = pictureBMP_;
        }

        public Uri getPictureURI()
        {
            return pictureURI;
        }

        public Bitmap getPictureBMP()
        {
            return pictureBMP;
        }
    }

    /**
     * Measures with a height limit of AT_MOST the largest size a MeasureSpec can carry, so the
     * inflated layout, grid included, can take as much height as its content asks for. It then
     * writes that measured height into the layout params; the width spec passes through unchanged.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int expandSpec = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        final ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = this.getMeasuredHeight();
    }

    public String getDestinationPhotosDirectory()
    {
        return mDestinationPhotosDirectory;
    }

    /**
     * Must be called before any selection, because the chooser's remembered choice is read from
     * and written to this private preferences file.
     */
    public void setSharedPreferences(String prefName)
    {
        mSPref = getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void setDestinationPhotosDirectory(String destinationPhotosDirectory)
    {
        mDestinationPhotosDirectory = destinationPhotosDirectory;
    }

    /**
     * Reads an optional destinationDirectory XML attribute and inflates layout_images_list into
     * this view. It binds the grid to an adapter that shares the views list by reference, so later
     * edits to views only need notifyDataSetChanged. Both add buttons route to onClick.
     */
    public TransImagesListControl(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        //if we wish to change destination directory with xml
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransImagesListControl, 0, 0);
        String directory = a.getString(R.styleable.TransImagesListControl_destinationDirectory);
        if (directory != null)
            mDestinationPhotosDirectory = directory;
        a.recycle();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_images_list, this, true);

        imageListAdapter = new ImageAdapter(this.views);
        mainGridView = (GridView) findViewById(R.id.mainImagesListView);
        mainGridView.setAdapter(imageListAdapter);

        btAddPictureBig = (TransButton) findViewById(R.id.btAddPictureBig);
        btAddPictureBig.setOnClickListener(this);

        btAddPictureSmall = (TransButton) findViewById(R.id.btAddPictureSmall);
        btAddPictureSmall.setOnClickListener(this);

        // Long-pressing cell 0, the add-button cell, opens the picker. Any other cell asks for
        // confirmation and then deletes that picture, whose list index is position - 1.
        AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == 0)
                {
                    selectPicture();
                }
                else
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.DeletePhotoTitle));
                    builder.setIcon(R.drawable.trans_icon);
                    builder.setMessage(context.getString(R.string.DeletePhotoMsg));
                    builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener()
                    {
                        public void onClick(android.content.DialogInterface dialog, int id)
                        {
                            // Deletes by the grid position captured when the long press happened.
                            deletePictureAtPosition(position);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    dialog = builder.create();
                    dialog.show();
                }
                return true;
            }
        };

        this.mainGridView.setOnItemLongClickListener(myOnItemLongClickListener);
    }

    /**
     * Click positions follow the views list: position 0 is the add-button cell and picture i is at
     * position i + 1. A null listener is ignored rather than clearing the current one.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        if (listener != null)
        {
            this.mainGridView.setOnItemClickListener(listener);
        }
    }

    /**
     * Sets the text of the large add button only, the one shown while no picture is held.
     */
    public void setText(int resId)
    {
        this.btAddPictureBig.setText(resId);
    }

    // ================================================== TRANS CAMERA IMAGES DATA ==================================================
    public void setParentFragment(Fragment fragment)
    {
        parentFragment = fragment;
    }

    /**
     * Non-positive values become 1; for example, 0 or -3 give a limit of 1. Lowering the limit
     * does not remove pictures already held.
     */
    public void setPicturesNumberLimit(int picturesNumberLimit_)
    {
        if (picturesNumberLimit_ > 0)
            picturesNumberLimit = picturesNumberLimit_;
        else
            picturesNumberLimit = 1;
    }

    public int getPicturesNumberLimit()
    {
        return picturesNumberLimit;
    }

    /**
     * Collects URIs in display order, skipping any repeat, so the result matches pictures in order
     * and size. These are the URIs of the private copies, not of the sources the user picked.
     */
    public List<Uri> getPictures()
    {
        List<Uri> result = new ArrayList<Uri>();
        if (pictures != null)
        {
            int pic_numb = pictures.size();
            for (int i = 0; i < pic_numb; i++)
            {
                Uri tmpUri = pictures.get(i).getPictureURI();
                if (!result.contains(tmpUri))
                    result.add(tmpUri);
            }
        }
        return result;
    }

    /**
     * Decodes each URI into a thumbnail and adds it, skipping URIs that fail to decode or are
     * already held, and ignoring the rest once the limit is reached. It needs a parent fragment
     * with an attached activity; otherwise decodeUri returns null and nothing is added. A failure
     * on one URI prints a stack trace and moves on to the next.
     */
    public void setPictures(List<Uri> listPicturesToLoad)
    {
        if (listPicturesToLoad != null)
            for (Uri uri : listPicturesToLoad)
            {
                try
                {
                    // set images only up to picturesNumberLimit
                    if (pictures.size() < picturesNumberLimit)
                    {
                        Bitmap img = decodeUri(uri);
                        if (img != null)
                            addPicture(new Picture(uri, img));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
    }

    // ================================================== TRANS CAMERA IMAGES FUNCTIONS ==================================================
    public void clearPictures()
    {
        // Empties both lists, removing the button cell too, then refreshes the grid and shows the
        // large add button again.
        views.clear();
        pictures.clear();
        if (imageListAdapter != null)
        {
            imageListAdapter.notifyDataSetChanged();
        }
        redrawButtons();
    }

    /**
     * Takes a grid position, so views loses index position and pictures loses index position - 1.
     * For example, with pictures [A, B] and views [button, A, B], position 2 removes B from both.
     * When the last picture goes, the leftover button cell is dropped as well, restoring the empty
     * state.
     */
    private void deletePictureAtPosition(int position)
    {
        if (pictures != null && pictures.size() >= position)
        {
            views.remove(position);
            pictures.remove(position - 1);

            if (pictures.size() == 0)
            {
                pictures.clear();
                views.clear();
            }

            if (imageListAdapter != null)
            {
                imageListAdapter.notifyDataSetChanged();
            }

            redrawButtons();
        }
    }

    /**
     * Ignores a picture whose URI is already held. For the first picture it inserts the add-button
     * cell at index 0, then appends an image cell showing the thumbnail, so each picture's cell
     * sits one index after its list position.
     */
    private void addPicture(Picture picture)
    {
        if (!getPictures().contains(picture.getPictureURI()))
        {
            if (pictures.size() == 0)
            {
                View view = mInflater.inflate(R.layout.layout_button_in_images_list, null);
                views.add(0, view);
            }

            View view = mInflater.inflate(R.layout.layout_image_in_images_list, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.grid_item_image);
            imgView.setImageBitmap(picture.getPictureBMP());

            pictures.add(picture);
            views.add(view);

            if (imageListAdapter != null)
            {
                imageListAdapter.notifyDataSetChanged();
            }
            redrawButtons();
        }
    }
    // ================================================== BUTTONS EVENTS HANDLE ==================================================

    // Click On add new Image Button
    public void onClick(View v)
    {
        // Both add buttons open the picker; clicks from any other view are ignored.
        int i = v.getId();
        if (i == R.id.btAddPictureSmall || i == R.id.btAddPictureBig)
        {
            selectPicture();
        }
    }

    /**
     * Reports whether the device has any camera, front or back.
     */
    private boolean hasCamera()
    {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Prepares the capture target file, then either launches the remembered app directly or shows
     * a chooser. getContext must be an Activity, because it is cast for the package manager and
     * the dialog.
     */
    private void showDialogButtonClick()
    {
        Activity activity = ((Activity) getContext());
        final PackageManager pm = activity.getPackageManager();

        // Creates the destination directory under private storage if needed. The capture file
        // inside it always has the same name, so each capture overwrites the previous one.
        File tmpDir = new File(StorageHelper.getPrivateStorage(getContext()), mDestinationPhotosDirectory);
        if (!tmpDir.exists())
            tmpDir.mkdirs();
        mSinglePhotoTempUri = Uri.fromFile(new File(tmpDir, "tempPhoto.jpg"));
        // Remembered launch: builds an explicit intent from the stored action, package and class,
        // asks for image content, and passes the capture file as EXTRA_OUTPUT.
        if (mSPref.getBoolean(DEFAULT_GET_PHOTO_APPLICATION, false))//default application detected
        {//start default application
            Intent intent = new Intent(mSPref.getString(DEFAULT_GET_PHOTO_APPLICATION_ACTION, ""));
            intent.setType("image/*");
            intent.setClassName(mSPref.getString(DEFAULT_GET_PHOTO_APPLICATION_PACKAGE_NAME, ""), mSPref.getString(DEFAULT_GET_PHOTO_APPLICATION_PACKAGE_CLASS_NAME, ""));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mSinglePhotoTempUri);
            this.parentFragment.startActivityForResult(intent, SELECT_PHOTO);
        }
        else
        {//start application chooser for default application and save settings in mSPref
            // Chooser path: queries activities that handle image capture and those that open image
            // content, so one dialog offers both cameras and galleries.
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final List<ResolveInfo> galleryResInfo = pm.queryIntentActivities(galleryIntent, 0);
            final List<ResolveInfo> cameraResInfo = pm.queryIntentActivities(cameraIntent, 0);
            final ArrayList<ListItem> items = new ArrayList<ListItem>();
            // Camera entries come first and carry the capture URI; the entry from the package
            // tested below is moved to the very front.
            for (ResolveInfo ri : cameraResInfo)
            {
                ListItem item = new ListItem();
                item.packageName = ri.activityInfo.packageName;
                item.className = ri.activityInfo.name;
                item.icon = ri.loadIcon(pm);
                item.label = ri.loadLabel(pm);
                item.extras = new Bundle();
                item.extras.putString(ACTION_STRING, MediaStore.ACTION_IMAGE_CAPTURE);
                item.extras.putParcelable(MediaStore.EXTRA_OUTPUT, mSinglePhotoTempUri);
                if (item.packageName.equals("eu.transscan"))
                    items.add(0, item);
                else
                    items.add(item);
            }
            // Gallery entries follow the camera entries and carry only the get-content action.
            for (ResolveInfo ri : galleryResInfo)
            {
                ListItem item = new ListItem();
                item.packageName = ri.activityInfo.packageName;
                item.className = ri.activityInfo.name;
                item.icon = ri.loadIcon(pm);
                item.label = ri.loadLabel(pm);
                item.extras = new Bundle();
                item.extras.putString(ACTION_STRING, Intent.ACTION_GET_CONTENT);
                items.add(item);
            }
            // When that package is not installed, an install entry with no package or class is put
            // at index 0. Its view action is what marks it in the adapter and in the click
            // handler.
            if (!TransUtility.isAppInstalled(getContext(), "eu.transscan"))
            {//display TransScanner install link
                ListItem item = new ListItem();
                item.icon = activity.getResources().getDrawable(R.drawable.trans_icon);
                item.label = getContext().getString(R.string.try_transscanner);
                item.extras = new Bundle();
                item.extras.putString(ACTION_STRING, Intent.ACTION_VIEW);
                items.add(0, item);
            }

            //cutomize list view
            ListAdapter adapter = new ArrayAdapter<ListItem>(activity,
                    android.R.layout.select_dialog_item, android.R.id.text1, items)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {//colorize link it in blue
                    Spannable label = new SpannableString(items.get(position).label);
                    if (items.get(position).extras.getString(ACTION_STRING).equals(Intent.ACTION_VIEW))
                        label.setSpan(new ForegroundColorSpan(Color.BLUE), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);

                    tv.setText(label);

                    int dpS = (int) (32 * getResources().getDisplayMetrics().density + 0.5f);
                    items.get(position).icon.setBounds(0, 0, dpS, dpS);
                    tv.setCompoundDrawables(items.get(position).icon, null, null, null);

                    int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                    tv.setCompoundDrawablePadding(dp5);
                    return v;
                }
            };

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.imageControlChooserTitle));
            /* Checkbox pe dialog pentru reminder choice sau Setting  */
            final CheckBox checkbox = new CheckBox(activity.getApplicationContext());
            Spannable checkboxLabel = new SpannableString(activity.getString(R.string.remember_selection));
            checkboxLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, checkboxLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            checkbox.setText(checkboxLabel);
            // The remember flag is written only when an entry is picked; the install entry never sets it.
            builder.setView(checkbox);
            // Every pick saves the package, class and action, even with the checkbox off; only the
            // flag decides whether they are used next time. The install entry opens the store
            // listing in a new task, and a missing store app is ignored. Any other entry is
            // launched for a result through the parent fragment, with the capture file as
            // EXTRA_OUTPUT.
            builder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(android.content.DialogInterface dialog, int which)
                {
                    SharedPreferences.Editor editor = mSPref.edit();
                    editor.putString(DEFAULT_GET_PHOTO_APPLICATION_PACKAGE_NAME, items.get(which).packageName);
                    editor.putString(DEFAULT_GET_PHOTO_APPLICATION_PACKAGE_CLASS_NAME, items.get(which).className);
                    editor.putString(DEFAULT_GET_PHOTO_APPLICATION_ACTION, items.get(which).extras.getString(ACTION_STRING));
                    editor.putBoolean(DEFAULT_GET_PHOTO_APPLICATION, checkbox.isChecked() && !Intent.ACTION_VIEW.equals(items.get(which).extras.getString(ACTION_STRING)));
                    editor.commit();
                    dialog.dismiss();
                    if (items.get(which).extras.getString(ACTION_STRING) == Intent.ACTION_VIEW)
                    {
                        try
                        {//start Google Play for TransScanner installation
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.transscan"));
                            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(marketIntent);
                        }
                        catch (android.content.ActivityNotFoundException e)
                        {
                        }
                    }
                    else
                    {//start selected application
                        Intent intent = new Intent(items.get(which).extras.getString(ACTION_STRING));
                        intent.setType("image/*");
                        intent.setClassName(items.get(which).packageName, items.get(which).className);
                        // Index 0 reaches this branch only when no install entry was inserted, so
                        // the extra goes to the first listed entry. That is the front-moved
                        // package when it handles image capture.
                        if (which == 0)//mark the request for the first listed application
                        {
                            intent.putExtra("eu.nortetor_request", true);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSinglePhotoTempUri);
                        parentFragment.startActivityForResult(intent, SELECT_PHOTO);
                    }
                }

            });
            builder.create().show();
        }
    }

    /**
     * Renders rows like the chooser's inline adapter, reading each row's data from mData: a blue
     * label for view-action entries, a 32dp icon and 5dp of padding.
     */
    class InstalledAppsAdapter extends ArrayAdapter<ListItem>
    {
        ArrayList<ListItem> mData;

        public InstalledAppsAdapter(Context context, int resource, ArrayList<ListItem> data)
        {
            super(context, resource);
            mData = data;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            Spannable label = new SpannableString(mData.get(position).label);
            if (mData.get(position).extras.getString(ACTION_STRING).equals(Intent.ACTION_VIEW))
                label.setSpan(new ForegroundColorSpan(Color.BLUE), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);

            tv.setText(label);

            int dpS = (int) (32 * getResources().getDisplayMetrics().density + 0.5f);
            mData.get(position).icon.setBounds(0, 0, dpS, dpS);
            tv.setCompoundDrawables(mData.get(position).icon, null, null, null);

            int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
            tv.setCompoundDrawablePadding(dp5);
            return v;
        }
    }

    /**
     * Opens the picker only when a parent fragment is set and fewer than picturesNumberLimit
     * pictures are held. Exceptions from building the chooser, such as missing preferences, are
     * printed and swallowed.
     */
    public void selectPicture()
    {
        try
        {
            if (this.parentFragment != null)
                if (pictures.size() < picturesNumberLimit)
                {
                    showDialogButtonClick();
                }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a small thumbnail, or null when the URI is null, no activity is attached, or reading
     * fails. It opens the stream twice: first to read the bounds only, then to decode with the
     * chosen sample size.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException
    {
        Bitmap result = null;
        try
        {
            if (selectedImage != null && this.parentFragment != null && this.parentFragment.getActivity() != null)
            {
                // Decode image size
                BitmapFactory.Options imageFileInfo = new BitmapFactory.Options();
                imageFileInfo.inJustDecodeBounds = true;
                InputStream boundsStream = this.parentFragment.getActivity().getContentResolver().openInputStream(selectedImage);
                BitmapFactory.decodeStream(boundsStream, null, imageFileInfo);
                boundsStream.close();

                // Find the correct scale value. It should be the power of 2.
                final int REQUIRED_SIZE = 80;
                // Halves the size while both halves stay at least 80. For example, 1000x600 goes
                // to 500x300 and then 250x150, and stops there because 75 < 80; that gives scale 4
                // and a decode of about 250x150.
                int width_tmp = imageFileInfo.outWidth, height_tmp = imageFileInfo.outHeight;
                int scale = 1;
                while (true)
                {
                    if (width_tmp / 2 < REQUIRED_SIZE
                            || height_tmp / 2 < REQUIRED_SIZE)
                    {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                // Decode with inSampleSize
                BitmapFactory.Options outuptFileOptions = new BitmapFactory.Options();
                outuptFileOptions.inSampleSize = scale;
                outuptFileOptions.outWidth = REQUIRED_SIZE;
                outuptFileOptions.outHeight = REQUIRED_SIZE;

                InputStream inputStream = this.parentFragment.getActivity().getContentResolver().openInputStream(selectedImage);
                result = BitmapFactory.decodeStream(inputStream, null, outuptFileOptions);
                // Close the input stream
                inputStream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public String getPath(Uri uri)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Needs an attached parent fragment. Returns the DATA column of the first row, or null
        // when the query returns no cursor or no rows.
        Cursor cursor = parentFragment.getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null)
        {
            try
            {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent;
                // the finally block closes the cursor on every path out of the try.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst())
                    return null;
                return cursor.getString(column_index);
            }
            finally
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Starts at 1 and doubles while half of each dimension, divided by the current size, still
     * exceeds the request. Whenever it doubles at all, the result is a power of two that keeps
     * both decoded sides above the request. For example, 4000x3000 against 1280x768: 1500 > 768
     * and 2000 > 1280 gives 2, then 750 is not above 768, so 2 is returned and the decode is about
     * 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Shrinks the file behind a file URI in place. It reads the bounds, samples down toward
     * resizeImageMinWidth by resizeImageMinHeight, and rewrites the same path as JPEG at
     * compressQuality. If the full decode fails, the file is left as it was; write errors are
     * printed, not thrown. The bitmap is fully in memory before the FileOutputStream truncates the
     * file.
     */
    public void resizeImage(Uri selectedImage) throws IOException
    {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String path = selectedImage.getPath();
        // read only the image bounds
        android.graphics.BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, resizeImageMinWidth, resizeImageMinHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return;

        try
        {
            File file = new File(path);
            FileOutputStream fOut = new FileOutputStream(file);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, fOut);
                fOut.flush();
            }
            finally
            {
                fOut.close();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Fucntions for initializing the pictures on screen

    public void onPictureSelected(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        // Must receive the host's activity results. For SELECT_PHOTO with RESULT_OK, each returned
        // image is copied into a new transPhoto*.jpg file in the destination directory, shrunk
        // with resizeImage, decoded to a thumbnail and added. Other request codes and results are
        // ignored.
        try
        {
            switch (requestCode)
            {

                case SELECT_PHOTO:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        Parcelable[] files = null;
                        if (imageReturnedIntent != null)
                        {
                            // Results are tried in this order: an EXTRA_STREAM array (several
                            // images), a single EXTRA_STREAM, the data URI, the "data" extra when
                            // it is a URI, then the temp capture file.
                            // The getParcelableArray cast fails when EXTRA_STREAM holds a single
                            // item, which is why that exception is swallowed.
                            Bundle b = imageReturnedIntent.getExtras();
                            if (b != null)
                            {
                                try { files = b.getParcelableArray(Intent.EXTRA_STREAM); } catch (ClassCastException e){}
                                if (files == null && b.getParcelable(Intent.EXTRA_STREAM) != null)
                                    files = new Parcelable[] { b.getParcelable(Intent.EXTRA_STREAM) };
                            }
                            if (files == null && imageReturnedIntent.getData() != null)
                                files = new Parcelable[] { imageReturnedIntent.getData() };
                            if (files == null)
                            {
                                Object data = b != null ? b.get("data") : null;
                                // A "data" extra is used only when it is a URI; otherwise, for
                                // example when a camera puts a bitmap there, the capture file is
                                // read instead.
                                files = new Parcelable[] { data instanceof Uri ? (Uri) data : mSinglePhotoTempUri };
                            }
                        }
                        else
                            files = new Parcelable[] { mSinglePhotoTempUri };
                        // Holds the URI of the copy being made. It is set to null when copying
                        // fails, so the later resize is skipped and decodeUri gets null and adds
                        // nothing.
                        Uri tempFileUri = null;
                        for (Parcelable pic : files)
                        {
                            Uri selectedImage = (Uri) pic;
                            // Stops once the limit is reached, so a multi-image result is cut
                            // short; for example, with limit 15 and 13 held, at most two more are
                            // added.
                            if (pictures.size() >= picturesNumberLimit)
                                break;
                            if (selectedImage != null)
                            {
                                InputStream inputStream = null;
                                // Opening happens outside the inner try, so a URI that cannot be
                                // opened throws to the outer catch and ends processing of the
                                // remaining images.
                                inputStream = getContext().getContentResolver().openInputStream(selectedImage);
                                OutputStream fileOutputStream = null;
                                try
                                {
                                    try
                                    {
                                        File tmpDir = new File(StorageHelper.getPrivateStorage(getContext()), mDestinationPhotosDirectory);
                                        if (!tmpDir.exists())
                                            tmpDir.mkdirs();
                                        File f = File.createTempFile("transPhoto", ".jpg", tmpDir);
                                        tempFileUri = Uri.fromFile(f);
                                        fileOutputStream = new FileOutputStream(f);
                                        // Copies the stream in 1 KB chunks until read returns -1.
                                        byte[] buffer = new byte[1024];
                                        int length = 0;
                                        while ((length = inputStream.read(buffer)) != -1)
                                        {
                                            fileOutputStream.write(buffer, 0, length);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        tempFileUri = null;
                                        e.printStackTrace();
                                    }
                                }
                                finally
                                {
                                    if (inputStream != null)
                                    {
                                        try
                                        {
                                            inputStream.close();
                                        }
                                        catch (IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The resize and decode run only when an output stream was
                                    // created. Because the picture is a fresh copy, the fixed
                                    // capture file can be overwritten by the next capture without
                                    // touching it.
                                    if (fileOutputStream != null)
                                    {
                                        try
                                        {
                                            fileOutputStream.close();
                                            if (tempFileUri != null)
                                                resizeImage(tempFileUri);

                                            //Return image with specified size
                                            Bitmap yourSelectedImage = decodeUri(tempFileUri);

                                            // Insert into list
                                            // displays small photo icon
                                            if (yourSelectedImage != null)
                                                addPicture(new Picture(tempFileUri, yourSelectedImage));
                                            inputStream.close();
                                        }
                                        catch (IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all pictures with the URI list the viewer returned under extrasParamName;
     * setPictures re-decodes them, so the limit and duplicate rules apply again. A null list
     * leaves the control empty, while a null intent throws before anything is cleared and is only
     * printed.
     */
    public void onReturnFromFullScreenImageViewer(int requestCode, int resultCode, Intent intent, String extrasParamName)
    {
        switch (requestCode)
        {
            case FULL_SCREEN_IMAGE_VIEWER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK)
                    try
                    {
                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(extrasParamName);
                        clearPictures();
                        setPictures(uriList);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the large button while no picture is held and the small one otherwise. Both buttons,
     * and the small button inside the grid's button cell, are disabled exactly when the count
     * equals the limit, for example 15 of 15. views.size() > 1 means the button cell and at least
     * one image cell exist.
     */
    private void redrawButtons()
    {
        try
        {
            if (pictures.size() > 0)
            {
                btAddPictureBig.setVisibility(View.GONE);
                btAddPictureSmall.setVisibility(View.VISIBLE);
            }
            else
            {
                btAddPictureBig.setVisibility(View.VISIBLE);
                btAddPictureSmall.setVisibility(View.GONE);
            }
            Boolean s = pictures.size() != picturesNumberLimit;
            btAddPictureBig.setEnabled(s);
            btAddPictureSmall.setEnabled(s);

            if (views.size() > 1)
            {
                views.get(0).findViewById(R.id.btSmall).setEnabled(s);
                if (imageListAdapter != null)
                {
                    imageListAdapter.notifyDataSetChanged();
                }
            }

            invalidate();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt cells from the shared views list and ignores convertView, so each
     * position always shows its own inflated view. getItemId returns 0 for every row.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private final List<View> views;

        public ImageAdapter(List<View> views)
        {
            this.views = views;
        }

        @Override
        public int getCount()
        {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            if (views != null)
                return views.get(position);
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        // return the view corresponding to an indicated position from the List
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return views.get(position);
        }
    }

}
