/*
 * A LinearLayout that shows or hides a content view placed after a handle view by animating the
 * content's layout height. onFinishInflate, or onAttachedToWindow for a layout built in code,
 * picks the handle, inflates the content resource as the last child and wires the handle's click
 * to PanelToggler. PanelToggler starts an ExpandAnimation, notifies the OnExpandListeners and
 * flips mExpanded. The expanded height comes from an IDetailsHeight, by default the measured
 * content height capped by the space on screen. Touch handling takes over an upward swipe once a
 * ScrollView in the content has reached its end, and a fast upward fling collapses the content.
 */
package eu.dorrario.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import eu.dorrario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This layout is a collapsable layout that can be used by just including it within the XML.
 * The handle is the first child (or the view referenced by the handle attribute) and the
 * content is inflated from the content layout resource and appended as the last child.
 */
public class ExpandableLayout extends LinearLayout {
    // Variables
    private static final String TAG = "ExpandableLayout";
    /**
     * Milliseconds, used when the animationDuration attribute is absent.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * Pixels per second, matching computeCurrentVelocity(1000) in the touch handlers.
     */
    private static final int MIN_VELOCITY_TRACK = 1000;

    private View mHandle;
    private int mHandleId;
    private View mContent;
    private int mContentId;
    private Animation mAnimation;
    private int mAnimationId;
    /**
     * Natural content height cached by onMeasure; 0 means not yet measured, so measuring repeats
     * until a non-zero value is found.
     */
    private int mContentHeight;
    /**
     * Flips at the start of each toggle, so during an animation it already holds the target state.
     */
    private boolean mExpanded = true;
    private IDetailsHeight mDetailsHeightCalculation;
    private int mAnimationDuration;
    private List<OnExpandListener> mListeners;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; each move is compared against it,
     * not against the previous move.
     */
    private float mPrevTouchPosition;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent: obtained or cleared on ACTION_DOWN and
     * recycled when the gesture ends in onTouchEvent.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Listener interface for the onexpand method.
     */
    public interface OnExpandListener {
        /**
         * Both are called when a toggle starts, before the animation runs.
         */
        public void onExpand(View handle,View content);
        public void onCollapse(View handle,View content);
    }

    /**
     * Returns the target content height in pixels; called on each expand.
     */
    public interface IDetailsHeight{
        public int calculateHeight(ExpandableLayout ph);
    }

    // Constructors
    /**
     * Init the LinearLayout in XML.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout, 0, 0);
        int handle = a.getResourceId(R.styleable.ExpandableLayout_handle, 0);
        int content = a.getResourceId(R.styleable.ExpandableLayout_content, 0);
        int animation = a.getResourceId(R.styleable.ExpandableLayout_animation, 0);
        // Read here and applied in onFinishInflate, where a collapsed start sets the content to
        // GONE.
        boolean expandedState = a.getBoolean(R.styleable.ExpandableLayout_expandedExpandableLayout, true);
        int animationDuration = a.getInt(R.styleable.ExpandableLayout_animationDuration, ANIMATION_DURATION);

        if (animation > 0) {
            mAnimation = AnimationUtils.loadAnimation(context, animation);
        }

        mHandleId = handle;
        mContentId = content;
        mAnimationId = animation;
        mExpanded = expandedState;
        mAnimationDuration = animationDuration;
        mDetailsHeightCalculation = new DefaultHeightCalculate();


        a.recycle();
        mListeners = new ArrayList<OnExpandListener>();
    }

    /**
     * Builds a layout without XML attributes, so every attribute takes its default. The content
     * resource is needed because onFinishInflate inflates it, and with no handle id the first
     * child is the handle, so one must be added before the layout is attached.
     */
    public ExpandableLayout(Context context, int detailsPart){
        this(context,(AttributeSet)null);
        mContentId = detailsPart;

    }

