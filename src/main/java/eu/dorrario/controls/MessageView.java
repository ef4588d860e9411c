/*
 * Shows a chat-bubble message: it inflates a layout holding two header texts, a main text and left
 * and right icons, then paints its own bubble background with a side tail behind them. setMode
 * splits a bit mask into MessageMode flags kept in mModes, and those flags pick the background
 * drawable, text color, text gravity, the icon side and the side on which dispatchDraw adds the
 * tail. dispatchDraw renders the background into a bitmap and samples its pixels, so the tail
 * takes the bubble's stroke and fill colors. When the chosen background is a StateListDrawable,
 * onTouch swaps mCurrentDrawableState between pressed and empty, and drawableStateChanged applies
 * it. The standard setBackground methods clear the custom bubble background.
 */
package eu.dorrario.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.dorrario.R;

import java.util.ArrayList;
import java.util.List;

public class MessageView extends RelativeLayout implements View.OnTouchListener{

	/**
	 * State set pushed into mStateListDrawable by drawableStateChanged; it starts as the view's
	 * own drawable state at construction and is then replaced only by onTouch.
	 */
	int[] mCurrentDrawableState;
	
	TextView mMainTextView;
	TextView mHeaderTextViewLeft;
	TextView mHeaderTextViewRight;
	ImageView mIconLeft;
	ImageView mIconRight;
	
	/**
	 * Flags active after the last setMode; setIcon and dispatchDraw read it to choose the icon
	 * side, the bubble bounds and the tail side.
	 */
	List<MessageMode> mModes = new ArrayList<MessageMode>();
	/**
	 * Assigned in setMode when the mode background is a StateListDrawable; while it is non-null,
	 * touches give pressed feedback.
	 */
	StateListDrawable mStateListDrawable;
	/**
	 * Drawable that dispatchDraw paints as the bubble; null makes dispatchDraw draw only the
	 * children.
	 */
	Drawable mCurrentBackground;
	/**
	 * Kept so setMode can re-place the icon after the modes change; 0 hides both icons.
	 */
	int mIconResource = 0;
	
	/**
	 * Reused by every dispatchDraw and reset there, so no Paint is allocated per frame.
	 */
	Paint mMessagePaint;
	
	/**
	 * Each value is a distinct power of two, so modes combine into one mask for setMode, e.g. MY |
	 * PROBLEM = 2 + 4 = 6.
	 */
	public static enum MessageMode
	{
		NONE(0),
		/**
		 * симтема нада мной
		 */
		DISPATCHER(1), 
		/**
		 * своё сообщение
		 */
		MY(2), 
		/**
		 * что то поломалось или нехорошо
		 */
		PROBLEM(4), 
		/**
		 * водитель подтверждает событие, выполнил и тд
		 */
		CONFIRM(8);
		
		int mMode;
		
		private MessageMode(int c)
		{
			mMode = c;
		}
		
		/**
		 * Matches exactly one constant's value and throws IllegalStateException otherwise, so a
		 * combined mask like 6 must first be split by compile; 0 gives NONE.
		 */
		static MessageMode fromInt(int c) 
		{
			for (MessageMode e: MessageMode.values())
		        if (e.mMode == c)
		          return e;
			
			throw new IllegalStateException();			
		}
		
		public int getMode() {
			return mMode;
		}
	};
	
	/**
	 * высота хвостика сообщения, dp
	 */
	private static final int TRIANGLE_HEIGTH = 15;
	/**
	 * ширина хвостика сообщения, dp
	 */
	private static final int TRIANGLE_WIDTH = 7;

	public MessageView(Context context)
	{
		this(context, null);
	}

