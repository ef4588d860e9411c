/*
 * Static helpers shared by the app's screens. They show dialogs, save sync timestamps to shared
 * preferences, map resource ids and report labels to readable text, and strip accents from text.
 * They also build intents for dialing, picking or cropping images, and opening another app or its
 * store page. The image helpers start activities through a Fragment with CHOSE_IMAGE_REQUEST_CODE
 * or CROP_IMAGE_REQUEST_CODE, so the fragment's onActivityResult must match those codes. The crop
 * builder's setImageFile must run before build(), since build() reads both files it sets.
 */
package eu.nortetor.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import eu.dorrario.controls.TransToast;
import eu.dorrario.library.StorageHelper;
import eu.jalrefen.rest.RestRequest;
import eu.nortetor.R;
import eu.nortetor.server.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class TransUtility {
    //Constamts
    public static final int CHOSE_IMAGE_REQUEST_CODE = 101;
    public static final int CROP_IMAGE_REQUEST_CODE = 102;

    //Private constans
    private static final long MILLISECS_PER_DAY = 24L * 60L * 60L * 1000L;
    protected static final char[] hexArray = "#$RER#^%^545FE&415".toCharArray();
    /**
     * Indexed by code point minus 192, so entry 0 belongs to U+00C0 and entries continue one per
     * code point through U+017F, the range removeDiacritic checks before looking up.
     */
    private static final String diacriticTable = "AAAAAAACEEEEIIIIDNOOOOO×ØUUUUYIßaaaaaaaceeeeiiiiðnooooo÷øuuuuyþyAaAaAaCcCcCcCcDdDdEeEeEeEeEeGgGgGgGgHhHhIiIiIiIiIiJjJjKkkLlLlLlLlLlNnNnNnnNnOoOoOoOoRrRrRrSsSsSsSsTtTtTtUuUuUuUuUuUuWwYyYZzZzZzF";

    /***
     * Show Dialog info message
     * @param context
     * @param title
     * @param msg
     */
    public static void showDialogMsg(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(msg);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /***
     * Store the last orders synchronization time
     * @param context
     * @param timestamp
     */
    public static void setOrdersSynchronizationTime(Context context, long timestamp) {
        // All three sync setters write to the same "Td2" file, and apply() saves it asynchronously.
        SharedPreferences settings = context.getSharedPreferences("Td2", Context.MODE_PRIVATE);
        // The key name comes from Constants, so readers of this timestamp must use the same getter
        // and the "Td2" file.
        settings.edit().putLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateOrders(), timestamp).apply();
    }

    public static void setVehiclesSynchronizationTime(Context context, long timestamp) {
        SharedPreferences settings = context.getSharedPreferences("Td2", Context.MODE_PRIVATE);
        settings.edit().putLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateVehicles(), timestamp).apply();
    }

    public static void setUserProfileSynchronizationTime(Context context, long timestamp) {
        SharedPreferences settings = context.getSharedPreferences("Td2", Context.MODE_PRIVATE);
        settings.edit().putLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateUserProfile(), timestamp).apply();
    }

    /**
     * Получение названия ресурса Id по номеру
     *
     * @param resourceId Id ресурса
     * @return Наименование ресурса
     */
    @SuppressWarnings("deprecation")
    public static String getResourceIdName(int resourceId) {
        try {
            // Each field of the generated R.id class is a static int constant, which is why
            // get(null) works without an instance.
            Field[] drawables = R.id.class.getFields();
            for (int i = 0; i < drawables.length; i++) {
                Integer value = (Integer) drawables[i].get(null);
                if (value != null) {
                    Integer resID = Integer.valueOf(value.intValue());
                    // The first field whose value equals the id wins; its Java field name is
                    // returned.
                    if (resID == resourceId) {
                        return drawables[i].getName();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached when nothing matched or reflection threw, e.g. an id of 5 with no matching field
        // yields the text "5".
        return String.valueOf(resourceId);
    }

    /***
     * Получение текущей версии приложения
     * @return
     */
    public static String getAppVersion(Context context) {
        // Fallback returned when the package lookup throws NameNotFoundException.
        String version = "0.88";
        PackageInfo pinfo = null;
        try {
            // The package name comes from the RestRequest singleton's context, while the
            // PackageManager comes from the context passed in.
            pinfo = context.getPackageManager().getPackageInfo(RestRequest.getInstance().getContext().getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /***
     * получение инициализированного билдера для Intetn CropImage
     * @return
     */
    public static CropImageIntentBuilder getCropImageIntentBuilder() {
        return new CropImageIntentBuilder();
    }

    public static class CropImageIntentBuilder {
        Intent mIntent;
        File mImageFile;
        File mOutputImageFile;

        /**
         * Defaults give a 1:1 crop scaled to 200 by 200 unless the setters below change them.
         */
        int mAspectY = 200;
        int mAspectX = 200;
        int mSizeX = 200;
        int mSizeY = 200;

        public CropImageIntentBuilder() {
        }

        /**
         * Must be called before build() or getOutputImageFile(), because it sets both the source
         * and the output file they use.
         */
        public CropImageIntentBuilder setImageFile(File imageFile) {
            mImageFile = imageFile;
            String ext = MimeTypeMap.getFileExtensionFromUrl(mImageFile.getName());
            String crop_name = mImageFile.getName();
            // Adds "-crop" before the extension, e.g. "photo.jpg" becomes "photo-crop.jpg", or at the
            // end of the name when no extension is found.
            if (ext.isEmpty())
                crop_name = crop_name + "-crop";
            else
                crop_name = crop_name.replaceFirst(Pattern.quote("." + ext) + "$", "-crop." + ext);

            // The cropped copy goes to a "transtask" folder under the external directory, keeping
            // the source file's name with the "-crop" suffix.
            mOutputImageFile = new File(new File(StorageHelper.getExnternalDirectory(), "/transtask"), crop_name);
            if (!mOutputImageFile.getParentFile().exists())
                mOutputImageFile.getParentFile().mkdirs();

            return this;
        }

        public CropImageIntentBuilder setmAspectY(int mAspectY) {
            this.mAspectY = mAspectY;
            return this;
        }

        public CropImageIntentBuilder setmAspectX(int mAspectX) {
            this.mAspectX = mAspectX;
            return this;
        }

        public CropImageIntentBuilder setmSizeX(int mSizeX) {
            this.mSizeX = mSizeX;
            return this;
        }

        public CropImageIntentBuilder setmSizeY(int mSizeY) {
            this.mSizeY = mSizeY;
            return this;
        }

        public File getOutputImageFile() {
            return mOutputImageFile;
        }

        public Intent build() {
            // Sends the crop action with the extras the crop activity reads: "return-data" false
            // plus "output" ask it to write the result to mOutputImageFile instead of returning a
            // bitmap.
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri imageUri = Uri.fromFile(mImageFile);

            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", mAspectX);
            intent.putExtra("aspectY", mAspectY);
            intent.putExtra("outputX", mSizeX);
            intent.putExtra("outputY", mSizeY);
            intent.putExtra("return-data", false);
            intent.putExtra("output", Uri.fromFile(mOutputImageFile));

            return intent;
        }

        /**
         * The returned file is where the cropped image should appear once the result for
         * CROP_IMAGE_REQUEST_CODE arrives.
         */
        public File startActivityForResult(Fragment callback) {
            callback.startActivityForResult(build(), TransUtility.CROP_IMAGE_REQUEST_CODE);
            return getOutputImageFile();
        }
    }

    /***
     * Выбор Фотогафии и отображение доступных приложений для
     * получение преобразоваваемой картинки
     */
    public static void choseImageAction(final Fragment fragment) {
        Intent photoFileIntent = new Intent(Intent.ACTION_PICK);
        photoFileIntent.setType("image/*");
        // Asks the picking app to return the image data in the result.
        photoFileIntent.putExtra("return-data", true);

        Intent chooseCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The chooser's main target is camera capture; the pick intent is added as an extra
        // option, so the user can shoot a new photo or choose an existing one.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, chooseCameraIntent);
        Intent intentArr[] = new Intent[]{photoFileIntent};
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr);

        fragment.startActivityForResult(chooser, CHOSE_IMAGE_REQUEST_CODE);
    }

    /***
     * Check whether the device has no phone radio
     * @param context
     * @return true when the device cannot make phone calls
     */

    public static boolean isPhoneCallsUnsupported(Context context){
        // PHONE_TYPE_NONE means there is no phone radio, so a dial intent would be useless.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    /***
     * Get Call Intent
     * @param phoneNumber
     * @param context
     */
    public static void callAction(String phoneNumber, Context context){
        // A null context makes the call do nothing.
        if (context != null){
            if(isPhoneCallsUnsupported(context)){
                TransToast toast = new TransToast(context);
                toast.getToastText().setText(R.string.deviceNotSupportPhoneCalls);
                toast.getToastImage().setImageResource(R.drawable.ic_close_large);
                toast.show();
            }else {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Определение типа отчета (по справочнику)
     *
     * @param taskReport тип отчета
     */
    public static String getProblemName(String taskReport, Context context) {
        // Unknown or null labels fall back to the "others" text, so the method never returns null.
        String problemName = context.getResources().getString(R.string.taskReportOthers);
        if (taskReport != null) {
            // These labels match the problem entries in TaskEventTypes, so each problem type there
            // maps to its own string here.
            if(taskReport.equals("LbGeoStatRouteJam")) {
                problemName = context.getResources().getString(R.string.taskReportTraffic);
            }
            else if (taskReport.equals("LbGeoStatBorderJam")) {
                problemName = context.getResources().getString(R.string.taskReportBoarder);
            }
            else if (taskReport.equals("LbGeoStatPoliceControl")) {
                problemName = context.getResources().getString(R.string.taskReportInspection);
            }
            else if (taskReport.equals("LbGeoStatCargoUnloading")) {
                problemName = context.getResources().getString(R.string.taskReportUnload);
            }
            else if (taskReport.equals("LbGeoStatCargoLoading")) {
                problemName = context.getResources().getString(R.string.taskReportLoad);
            }
            else if (taskReport.equals("LbGeoStatCarDamage")) {
                problemName = context.getResources().getString(R.string.taskReportBreakdown);
            }
            else if (taskReport.equals("LbGeoStatAccident")) {
                problemName = context.getResources().getString(R.string.taskReportAccident);
            }
            else if(taskReport.equals("LbGeoStatOther")) {
                problemName = context.getResources().getString(R.string.taskReportOthers);
            }
        }
        return problemName;
    }

    /**
     * Удаление дикритических знаков в строке
     *
     * @param s текстовая строка исходная
     * @return измененная текстовая строка
     */
    public static String removeDiacritic(String s)
    {
        // The output has the same length as the input, one character per character; s must not be
        // null, since s.length() is called on it.
        char output[] = new char[s.length()];
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // '\300' is octal for 192 (U+00C0); only characters from U+00C0 to U+017F are
            // replaced, all others pass through unchanged.
            if(c >= '\300' && c <= '\u017F')
                c = diacriticTable.charAt(c - 192);
            output[i] = c;
        }
        return new String(output);
    }

    /***
     * Check App installed
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context != null){
            PackageManager pm = context.getPackageManager();
            // Scans every installed package, comparing names without regard to case; a null
            // context yields false.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for(PackageInfo packageInfo : packs){
                if(packageInfo.packageName.equalsIgnoreCase(packageName)){
                    installed =true;
                    break;
                }
            }
        }
        return installed;
    }

    public static void launchTransMessneger(Context context) {
        // If the app is missing, the user gets the install dialog; otherwise its launcher intent
        // is started.
        if (!isAppInstalled(context, "eu.tmapplication")){
            showDialogAboutTransMessenger(context);
        }else {
            Intent newTMActivityIntent = context.getPackageManager().getLaunchIntentForPackage("eu.tmapplication");
            context.startActivity(newTMActivityIntent);
        }
    }

    public static void showDialogAboutTransMessenger(final Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.infoAboutTransMessengerAppDialogText))
                .setTitle(context.getString(R.string.infoAboutTransMessengerAppDialogTitle))
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)

                .setPositiveButton(context.getResources().getString(R.string.infoAboutTransMessengerAppDialogPositiveBtn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The market scheme opens the app's store page; if no app
                                    // handles it, ActivityNotFoundException is caught and a short
                                    // toast is shown.
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.tmapplication"));
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                                catch(ActivityNotFoundException anf) {
                                    Toast.makeText(context, R.string.deviceNoFuncionality, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.infoAboutTransMessengerAppDialogNegativeBtn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog d = alertDialogBuilder.create();
        d.show();
    }

}