    // Constructor for XML inflation
    public ExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void appendOnExpandListener(OnExpandListener listener) {
        // contains uses equals, so an equal listener is added only once.
        if(!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnExpandListener(OnExpandListener listener) {
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Both methods go through the handle's click so that the animation, the listeners and the
     * state flip all run in PanelToggler. mHandle is only set in onFinishInflate, which a layout
     * created in code runs when it is attached to a window.
     */
    public void collapse(){
        if (mExpanded){
            mHandle.performClick();
        }
    }

    public void expand(){
        if (!mExpanded){
            mHandle.performClick();
        }
    }

    public void setDetailsHeightCalculation(IDetailsHeight calculation){
        // Null restores the default calculation so PanelToggler always has one to call.
        this.mDetailsHeightCalculation = calculation == null ? new DefaultHeightCalculate() : calculation;
    }


    /**
     * Takes effect only before onFinishInflate runs, because the content is inflated there once.
     */
    public void setContentResource(int resource){
        mContentId = resource;
    }

    /**
     * Like the content id, this is read only in onFinishInflate.
     */
    public void setHandleResource(int resource){
        mHandleId = resource;
    }

    public boolean isExpanded(){
        return mExpanded;
    }

    public int getAnimationDuration(){
        return  mAnimationDuration;
    }

    /**
     * Looks for a ScrollView as the content or as a direct child, with the last such child
     * winning; if none is found, the content counts as at its end. Example: a last child bottom of
     * 1200, scroll view height 400 and scrollY 800 give diff 0, so the end is reached.
     */
    private boolean isContentScrollEndReched(){
        ScrollView scrollView = null;

        if(mContent instanceof ScrollView){
            scrollView = (ScrollView)mContent;
        }
        else if (mContent instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup)mContent;
            for(int i=0;i< viewGroup.getChildCount();i++){
                if(viewGroup.getChildAt(i) instanceof ScrollView){
                    scrollView = (ScrollView)viewGroup.getChildAt(i);
                }
            }
        }

        boolean result = true;
        if (scrollView != null ) {
            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                    .getScrollY()));
            if (diff != 0) {
                result = false;
            }
        }

        return result;
    }

    private int calculateContentSize(){
        // The cast requires the layout's context to be an Activity; the result is the display
        // height in pixels.
        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    private void onExpand() {
        for(OnExpandListener listener : mListeners) {
            listener.onExpand(mHandle,mContent);
        }
    }

    private void onCollapse() {
        for(OnExpandListener listener : mListeners) {
            listener.onCollapse(mHandle,mContent);
        }
    }

    // Inflate the Layout for this extension
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Find children
        // --------------
        if (mHandleId == 0) {
            mHandle = getChildAt(0);
        } else {
            mHandle = findViewById(mHandleId);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The child count before inflating is the index of the first view the content layout
        // appends.
        int chindrens = getChildCount();
        inflater.inflate(mContentId, this, true);

        mContent = getChildAt(chindrens);
        // Fails when inflating added no child.
        if (mContent == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }

        if (!mExpanded) {
            mContent.setVisibility(View.GONE);
        }

        // Every toggle, including those from collapse() and expand(), goes through this listener.
        mHandle.setOnClickListener(new PanelToggler());
    }

    // A layout created in code gets no onFinishInflate: its handle and content are found here.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A set mContent shows that onFinishInflate already ran, so an XML-inflated layout does
        // not inflate its content twice.
        if (mContent == null) {
            onFinishInflate();
        }
    }

    // Set measured dimensions
    // -----------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();

        // Only need to measure the content height once-ish
        if (mContentHeight == 0) {
            int measuredHeight = mContent.getMeasuredHeight();
            if (measuredHeight == 0) {
                int handleHeight = mHandle.getMeasuredHeight();
                if(mExpanded){
                    mContentHeight = height - handleHeight;
                }
                else{
                    measureChild(mContent,widthMeasureSpec,heightMeasureSpec);
                    mContentHeight = mContent.getMeasuredHeight();
                }

            } else {
                mContentHeight = measuredHeight;
            }
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Only an ACTION_MOVE can set this, so only moves are ever intercepted.
        boolean swipeUp = false;
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                else
                {
                    mVelocityTracker.clear();
                }
                // The down point is the reference for every later move in this gesture.
                mPrevTouchPosition = ev.getY();
                mVelocityTracker.addMovement(ev);

                break;
            case MotionEvent.ACTION_MOVE:

                mVelocityTracker.addMovement(ev);
                mVelocityTracker.computeCurrentVelocity(1000);
                float diff = ev.getY() - mPrevTouchPosition;

                // A move more than 10 px above the down point counts as an upward swipe: down at
                // 500 and a move at 485 give -15.
                if (diff < -10){
                    swipeUp = true;
                }
                else{
                    swipeUp = false;
                }

                break;
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_OUTSIDE:
                mPrevTouchPosition = 0;
                break;
            default:
                // Other actions, such as extra pointers, are left to LinearLayout.
                return super.onInterceptTouchEvent(ev);

        }

