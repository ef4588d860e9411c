/*
 * Panel with two TransButton children that fades in and out. The constructor reads the left and
 * right labels from XML attributes, inflates its layout into itself and passes the labels to the
 * buttons. show and hide run fade animations that share the mAnimationInProgress flag with
 * isVisible, so a request made while an animation runs is treated as if the panel were already
 * shown. Only hide reports its animation events to the listener given through
 * setAnimationHideListener, and visibility changes only when an animation ends.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.dorrario.R;

public class TransScrollTwoButtons  extends FrameLayout {

  //*****************************************************************************************************
  // Variables
  //*****************************************************************************************************   
  private TransButton mTransButtonLeft;
  private TransButton mTransButtonRight;
  /**
   * Set true when show or hide starts an animation and cleared in that animation's end callback;
   * while it is true, isVisible reports true.
   */
  private boolean mAnimationInProgress = false;
  /**
   * Receives the fade-out callbacks from hide before the panel becomes invisible; when null, none
   * are forwarded.
   */
  private Animation.AnimationListener mAnimationHideListener;

  
  private String mTextLeft;
  private String mTextRigth;
  
  
    public TransScrollTwoButtons(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read with defStyle as the default style attribute and no default style
        // resource; the finally block recycles the array on every path.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TransScrollTwoButtons, defStyle, 0);

        try {

          TypedValue tValue = new TypedValue();
          a.getValue(R.styleable.TransScrollTwoButtons_textScrollTwoButtonsLeft, tValue);
          // A reference such as a string resource gives a resourceId above 0 and is resolved
          // through resources; a literal gives tValue.string; with neither, mTextLeft stays null.
          if (tValue.resourceId > 0) {
            mTextLeft = this.getContext().getResources().getString(tValue.resourceId);
          } else if (tValue.string != null) {
            mTextLeft = tValue.string.toString();
          } 
          
          // The same TypedValue is reused for the right label, with the same choice between
          // resource and literal.
          a.getValue(R.styleable.TransScrollTwoButtons_textScrollTwoButtonsRight, tValue);
          if (tValue.resourceId > 0) {
            mTextRigth = this.getContext().getResources().getString(tValue.resourceId);
          } else if (tValue.string != null) {
            mTextRigth = tValue.string.toString();
          } 

          // Zainicjalizuj oraz dodaj layout
          LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // Attaching to this with true makes the inflated children descendants of the panel, so
          // findViewById below can find both buttons.
          inflater.inflate(R.layout.trans_scroll_two_buttons, this, true);

          
          mTransButtonLeft = (TransButton)findViewById(R.id.btTransScrollLeft);              
          // A label is set only if the layout has that button; a missing id leaves the field null,
          // and the getter then returns null.
          if (mTransButtonLeft != null) {
            mTransButtonLeft.setText(mTextLeft);
          }
          mTransButtonRight = (TransButton)findViewById(R.id.btTransScrollRight);
          if (mTransButtonRight != null) {
          mTransButtonRight.setText(mTextRigth);
          }          
  

        } catch (Exception ex) {
          // An exception here ends the constructor early, possibly before the buttons are found or
          // labelled; the array is still recycled.
          return;
        } finally {
          a.recycle();
        }
        
    }    
    

    public TransScrollTwoButtons(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public TransScrollTwoButtons(Context context) {
      this(context, null);
    }

  //*****************************************************************************************************
  // Gettery I settery dostepu
  //*****************************************************************************************************

    public TextView getTransButtonLeft() {
      // Returns the left TransButton typed as TextView; null if the layout has no such id or
      // construction stopped early.
      return mTransButtonLeft;
    }
    
    public TextView getTransButtonRight() {
      return mTransButtonRight;
    }

    /**
     * @return true if the control is visible or an animation is in progress
     */
    public boolean isVisible() {
      
      // An animation in progress counts as visible. So while hide's fade-out runs, show returns
      // early, and while show's fade-in runs, a hide call still proceeds.
      return mAnimationInProgress || getVisibility() == VISIBLE;
      

    }
    
    /**
     * @return the mAnimationInProgress
     */
    public boolean isAnimationInProgress() {
      return mAnimationInProgress;
    }  
    
    /**
     * @param mAnimationHideListener the mAnimationHideListener to set
     */
    public void setAnimationHideListener(AnimationListener mAnimationHideListener) {
      this.mAnimationHideListener = mAnimationHideListener;
    }
    

          
  //*****************************************************************************************************
  // Implementacja metod
  //*****************************************************************************************************  
    
    /**
     * Pokazuje control z animacja 
     */
    public void show()
    {       
      // Returns early when already VISIBLE or while any animation runs; for example, calling show
      // twice in a row starts only one fade-in.
      if (this.isVisible()) //przerywaj pokazywanie kontrolki jesli nie jest schowana
          return;
      
      Animation animationFadeIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.fadein);
      this.mAnimationInProgress = true;
      
      animationFadeIn.setAnimationListener(new AnimationListener() {
    
          @Override
          public void onAnimationStart(Animation animation) {
          }      
          @Override
          public void onAnimationRepeat(Animation animation) {
          }
          @Override
          public void onAnimationEnd(Animation animation) {
            // Visibility becomes VISIBLE only after the fade-in finishes, and the flag is cleared
            // in the same callback, so isVisible stays true throughout.
            setVisibility(View.VISIBLE);
            TransScrollTwoButtons.this.mAnimationInProgress = false;
          }
      });
      
      this.startAnimation(animationFadeIn);
    }
    
    /**
     * chowa dolny panel z animacja
     */
    public void hide() {
        
        // Proceeds only when visible or animating, so hiding an INVISIBLE or GONE panel with no
        // animation running does nothing.
        if (!this.isVisible()) //przerywaj chowanie kontrolki jesli ukryta
          return;
        
        Animation animationFadeOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.fadeout);
        this.mAnimationInProgress = true;
            
        animationFadeOut.setAnimationListener(new AnimationListener() {
           
              @Override
              public void onAnimationStart(Animation animation) {

                if (mAnimationHideListener != null) {

                  mAnimationHideListener.onAnimationStart(animation);
                }

              }      
              
              @Override
              public void onAnimationRepeat(Animation animation)  {
        
                if (mAnimationHideListener != null) {
                  
                  mAnimationHideListener.onAnimationRepeat(animation);
                }

              }
              
              @Override
              public void onAnimationEnd(Animation animation)  {


                // The external end callback runs before visibility changes and before the flag is
                // cleared, so inside it isVisible still returns true.
                if (mAnimationHideListener != null) {
                  
                  mAnimationHideListener.onAnimationEnd(animation);
                }   
                
                // INVISIBLE keeps the panel's space in the layout, unlike GONE.
                setVisibility(View.INVISIBLE);
                TransScrollTwoButtons.this.mAnimationInProgress = false;
                
              }
          });
                
          startAnimation(animationFadeOut);
    }
        
      
}
