/*
 * Draws a route marker beside two other views of the same parent: a filled circle labelled "A", a
 * dashed vertical line, and a second circle labelled "B", sized from those views' heights and
 * padding. The two targets come as resource IDs from layout attributes or the code-only
 * constructor. onFinishInflate rejects missing IDs for inflated views, onAttachedToWindow looks
 * the views up in the parent, and onMeasure and onDraw then read their measurements. Measuring or
 * drawing before attachment dereferences null view references.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import eu.dorrario.R;

public class FromToView extends View {

    /**
     * Default view width
     */
    private static final int DEFAULT_WIDTH_PX   = 60;
    /**
     * Default view height
     */
    private static final int DEFAULT_HEIGHT_PX  = 120;
    /**
     * Default font size
     */
    private static final int FONT_SIZE          = 25;

    private static final String DEFAULT_FROM_TEXT = "A";

    private static final String DEFAULT_TO_TEXT = "B";

    private static final String COLOR = "#045888";

    /**
     * IDs of the two target views; 0 means unset.
     */
    int mFromViewId;
    int mToViewId;
    int mFontSize;
    int mColor;

    /**
     * Resolved in onAttachedToWindow and null until then.
     */
    View mFromView;
    View mToView;

    /**
     * Constructor which allow create view dynamically by programmer
     * @param context
     * @param fromViewId First view
     * @param toViewId Second view
     */
    public FromToView(Context context, int fromViewId, int toViewId){
        // this(context, null) reads default attributes and zero IDs, which are replaced here.
        // Views built in code skip onFinishInflate, so these IDs are not validated.
        this(context, null);
        this.mFromViewId = fromViewId;
        this.mToViewId = toViewId;
    }

    public FromToView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FromToView(Context context, AttributeSet attrs, int defaultStyles) {
        super(context, attrs, defaultStyles);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FromToView, 0, 0);
        // Without attributes the text is 25 px in COLOR and both IDs stay 0, which onFinishInflate
        // rejects.
        this.mFontSize = a.getDimensionPixelSize(R.styleable.FromToView_fontSize, FONT_SIZE);
        this.mColor = a.getColor(R.styleable.FromToView_imageColor, Color.parseColor(COLOR));
        this.mFromViewId = a.getResourceId(R.styleable.FromToView_fromView, 0);
        this.mToViewId = a.getResourceId(R.styleable.FromToView_toView, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ensure that the fromView attribute is set.
        if (this.mFromViewId == 0) {
            throw new IllegalArgumentException("The fromView attribute is " + "required and must refer to a valid view.");
        }

        // Ensure that the toView attribute is set.
        if (this.mToViewId == 0) {
            throw new IllegalArgumentException("The toView attribute is " + "required and must refer to a valid view.");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Its result is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = DEFAULT_WIDTH_PX;

        // The target views must already be resolved in onAttachedToWindow, or this throws. Targets
        // not yet measured are measured with this view's own specs.
        if (this.mFromView.getMeasuredHeight() == 0) this.mFromView.measure(widthMeasureSpec, heightMeasureSpec);
        if (this.mToView.getMeasuredHeight() == 0) this.mToView.measure(widthMeasureSpec, heightMeasureSpec);

        // Height fits both targets stacked, at least 120 px: heights 50 and 60 give 120, while 80
        // and 70 give 150.
        int height = Math.max(DEFAULT_HEIGHT_PX, mFromView.getMeasuredHeight()+mToView.getMeasuredHeight());

        // Outside EXACTLY the width stays 60 px plus padding, with no comparison against the
        // offered size.
        if(wMode == MeasureSpec.EXACTLY){
            width = widthSize - getPaddingLeft() - getPaddingRight();
        }

        if(hMode == MeasureSpec.EXACTLY){
            height = heightSize - getPaddingTop() - getPaddingBottom();
        }

        // Padding is added on top of the size; under EXACTLY it was first taken out, so an 80 px
        // width with 8 px padding each side measures 80.
        setMeasuredDimension(getPaddingLeft() + width + getPaddingRight(), getPaddingTop()+ height + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Radius is half the smallest of this view's width and each target's height less its
        // vertical padding: width 60 and two 56 px targets with 8 px padding top and bottom give
        // min(60, 40, 40)/2 = 20.
        int r = Math.min(getMeasuredWidth(), Math.min(mFromView.getMeasuredHeight() - mFromView.getPaddingBottom() - mFromView.getPaddingTop(), mToView.getMeasuredHeight() - mToView.getPaddingBottom() - mToView.getPaddingTop()))/2;
        int cX = getMeasuredWidth()/2;
        // Both centres are measured from this view's top: the first sits r below the first
        // target's top padding, the second at that target's full height plus its bottom padding.
        // In the example cY1 = 28 and cY2 = 56 + 8 = 64.
        int cY1 = r + mFromView.getPaddingTop();
        int cY2 = mFromView.getMeasuredHeight() + mFromView.getPaddingBottom();

        Paint p = new Paint();
        p.setColor(this.mColor);
        p.setAntiAlias(true);

        canvas.drawCircle(cX, cY1, r, p);

        Paint fg_paint_sel = new Paint ();
        fg_paint_sel.setStrokeWidth (3);
        fg_paint_sel.setColor(this.mColor);
        fg_paint_sel.setStyle (Paint.Style.STROKE);
        // Dashes of 3 px on and 3 px off, with a 3 px stroke.
        fg_paint_sel.setPathEffect(new DashPathEffect(new float[]{3,3}, 0));

        Path path = new Path();
        path.moveTo(cX,cY1);
        path.lineTo(cX,cY2);

        canvas.drawPath(path, fg_paint_sel);
        // Drawn after the line, so the second circle covers the line's lower end.
        canvas.drawCircle(cX, cY2, r, p);
        // reset clears the color and antialiasing, which are set again for the white labels.
        p.reset();

        p.setColor(Color.WHITE);
        p.setTextSize(this.mFontSize);
        p.setAntiAlias(true);

        Rect textBounds = new Rect();
        // The bounds of "A" alone set the vertical offset for both labels, putting each baseline
        // half that height below its centre; measureText gives each label's own width for
        // horizontal centring.
        p.getTextBounds(DEFAULT_FROM_TEXT, 0, DEFAULT_FROM_TEXT.length(), textBounds);

        float sB = p.measureText(DEFAULT_TO_TEXT);
        float sA = p.measureText(DEFAULT_FROM_TEXT);

        canvas.drawText(DEFAULT_FROM_TEXT, cX-(sA/2),cY1+(textBounds.height()/2),p);
        canvas.drawText(DEFAULT_TO_TEXT, cX-(sB/2),cY2+(textBounds.height()/2),p);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Retrieve the parent ViewGroup
        ViewGroup parent = (ViewGroup)getParent();

        // findViewById searches the parent's subtree, so the targets must be siblings of this view
        // or inside them; an ID that is not found leaves null and onMeasure then throws.
        this.mFromView = parent.findViewById(mFromViewId);
        this.mToView = parent.findViewById(mToViewId);
    }
}
