/*
 * Draws a circular avatar: either a bitmap that was scaled and masked to an oval when it was set,
 * or, with no bitmap, up to two upper-case initials of the name over a filled circle ringed by a
 * blurred stroke. The constructor reads the layout size and the custom attributes. onMeasure
 * records the spec sizes that both drawing paths centre on, and onDraw picks the path by whether
 * mBitmap is set. setName drops any bitmap so the initials show, and setImageBitmap replaces it
 * with a new cropped copy.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import eu.dorrario.R;
import eu.dorrario.library.TransUtility;

public class AvatarView extends View {

    /**
     * Holds only the oval-cropped copy made by getOvalCroppedBitmap, never the caller's bitmap, so
     * releaseBitmap may recycle it.
     */
    private Bitmap mBitmap;

    private static final String DEFAULT_FONT = "fonts/roboto-light.ttf";
    private static final int DEFAULT_FONT_SIZE = 21;
    /**
     * Raw pixels, as is DEFAULT_FONT_SIZE; neither is scaled by screen density.
     */
    private static final int DEFAULT_STROKE_WIDTH = 7;
    private static final int DEFAULT_STROKE_COLOR = Color.parseColor("#E8E8E8");
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#69c0ed");

    /**
     * Source of the initials; setName keeps it non-null and trimmed, and an empty value makes
     * onDraw draw nothing when no bitmap is set.
     */
    private String mName = "Jan Kowalski";
    private Typeface mFont;

    /**
     * Spec sizes stored by onMeasure; they stay zero until the first measure pass.
     */
    private int mWidth;
    private int mHeight;
    private int mFontSize;
    private int mFontColor;
    private int mBackgroundColor;

    private int mBorderWidth;
    /**
     * Smaller of the XML layout_width and layout_height, fixed at construction; it sets the side
     * of the cropped bitmap.
     */
    private int mRadius;
    private int mBorderColor;

    public AvatarView(Context context) {
        this(context,null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.id,
                android.R.attr.background,
                android.R.attr.layout_width,
                android.R.attr.layout_height,
        });

        int width = 0;
        int height = 0;

        TypedValue widthValue = new TypedValue();
        TypedValue heightValue = new TypedValue();

        // Indexes 2 and 3 follow the order of the attribute array above. A missing attribute
        // leaves the size at 0, which later makes getOvalCroppedBitmap fall back to the bitmap's
        // own size.
        if (ta.getValue(2, widthValue)) {
            width = (int)widthValue.getDimension(getResources().getDisplayMetrics());
        }

        if (ta.getValue(3, heightValue)) {
            height = (int)heightValue.getDimension(getResources().getDisplayMetrics());
        }

        mRadius = Math.min(width,height);

        ta.recycle();

        // Clears the will-not-draw flag so onDraw is called for this view.
        this.setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarView, 0, 0);

        String font = a.getString(R.styleable.AvatarView_avFontType);
        if (font == null) {
            font = DEFAULT_FONT;
        }

        TypedValue fontColorValue = new TypedValue();
        int fontColor = readColorFromAttr(a, R.styleable.AvatarView_avFontColor, fontColorValue, Color.WHITE);

        TypedValue backgroundColorValue = new TypedValue();
        int backgroundColor = readColorFromAttr(a, R.styleable.AvatarView_avBackgroundColor, backgroundColorValue, DEFAULT_BACKGROUND_COLOR);

        TypedValue borderColorValue = new TypedValue();
        int borderColor = readColorFromAttr(a, R.styleable.AvatarView_avBorderColor, borderColorValue, DEFAULT_STROKE_COLOR);

        TypedValue borderWidthValue = new TypedValue();
        int borderWidth = DEFAULT_STROKE_WIDTH;
        // A positive dimension is used directly; otherwise a referenced dimension resource is
        // tried, and anything else keeps the 7 px default.
        if (a.getValue(R.styleable.AvatarView_avBorderWidth, borderWidthValue)) {
            float bw = borderWidthValue.getDimension(getResources().getDisplayMetrics());
            if (bw > 0) {
                borderWidth = (int)bw;
            } else if (borderWidthValue.resourceId > 0) {
                borderWidth = (int)getResources().getDimension(borderWidthValue.resourceId);
            }
        }
        mBorderWidth = borderWidth;

        // Decoding here crops with mBorderWidth and mRadius, so both must already be set above
        // this call.
        int bitmapResource = a.getResourceId(R.styleable.AvatarView_avBitmap, 0);
        if (bitmapResource > 0) {
            setImageResource(bitmapResource);
        }

        mBorderColor = borderColor;
        mBackgroundColor = backgroundColor;
        int fontSize = a.getDimensionPixelSize(R.styleable.AvatarView_avFontSize, DEFAULT_FONT_SIZE);
        mFont = Typeface.createFromAsset(context.getAssets(), font);
        mFontColor = fontColor;
        mFontSize = fontSize;

        a.recycle();

    }

    /**
     * String data is parsed with Color.parseColor, which throws on text it cannot read. A resource
     * reference is resolved through TransUtility, and any other value, or a missing attribute,
     * returns defaultValue.
     */
    private int readColorFromAttr(TypedArray a, int index, TypedValue value,  int defaultValue) {
        int color = defaultValue ;
        if(a.getValue(index, value)) {
            if (value.string != null) {
                color = Color.parseColor(value.string.toString());
            } else if (value.resourceId > 0) {
                color = TransUtility.AndroidApi.getColor(getContext(),value.resourceId);
            }
        }
        return color;
    }

    /**
     * Null becomes empty so drawInitials can index the name, and trimming stops split from giving
     * an empty first word when there are leading spaces. The bitmap is released because onDraw
     * prefers it over the initials.
     */
    public void setName(String name){
        if (name == null){
            mName = "";
        }
        else{
            mName = name.trim();
        }
        releaseBitmap();
        invalidate();
    }

    /**
     * Skips recycle when there is no bitmap or it was already recycled, then clears the field so
     * onDraw falls back to the initials.
     */
    private void releaseBitmap(){
        if (mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    /**
     * A resource that cannot be decoded yields null, which clears the image just like
     * setImageBitmap(null).
     */
    public void setImageResource(int resource){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource);
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap){
        if(bitmap == null){
            releaseBitmap();
            invalidate();
        }
        else {
            // The caller's bitmap is left as it is; only the new cropped copy is kept.
            mBitmap = getOvalCroppedBitmap(bitmap, mRadius);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Drawing centres on these spec sizes, not on getWidth() or getHeight().
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A bitmap wins over the name; an empty name with no bitmap leaves the view blank.
        if (mBitmap != null){
            drawBitmap(canvas);
        }
        else{
            if (mName.length()>0) {
                drawInitials(canvas);
            }
        }
    }

    private Paint strokePaint(){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(mBorderColor);

        paint.setStrokeWidth(mBorderWidth);
        // The 15 px blur softens both edges of the ring.
        paint.setMaskFilter( new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL) );

        return paint;
    }

    private void drawInitials(Canvas canvas){
        final int cx = mWidth / 2;
        final int cy = mHeight / 2;
        Paint paint = strokePaint();
        // Example: a 200x160 view with a 7 px border gives centre (100,80) and radius 80 - 7 = 73.
        float radius = Math.min(cx, cy) - mBorderWidth;

        // The ring is stroked first and then filled at the same radius with the same paint. The
        // fill covers the inner half of the stroke, so only its outer half and the blur remain as
        // the border.
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(mBackgroundColor);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(cx, cy, radius, paint);

        StringBuilder text = new StringBuilder();

         // Names are trimmed by setName, so the first word is non-empty: "Jan Kowalski" gives
         // "JK", "anna maria lee" gives "AM", and a single word such as "anna" gives "A".
         String[] tmpText = mName.split("\\s+");
        if (tmpText.length > 1){
            text.append(tmpText[0].charAt(0));
            if  (tmpText[1].length() > 0){
                text.append(tmpText[1].charAt(0));
            }
        }
        else{
            text.append(mName.charAt(0));
        }


        // reset drops the stroke, blur and fill settings before the text paint is built.
        paint.reset();

        paint.setTextSize(mFontSize);
        paint.setColor(mFontColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // LEFT overrides the CENTER set just before, so x below is the left edge of the text.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTypeface(mFont);

        Rect rect = new Rect();

        String initials = text.toString().toUpperCase();

        int width = (int) (paint.measureText(initials) + 0.5f); // round
        paint.getTextBounds(initials, 0, initials.length(), rect);


        // Centres within the size minus the border. For a 200x160 view with a 7 px border and text
        // 40 px wide and 30 px tall, x = (200 - 7 - 40) / 2 = 76 and the baseline y = (153 + 30) /
        // 2 = 91.
        int x = (mWidth - mBorderWidth - width) / 2;
        int y = ((mHeight - mBorderWidth) + rect.height()) / 2;
        // draw text to the Canvas center
        canvas.drawText(initials, x, y, paint);
    }

    private void drawBitmap(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);

        // This oval fills the whole view in the border colour and shows around the cropped bitmap,
        // whose oval mask starts mBorderWidth in from its top-left corner.
        canvas.drawOval(new RectF(0, 0, mWidth, mHeight), paint);
        // Drawn unscaled at the origin, so it fits the view only when mRadius matches the view
        // size.
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * Scales the source to (mRadius - mBorderWidth) square unless it is already mRadius square,
     * then keeps only the part inside an oval inset by mBorderWidth. With radius 160 and border 7
     * this gives a 153x153 bitmap and the oval (7,7)-(153,153). If mRadius is not above
     * mBorderWidth, for example when no XML size was given, the bitmap's smaller side is used.
     */
    private Bitmap getOvalCroppedBitmap(Bitmap bitmap, int radius) {
        Bitmap finalBitmap;
        if (radius <= mBorderWidth) {
            radius = Math.min(bitmap.getWidth(), bitmap.getHeight());
        }
        // A non-square source is stretched to a square here; a source that is already mRadius
        // square is used as is and only read.
        if (bitmap.getWidth() != radius || bitmap.getHeight() != radius){
            int size = radius- mBorderWidth;
            finalBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
        }
        else
            finalBitmap = bitmap;

        // ARGB_8888 keeps the alpha channel that makes the area outside the oval transparent.
        Bitmap output = Bitmap.createBitmap(finalBitmap.getWidth(),
                finalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, finalBitmap.getWidth(), finalBitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(mBorderColor);

        RectF oval = new RectF( mBorderWidth,  mBorderWidth, finalBitmap.getWidth(), finalBitmap.getHeight());
        // Only the alpha drawn here matters: SRC_IN then keeps bitmap pixels in proportion to it
        // and drops this colour.
        canvas.drawOval(oval, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The whole source rectangle is scaled into the inset oval rectangle, so the image shrinks
        // by the border rather than being trimmed.
        canvas.drawBitmap(finalBitmap, rect, oval, paint);

        return output;
    }
}