        // Take over the gesture when swiping up at the end of the expanded content
        return   !mExpanded || !isContentScrollEndReched() || !swipeUp ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int index = MotionEventCompat.getActionIndex(event);
        // Identifies the pointer whose velocity is read when the gesture ends.
        final int pointerId = MotionEventCompat.getPointerId(event, index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Initialize the velocity tracker

                if (mVelocityTracker == null) {
                    // Reached when no child took the down, so the tracker is set up here as well
                    // as in onInterceptTouchEvent.
                    mVelocityTracker = VelocityTracker.obtain();
                }
                else
                {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);

                Log.d(TAG, "Action was DOWN");
                break;
            case MotionEvent.ACTION_MOVE: {

                mVelocityTracker.addMovement(event);
                // A unit of 1000 gives pixels per second, the unit MIN_VELOCITY_TRACK uses.
                mVelocityTracker.computeCurrentVelocity(1000);

                break;
            }
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_OUTSIDE: {

                // Collapse on a fast upward fling
                float yVelocity =  VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
                // Upward motion has a negative y velocity, so this fires for an upward fling
                // faster than 1000 px/s; collapse() does nothing when already collapsed.
                if (yVelocity < -MIN_VELOCITY_TRACK){
                    collapse();
                }

                // Return a VelocityTracker object back to be re-used by others
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            }
            default:
                return super.onTouchEvent(event);
        }

        // Consuming each handled action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Caps the cached content height by the screen height less the handle, the action bar and a
     * 100 px margin. A 1920 px screen, a 120 px handle and a 168 px action bar give 1532, so
     * content of 800 expands to 800 and content of 2000 to 1532.
     */
    private class DefaultHeightCalculate implements IDetailsHeight {

        @Override
        public int calculateHeight(ExpandableLayout ph) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int height = mContentHeight;

            int heightAscion = point.y;

            TypedValue tv = new TypedValue();
            int actionBarHeight =0;

            // When the theme has no actionBarSize, the action bar counts as 0.
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }

            heightAscion = heightAscion - mHandle.getMeasuredHeight() - actionBarHeight - 100;
            return  heightAscion < height ? heightAscion  : height;


        }
    }

    // Animates the content height
    private class ExpandAnimation extends Animation {
        private final int mDeltaHeight;
        private final int mStartHeight;
        public ExpandAnimation(int startHeight, int endHeight) {
            mStartHeight = startHeight;
            mDeltaHeight = endHeight - startHeight;
            }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // Sets the height on every frame: going from 400 to 0, an interpolated time of 0.25
            // gives 400 - 100 = 300.
            lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            mContent.setLayoutParams(lp);
            }

            @Override
            public boolean willChangeBounds() {
                // Declares that the animation changes the view's bounds, not just how it is drawn.
                return true;
            }
        }

    // OnClick listener
    private class PanelToggler implements OnClickListener {
        public void onClick(View v) {
            Animation a;
            if (mExpanded) {
                // Starting from the current height lets a collapse begun mid-expand continue from
                // where the view is. After collapsing, the content stays visible at height 0
                // rather than GONE.
                a = new ExpandAnimation(mContent.getHeight(), 0);
                ExpandableLayout.this.onCollapse();
            } else {

                // Only content hidden by a collapsed start is GONE; it is made visible at height 0
                // so it does not show at full size before the first frame.
                if (mContent.getVisibility() == View.GONE) {
                    mContent.setVisibility(View.VISIBLE);
                    android.view.ViewGroup.LayoutParams layoutParams = mContent
                            .getLayoutParams();
                    layoutParams.height = 0;
                    mContent.setLayoutParams(layoutParams);

                }

                // The target is computed at click time, so a newly set IDetailsHeight applies to
                // the next expand.
                int size = mDetailsHeightCalculation.calculateHeight(ExpandableLayout.this);
                a = new ExpandAnimation(0, size);
                ExpandableLayout.this.onExpand();
            }

            a.setDuration(mAnimationDuration);
            // Cancels a running animation so that two never resize the content at once.
            mContent.clearAnimation();
            mContent.startAnimation(a);
            mExpanded = !mExpanded;
        }
    }
}