	public MessageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);

	}

	/**
	 * The child views are looked up after inflation and before the setters, because every setter
	 * dereferences them. The styled attributes are only counted and recycled, so messageMode stays
	 * 0 on both branches.
	 */
	public MessageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Resources.Theme theme = context.getTheme();
		CharSequence messageHeaderLeft = null;
		CharSequence messageHeaderRight = null;
		CharSequence messageText = null;
		int messageMode = 0;
		int layoutResource = R.layout.messageview_layout;
		int iconResource = 0;
		
		mMessagePaint = new Paint();
		
		if (attrs != null)
        {
            TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MessageView, 0, 0);

            a.getIndexCount();
            
            a.recycle();
        }
        else
        {
        	messageMode = MessageMode.NONE.getMode();
        }        

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
	    // Inflating with attachToRoot true adds the layout's children directly to this
	    // RelativeLayout.
	    layoutInflater.inflate(layoutResource, this, true);
	    
	    mHeaderTextViewLeft = (TextView) findViewById(R.id.mvControlHeaderLeft);
	    mHeaderTextViewRight = (TextView) findViewById(R.id.mvControlHeaderRight);
	    mMainTextView = (TextView) findViewById(R.id.mvControlText);
	    mIconLeft = (ImageView) findViewById(R.id.mvControlIconLeft);
	    mIconRight = (ImageView) findViewById(R.id.mvControlIconRight);
	    
	    setMessageText(messageText);    
	    setIcon(iconResource);    
	    
	    setHeaderLeft(messageHeaderLeft);
	    setHeaderRight(messageHeaderRight);
	    
	    // Applies the default mode only when the super constructor set no background, for example
	    // from an XML background attribute; mode 0 yields an empty mode list and so the dispatcher
	    // style.
	    if (getBackground() == null && mCurrentBackground == null)
		{
			setMode(messageMode);
		}
	    
	    setOnTouchListener(this);
	    mCurrentDrawableState = getDrawableState();
	}

	public List<MessageMode> getModes() {
		return mModes;
	}
	
	
	public Drawable getMessageBackground() {
		return mCurrentBackground;
	}
	
	public int getIconResource() {
		return mIconResource;
	}
	
	public TextView getHeaderTextViewLeft() {
		return mHeaderTextViewLeft;
	}
	
	public TextView getHeaderTextViewRight() {
		return mHeaderTextViewRight;
	}
	
	public TextView getMainTextView() {
		return mMainTextView;
	}
	
	public ImageView getIconRight() {
		return mIconRight;
	}
	
	public ImageView getIconLeft() {
		return mIconLeft;
	}
	
	/**
	 * Linkify runs after setText so that web addresses, emails, phone numbers and map addresses in
	 * the new text become clickable spans.
	 */
	public void setMessageText(CharSequence text) {
		mMainTextView.setText(text);
		Linkify.addLinks(mMainTextView, Linkify.ALL);
	}
	
	public void setMessageText(int resourceId) {
		mMainTextView.setText(resourceId);
		Linkify.addLinks(mMainTextView, Linkify.ALL);
	}
	
	public void setHeaderLeft(CharSequence text) {
		mHeaderTextViewLeft.setText(text);
	}
	
	public void setHeaderLeft(int resourceId) {
		mHeaderTextViewLeft.setText(resourceId);
	}
	
	public void setHeaderRight(CharSequence text) {
		mHeaderTextViewRight.setText(text);
	}
	
	public void setHeaderRight(int resourceId) {
		mHeaderTextViewRight.setText(resourceId);
	}	
	
	/**
	 * DISPATCHER shows the icon on the right and MY on the left; with both flags the MY block runs
	 * last, so the left icon wins. With neither flag, visibility and image stay as they were.
	 */
	public void setIcon(int resourceId) {
		mIconResource = resourceId;		
		if (resourceId == 0) {
			mIconLeft.setVisibility(View.GONE);
			mIconRight.setVisibility(View.GONE);
		}
		else {
			if (mModes.contains(MessageMode.DISPATCHER))
			{
				mIconLeft.setVisibility(View.GONE);
				mIconRight.setVisibility(View.VISIBLE);
				mIconRight.setImageResource(resourceId);
			}
			if (mModes.contains(MessageMode.MY))
			{
				mIconRight.setVisibility(View.GONE);
				mIconLeft.setVisibility(View.VISIBLE);
				mIconLeft.setImageResource(resourceId);
			}
		}
	}
	
	public void setMode(MessageMode mode) {
		setMode(mode.getMode());
	}
	
	/**
	 * Later checks override earlier ones: MY, then DISPATCHER or an empty list, then PROBLEM, then
	 * CONFIRM. For mask 6 (MY | PROBLEM), MY sets right gravity, PROBLEM replaces the background
	 * and color, and the gravity stays right.
	 */
	public void setMode(int messageMode) {
		List<MessageMode> modes = compile(messageMode);
		mModes.clear();
		mModes.addAll(modes);
		modes.clear();
		
		int textColor = getResources().getColor(R.color.messageMyTextColor);
		int textAligment = Gravity.LEFT;
		if (mModes.contains(MessageMode.MY)) {
			mCurrentBackground = this.getResources().getDrawable(R.drawable.message_background_my);
			textAligment = Gravity.RIGHT;
			textColor = getResources().getColor(R.color.messageMyTextColor);
		}
		if (mModes.contains(MessageMode.DISPATCHER) || mModes.size() == 0)
		{
			mCurrentBackground = this.getResources().getDrawable(R.drawable.message_background_dispatcher);
			textAligment = Gravity.LEFT;
			textColor = getResources().getColor(R.color.messageDispatcherTextColor);
		}		
		if (mModes.contains(MessageMode.PROBLEM)) {
			mCurrentBackground = this.getResources().getDrawable(R.drawable.message_background_problem);
			textColor = getResources().getColor(R.color.messageProblemTextColor);
		}
		if (mModes.contains(MessageMode.CONFIRM)) {
			mCurrentBackground = this.getResources().getDrawable(R.drawable.message_background_confirm);
			textColor = getResources().getColor(R.color.messageConfirmTextColor);
		}
		
		if (mCurrentBackground instanceof StateListDrawable) {
			mStateListDrawable = (StateListDrawable)mCurrentBackground;
		}
		
		mHeaderTextViewLeft.setTextColor(textColor);
		mHeaderTextViewRight.setTextColor(textColor);
		mMainTextView.setTextColor(textColor);
		mMainTextView.setGravity(textAligment);
		// Re-places the stored icon so its side follows the new modes.
		setIcon(mIconResource);
	}

	/**
	 * Before API 16 only the deprecated setBackgroundDrawable exists, hence the version check;
	 * both custom fields are cleared so the plain background takes over.
	 */
	@Override
	@TargetApi(16)
	public void setBackground(Drawable background) {
		mStateListDrawable = null;
		mCurrentBackground = null;	   
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	      super.setBackgroundDrawable(background);
	    } else {
	      super.setBackground(background);
	    }
	}

	@Override
	public void setBackgroundResource(int resid) {
		mCurrentBackground = null;
		super.setBackgroundResource(resid);
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		mCurrentBackground = null;
		super.setBackgroundDrawable(background);
	}
	
	/**
	 * Swaps the bubble drawable directly, leaving mStateListDrawable and the modes as they are.
	 */
	public void setMessageBackground(Drawable background) {
		mCurrentBackground = background;
		invalidate();
		requestLayout();
	}
	
	/**
	 * Applies mCurrentDrawableState rather than the view's own drawable state, then takes the
	 * matching child drawable as the bubble; onTouch reaches this through refreshDrawableState.
	 */
	@Override
	protected void drawableStateChanged() 
	{
		super.drawableStateChanged();
		if(mStateListDrawable != null) 
		{
			mStateListDrawable.setState(mCurrentDrawableState);
			mCurrentBackground = mStateListDrawable.getCurrent();
			invalidate();
		}
	}
	
	/**
	 * Paints the bubble first and the children last, so the text stays on top. For a tail of 7dp
	 * at density 2 (14px) and a width of 300, DISPATCHER gives bounds 14..300 and MY gives 0..286;
	 * with both flags the bounds are 14..286 and only the left tail is drawn.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{	
		if (mCurrentBackground == null)
		{
			super.dispatchDraw(canvas);
			return;
		}
		// getDimension already returns pixels, and a PX conversion returns its value unchanged.
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.message_stroke_width), getResources().getDisplayMetrics());;		
		float xMiddle = getWidth()/2;
		float yMiddle = getHeight()/2;
				
		float triangleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIANGLE_WIDTH, getResources().getDisplayMetrics());

		int backgroundXStart = 0;
		int backgroundXEnd = 0;
		if (mModes.contains(MessageMode.DISPATCHER))
		{
			backgroundXStart = (int)triangleWidth;
		}
		
		if (mModes.contains(MessageMode.MY))
		{
			backgroundXEnd = (int) (getWidth() - triangleWidth);
		}
		else
		{
			backgroundXEnd = getWidth();
		}
		
		mCurrentBackground.setBounds(
				backgroundXStart, 
				0, 
				backgroundXEnd, 
				getHeight());
		
		mCurrentBackground.draw(canvas);
		// Renders over the full view size, which also resets the drawable's bounds; the top-center
		// pixel gives the stroke color and the center pixel the fill. Bitmap.createBitmap rejects
		// a zero width or height.
		Bitmap bmp = convertToBitmap(mCurrentBackground, getWidth(), getHeight());
		int clrStroke = bmp.getPixel ((int)xMiddle, 0);
		int clrBackground = bmp.getPixel ((int)xMiddle, (int)yMiddle);
		
		mMessagePaint.reset();
		mMessagePaint.setAntiAlias(true);
		mMessagePaint.setColor(clrBackground);
		mMessagePaint.setStyle(Paint.Style.FILL);
		
		if (mModes.contains(MessageMode.DISPATCHER))
		{
			drawLeftTriangle(canvas, strokeWidth, xMiddle, yMiddle, mMessagePaint, clrStroke);
		}
		else if (mModes.contains(MessageMode.MY))
		{
			drawRightTriangle(canvas, strokeWidth, xMiddle, yMiddle, mMessagePaint, clrStroke);
		}
		
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Draws the drawable into a new ARGB_8888 bitmap of the given size and leaves its bounds set
	 * to that size.
	 */
	public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
	    Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(mutableBitmap);
	    drawable.setBounds(0, 0, widthPixels, heightPixels);
	    drawable.draw(canvas);

	    return mutableBitmap;
	}
	
	/**
	 * Fills a triangle whose apex is at x 0 and vertical middle and whose base lies at
	 * floor(triangleWidth + strokeWidth), slightly inside the bubble. A fill-colored line then
	 * covers the bubble border at the join, and the two slanted edges are drawn in the stroke
	 * color. With a 14px tail and a 2px stroke, the base is at 16 and the covering line at 14; a
	 * 15dp height at density 2 spans yMiddle ± 15.
	 */
	private void drawLeftTriangle(Canvas canvas, float strokeWidth, float xMiddle, float yMiddle, Paint messagePaint, int strokeColor)
	{
		Path path = new Path();
		
		float triangleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIANGLE_WIDTH, getResources().getDisplayMetrics());
		float triangleYMiddle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIANGLE_HEIGTH, getResources().getDisplayMetrics())/2;
		float startTriangleXPosition = (float) Math.floor(triangleWidth + strokeWidth);
		
		// draw triangle
		path.moveTo(startTriangleXPosition, yMiddle + triangleYMiddle);
		path.lineTo(0, yMiddle);
		path.lineTo(startTriangleXPosition, yMiddle - triangleYMiddle);
		path.lineTo(startTriangleXPosition, yMiddle + triangleYMiddle);
		path.close();				
		canvas.drawPath(path, messagePaint);
		
		messagePaint.setStrokeWidth(strokeWidth);
		// draw inner stroke line
		canvas.drawLine(startTriangleXPosition - strokeWidth, yMiddle - triangleYMiddle, startTriangleXPosition - strokeWidth, yMiddle + triangleYMiddle, messagePaint);
		
		// draw ouside stroke
		messagePaint.setColor(strokeColor);
		canvas.drawLine(triangleWidth, yMiddle + triangleYMiddle, 0, yMiddle, messagePaint);		
		canvas.drawLine(0, yMiddle, triangleWidth, yMiddle - triangleYMiddle, messagePaint);
	}
	
	/**
	 * Mirrors the left tail: the apex sits at the right edge and the base at floor(width -
	 * triangleWidth). With width 300, a 14px tail and a 2px stroke, the base is at 286 and the
	 * covering line at 284.
	 */
	private void drawRightTriangle(Canvas canvas, float strokeWidth, float xMiddle, float yMiddle, Paint messagePaint, int strokeColor)
	{
		Path path = new Path();
		float triangleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIANGLE_WIDTH, getResources().getDisplayMetrics());;
		float triangleYMiddle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIANGLE_HEIGTH, getResources().getDisplayMetrics())/2;
		float startTriangleXPosition =  (float) Math.floor(getWidth() - triangleWidth);
		
		// draw triangle
		path.moveTo(startTriangleXPosition, yMiddle + triangleYMiddle);
		path.lineTo(getWidth(), yMiddle);
		path.lineTo(startTriangleXPosition, yMiddle - triangleYMiddle);
		path.lineTo(startTriangleXPosition, yMiddle + triangleYMiddle);
		path.close();
		canvas.drawPath(path, messagePaint);
		
		// The covering line is widened to ceil(strokeWidth) plus 1dp; the next step restores the
		// plain stroke width for the outer edges.
		messagePaint.setStrokeWidth((float) Math.ceil(strokeWidth) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		// draw inner stroke line
		canvas.drawLine(startTriangleXPosition - strokeWidth, yMiddle - triangleYMiddle, startTriangleXPosition - strokeWidth, yMiddle + triangleYMiddle, messagePaint);
		
		// draw ouside stroke
		messagePaint.setStrokeWidth(strokeWidth);
		messagePaint.setColor(strokeColor);
		canvas.drawLine(getWidth() - triangleWidth, yMiddle + triangleYMiddle, getWidth(), yMiddle, messagePaint);		
		canvas.drawLine(getWidth(), yMiddle, getWidth() - triangleWidth, yMiddle - triangleYMiddle, messagePaint);
	}
	
	/**
	 * Splits a bit mask into the single-bit message modes it contains.
	 */
	public static List<MessageMode> compile(int mode)
    {
    	List<MessageMode> result = new ArrayList<MessageMode>();
    	List<Integer> bits = new ArrayList<Integer>();
    	// Collects base-2 digits, least significant first; for 5 they are [1, 0, 1]. A zero or
    	// negative mask leaves the list empty, so setMode falls back to the dispatcher style.
    	while(mode > 0)
        {
            bits.add(mode % 2);
            mode /= 2;
        }
        // Each set digit at index i becomes the value 2^i looked up by fromInt, so 5 gives
        // DISPATCHER and PROBLEM; a bit above 8, such as 16, makes fromInt throw.
        for (int i = 0; i < bits.size(); i++)
        {
            if (bits.get(i) > 0)
            {
                int degree = (int) Math.pow(2, i);
                mode = degree * bits.get(i);
                result.add(MessageMode.fromInt(mode));
            }
        }
    	
        bits.clear();
        return result;
    }

	/**
	 * Pressed or released feedback applies only with a state-list background. Returning true
	 * consumes every event, so this view's own onTouchEvent, and any click handling in it, never
	 * runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(mStateListDrawable != null) {
			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
				mCurrentDrawableState = View.PRESSED_FOCUSED_STATE_SET;
				refreshDrawableState();
			}
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
				mCurrentDrawableState = View.EMPTY_STATE_SET;
				refreshDrawableState();
			}
		}
		return true;
	}
}
