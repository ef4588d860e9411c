/*
 * Draws one flag as a round badge: the flag's row is cut from a single tall strip image loaded
 * from the app assets, scaled to the view's height, clipped to a circle and ringed with a border.
 * FLAGS_COUNTRIES maps each code to its row in the strip, FlagSparseArray looks codes up by
 * equality, and one static FlagCache shared by every instance holds both the strip and each
 * finished badge, keyed by flag code. Drawing is lazy: onDraw builds a missing badge through
 * createBitmap, which runs cropBitmap then createOvalBitmap, and then paints whatever the cache
 * holds at the top-left corner.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.View;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.R;

import java.io.IOException;
import java.io.InputStream;

public class FlagImageView extends View {

    /**
     * Clear bitmap cache
     */
    public static void clearCache(){
        // Evicting calls FlagCache.entryRemoved for each entry, which recycles every cached bitmap
        // including the base strip; later draws rebuild them on demand and reload the strip from
        // assets.
        BITMAP_LRU_CACHE.evictAll();
    }
    /**
     * Default width in pixels
     */
    private static final int DEFAULT_WIDTH_PX           = 60;
    /**
     * Default height in pixels
     */
    private static final int DEFAULT_HEIGHT_PX          = 39;
    /**
     * Number of pixels display on the top, bottom
     * and between flags
     */
    private static final int MARGIN_SIZE_PX             = 3;
    /**
     * Flag code
     */
    private static final String DEFAULT_FLAG            = "NIC";
    /**
     * Default border color
     */
    private static final int DEFAULT_BORDER_COLOR       = Color.BLACK;
    /**
     * Default border width
     */
    private static final int DEFAULT_BORDER_WIDTH       = 1;
    /**
     * Bitmap LRU Cache
     */
    private static final FlagCache BITMAP_LRU_CACHE = new FlagCache();
    /**
     * Holds countries abbreviations and their order,
     * order is important because it must match the order on image with flags
     */
    private static final FlagSparseArray FLAGS_COUNTRIES = new FlagSparseArray();

    /**
     * Initialize flag codes
     */
    static {
        // Each key is the flag's row in the strip image: cropBitmap reads row key at y = key * 42
        // (a 39 px flag plus a 3 px gap). A new code must take the key of its row, and keys are
        // appended in rising order. Lookups by code go through FlagSparseArray.indexOfValue.
        if (FLAGS_COUNTRIES.size() == 0) {
            FLAGS_COUNTRIES.append(0, "AL");
            FLAGS_COUNTRIES.append(1, "SM");
            FLAGS_COUNTRIES.append(2, "");
            FLAGS_COUNTRIES.append(3, "SK");
            FLAGS_COUNTRIES.append(4, "SI");
            FLAGS_COUNTRIES.append(5, "CH");
            FLAGS_COUNTRIES.append(6, "BY");
            FLAGS_COUNTRIES.append(7, "SE");
            FLAGS_COUNTRIES.append(8, "TJ");
            FLAGS_COUNTRIES.append(9, "TR");
            FLAGS_COUNTRIES.append(10, "TM");
            FLAGS_COUNTRIES.append(11, "TN");
            FLAGS_COUNTRIES.append(12, "BA");
            FLAGS_COUNTRIES.append(13, "UA");
            FLAGS_COUNTRIES.append(14, "GB");
            FLAGS_COUNTRIES.append(15, "UZ");
            FLAGS_COUNTRIES.append(16, "HU");
            FLAGS_COUNTRIES.append(17, "IT");
            FLAGS_COUNTRIES.append(18, "UNIA");
            FLAGS_COUNTRIES.append(19, "BG");
            FLAGS_COUNTRIES.append(20, "HR");
            FLAGS_COUNTRIES.append(21, "AF");
            FLAGS_COUNTRIES.append(22, "CY");
            FLAGS_COUNTRIES.append(23, "CZ");
            FLAGS_COUNTRIES.append(24, "DK");
            FLAGS_COUNTRIES.append(25, "EE");
            FLAGS_COUNTRIES.append(26, "MD");
            FLAGS_COUNTRIES.append(27, "EG");
            FLAGS_COUNTRIES.append(28, "FI");
            FLAGS_COUNTRIES.append(29, "FR");
            FLAGS_COUNTRIES.append(30, "GR");
            FLAGS_COUNTRIES.append(31, "AT");
            FLAGS_COUNTRIES.append(32, "GE");
            FLAGS_COUNTRIES.append(33, "ES");
            FLAGS_COUNTRIES.append(34, "NL");
            FLAGS_COUNTRIES.append(35, "DZ");
            FLAGS_COUNTRIES.append(36, "IE");
            FLAGS_COUNTRIES.append(37, "IS");
            FLAGS_COUNTRIES.append(38, "IL");
            FLAGS_COUNTRIES.append(39, "RS");
            FLAGS_COUNTRIES.append(40, "KZ");
            FLAGS_COUNTRIES.append(41, "LI");
            FLAGS_COUNTRIES.append(42, "AM");
            FLAGS_COUNTRIES.append(43, "LT");
            FLAGS_COUNTRIES.append(44, "LU");
            FLAGS_COUNTRIES.append(45, "LV");
            FLAGS_COUNTRIES.append(46, "AZ");
            FLAGS_COUNTRIES.append(47, "MK");
            FLAGS_COUNTRIES.append(48, "MT");
            FLAGS_COUNTRIES.append(49, "MA");
            FLAGS_COUNTRIES.append(50, "AD");
            FLAGS_COUNTRIES.append(51, "MC");
            FLAGS_COUNTRIES.append(52, "BE");
            FLAGS_COUNTRIES.append(53, "DE");
            FLAGS_COUNTRIES.append(54, "NO");
            FLAGS_COUNTRIES.append(55, "PK");
            FLAGS_COUNTRIES.append(56, "PL");
            FLAGS_COUNTRIES.append(57, "PT");
            FLAGS_COUNTRIES.append(58, "RU");
            FLAGS_COUNTRIES.append(59, "RO");
            FLAGS_COUNTRIES.append(60, "ME");
            FLAGS_COUNTRIES.append(61, "KG");
            FLAGS_COUNTRIES.append(62, "UE");
            FLAGS_COUNTRIES.append(63, "NIC");
            FLAGS_COUNTRIES.append(64, "IR");
            FLAGS_COUNTRIES.append(65, "IQ");
            FLAGS_COUNTRIES.append(66, "XK");
        }
    }

    /**
     * Code of the flag to draw. onDraw skips drawing when it is not in FLAGS_COUNTRIES, which can
     * happen for a value from the layout attribute, since that path neither upper-cases nor checks
     * it.
     */
    private String          mSelectedFlag   = DEFAULT_FLAG;
    private int             mBorderColor    = DEFAULT_BORDER_COLOR;
    /**
     * Used by createOvalBitmap both to inset the clipping circle on every side and as the ring's
     * stroke width.
     */
    private int             mBorderWidth    = DEFAULT_BORDER_WIDTH;


    public FlagImageView(Context context){
        this(context, null);
    }

    public FlagImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FlagImageView(Context context, AttributeSet attrs, int defaultStyles) {
        super(context, attrs, defaultStyles);
        // With null attrs (the one- and two-argument constructors may pass them) the flag-code
        // attribute is absent and getString returns null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlagImageView, 0, 0);
        String flagCode = a.getString(R.styleable.FlagImageView_fivFlagCode);
        // keep the default flag when the attribute is not set
        if (flagCode != null) {
            mSelectedFlag = flagCode;
        }
        a.recycle();
    }

    /**
     * Crop bitmap with base of all flag images
     *
     * @param baseBitmap
     * @return
     */
    private Bitmap cropBitmap(Bitmap baseBitmap) {
        //obtain index of flag order
        int index = FLAGS_COUNTRIES.indexOfValue(mSelectedFlag);
        //obtain flag number
        int key = FLAGS_COUNTRIES.keyAt(index);
        //calculate start and end position of flag
        float x=0, y= key * (DEFAULT_HEIGHT_PX + MARGIN_SIZE_PX);
        // The source rectangle spans the strip's full width and one 39 px row; for example key 3
        // gives y = 126 and h = 165. indexOfValue returns -1 for an unknown code and keyAt(-1)
        // fails, so callers must check the code first, as onDraw does.
        float w= baseBitmap.getWidth(), h = y + DEFAULT_HEIGHT_PX;
        //calculate aspect ratio, to resize bitmap
        float aspectRatio = w/DEFAULT_HEIGHT_PX;
        // Width keeps the row's aspect at the view height: with a 60 px wide strip and a 60 px
        // tall view, 60/39 ≈ 1.54 gives width 92 and height 60.
        int width = (int) (getMeasuredHeight()*aspectRatio);
        int height = getMeasuredHeight();
        //create new bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        //create canvas and define start and end position of bitmap
        Canvas canvas = new Canvas(output);
        RectF src = new RectF(x, y, w, h);
        // diffX centres the scaled flag on a view-width window: for width 92 in a 60 px view,
        // diffX = -(92-60)/2 = -16, so the flag spans x -16..76 and createOvalBitmap's 0..60
        // source window takes its middle. diffY is 0 because height equals the measured height.
        int diffX = -(output.getWidth() - getMeasuredWidth())/2;
        int diffY = -(output.getHeight() - getMeasuredHeight())/2;
        // dst ends at (width, height), not at diffX + width, so it is wider than the flag;
        // ScaleToFit.START applies the smaller of the two scales and pins the result to dst's
        // top-left. In the example dst is 108 × 60 and the scale is min(108/60, 60/39) ≈ 1.54,
        // filling the height exactly.
        RectF dst = new RectF(diffX, diffY, width, height);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
        canvas.drawBitmap(baseBitmap, matrix, null);
        return output;
    }

    /**
     * Create bitmap with oval border
     * @param bitmap
     * @return
     */
    private Bitmap createOvalBitmap(Bitmap bitmap) {
        // The output has the view's measured size, which is what onDraw paints at the origin.
        Bitmap output = Bitmap.createBitmap(getMeasuredWidth(),
                getMeasuredHeight() , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(mBorderColor);
        // The clipping circle is inset by the border width and starts at the left edge, with its
        // diameter taken from the height alone: a 60 × 60 view with border 1 gives (1,1)-(59,59).
        int size = getMeasuredHeight() - mBorderWidth;
        RectF ovalRect = new RectF(mBorderWidth, mBorderWidth, size, size);
        canvas.drawOval(ovalRect, paint);

        // SRC_IN keeps the flag only where the oval drawn just before is opaque, so this order of
        // steps is what clips the flag to a circle. The cropped bitmap's (0,0,W,H) window is
        // scaled into the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, ovalRect, paint);

        //rys ow okregu
        Paint paint2 = new Paint();
        // The ring is centred at (W/2, H/2) with radius H/2 minus the border, (30,30) and 29 in
        // the 60 px example, and lines up with the filled oval when the view is square.
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(mBorderWidth);
        paint2.setColor(mBorderColor);
        paint2.setAntiAlias(true);
        paint2.setFilterBitmap(true);
        //rysowanie 2 dokladnego kółka
        canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2,
                getMeasuredHeight()/2 -mBorderWidth, paint2);

        return output;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST, as with wrap_content, both sides become DEFAULT_WIDTH_PX, so the default
        // badge is 60 × 60. EXACTLY and UNSPECIFIED keep the spec size as given.
        if(wMode == MeasureSpec.AT_MOST){
            width = DEFAULT_WIDTH_PX;
        }

        if(hMode == MeasureSpec.AT_MOST){
            height = DEFAULT_WIDTH_PX;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Builds the badge only when it is missing and the code is in the table; the second check
        // keeps cropBitmap from ever seeing an index of -1.
        if(!BITMAP_LRU_CACHE.exists(mSelectedFlag) &&
                FLAGS_COUNTRIES.indexOfValue(mSelectedFlag) >= 0){
            try {
                createBitmap(mSelectedFlag);
            } catch (IOException e) {
                // A failed asset read is only logged; the check below then finds nothing to draw.
                TransLogger.getLogger().e(e);
            }
        }


        // Checked again because the build may have failed. Entries are keyed by code alone, so
        // every view showing a code paints the bitmap built at the size of the view that built it.
        if(BITMAP_LRU_CACHE.exists(mSelectedFlag)) {
            canvas.drawBitmap(BITMAP_LRU_CACHE.get(mSelectedFlag), 0, 0, null);
        }
    }

    /**
     * Change flag image on View
     *
     * @param name
     */
    public void changeFlag(@NonNull String name){
        if(name == null){
            throw new NullPointerException();
        }
        // Codes match upper-case, so "pl" selects "PL", while an unknown name such as "XX" falls
        // back to DEFAULT_FLAG.
        name = name.toUpperCase();
        int index = FLAGS_COUNTRIES.indexOfValue(name);
        // The comparison uses the upper-cased request, so asking for the current code again skips
        // the redraw.
        if(!name.equals(mSelectedFlag)){
            mSelectedFlag = (index >= 0) ? name : DEFAULT_FLAG;
            invalidate();
        }
    }

    /**
     * creation the cropped, oval bitmap
     * @param selectedFlag
     * @throws IOException
     */
    private void createBitmap(String selectedFlag) throws IOException {
        // The strip shares the LRU with the badges and can be evicted and recycled like them, so
        // it is checked and reloaded before each build.
        if(!BITMAP_LRU_CACHE.existsBaseBitmap()){
            BITMAP_LRU_CACHE.putBaseBitmap(getContext());
        }

        // Only the final circular bitmap is stored; the intermediate crop is not kept.
        BITMAP_LRU_CACHE.put(selectedFlag, createOvalBitmap(cropBitmap(BITMAP_LRU_CACHE.getBaseBitmap())));
    }

    /**
     * Caches our flag
     */
    private static final class FlagCache extends LruCache<String, Bitmap> {

        /**
         * Path to flag assets file
         */
        private static final String FLAGS_ASSET_PATH = "flagi.png";
        /**
         * Id of base bitmap
         */
        private static final String BASE_BITMAP_KEY = "ALL_FLAGS";


        /**
         * LruCache's default sizeOf counts 1 per entry, so the limit is 256 * 1024 = 262,144
         * entries.
         */
        FlagCache(){
            //maximum cache size, counted in entries
            super(256*1024);
        }

        /**
         * Put bitmap with all flags
         * @param context
         * @throws IOException
         */
        void putBaseBitmap(Context context) throws IOException {
            // Throws IOException when the asset cannot be opened; the finally block closes the
            // stream even if decoding throws.
            InputStream inputStream = context.getAssets().open(FLAGS_ASSET_PATH);
            try {
                Bitmap baseBitmap = BitmapFactory.decodeStream(inputStream);
                super.put(BASE_BITMAP_KEY, baseBitmap);
            } finally {
                inputStream.close();
            }
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // Runs on eviction, explicit removal, evictAll and replacement by put. Every branch
            // ends by recycling the old bitmap when it is not already recycled, base strip
            // included, so a Bitmap taken from this cache must not be drawn after its entry
            // leaves.
            if (newValue == null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
            else if(evicted && !BASE_BITMAP_KEY.equals(key) && !oldValue.isRecycled()){
                oldValue.recycle();
            }
            else if(!oldValue.isRecycled()){
                oldValue.recycle();
            }
        }

        /**
         * Check if there is object with this key
         * @param flagCode flag id
         * @return
         */
        public boolean exists(String flagCode){
            // Uses get, so a check also counts as a use and moves the entry to the most-recent
            // end; onDraw's exists-then-get makes two lookups.
            return get(flagCode) != null;
        }

        /**
         *
         * @return Base bitmap
         */
        Bitmap getBaseBitmap(){
            return super.get(BASE_BITMAP_KEY);
        }

        /**
         *
         * @return check if there is base which contain all flags
         */
        boolean existsBaseBitmap(){
            return exists(BASE_BITMAP_KEY);
        }

    }

    /**
     * Flag Sparse Array
     */
    private static class FlagSparseArray extends SparseArray<String> {
        /**
         * Get index of specified country abbreviation
         * @param abbreviation name of flag code
         * @return founded index of flag oder
         */
        @Override
        public int indexOfValue(String abbreviation){
            // SparseArray's own indexOfValue compares by reference, so this override matches codes
            // with equals. It returns the first matching position, not the key, and -1 when
            // nothing matches, including for a null abbreviation.
            int index = -1;
            for(int i = 0; i < size(); i++){
                if(valueAt(i).equals(abbreviation)){
                    index = i;
                    break;
                }
            }
            return index;
        }
    }
}
