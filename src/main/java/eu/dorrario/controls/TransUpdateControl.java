package eu.dorrario.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.dorrario.R;

/**
 * Klasa obslugi kontrolki 'swipe to update' - animacja potegnij, aby odswiezyc
 */

public class TransUpdateControl extends LinearLayout
{
    /**
     * Given in dp; calculateScreen converts it to pixels.
     */
    private static final int CONTROL_HEIGHT = 110; //wysokosc kontrolki potegnij aby odswiezyc wyswietlana pod lista
    private static final int DRAG_INITIAL_LENGTH = 200; //domyslny dystans na jaki trzeba przesunac aby uruchomic update
    
    private static final int HIDE_CONTROL_ANIMATION_TIME = 400; //czas trwania animacji chowania kontrolki (ms)
    
    private LayoutInflater m_inflater = null;//kontroler do inflate layoutu kontrolki
    private TextView tvMsg = null; //komunikat wyswietlany na kontrolce (np - odswiez)
    
    /**
     * Sentinel start position. It is so large that the drag distance comes out strongly negative,
     * keeping the height at 0 until ACTION_DOWN records a real start.
     */
    private double screenStartDragY = 100000; //poczatkowa pozycja palca dla przesuwania
    private boolean refreshing = false; //wskazuje czy akutalnie trwa odswiezenie danych
    /**
     * Placeholder; calculateScreen overwrites it in every constructor.
     */
    private int screenLoadingViewMaxHeight = 100; //MAksymalna wysokosc kontrolki
    private int screenDragLength = 300; //potrzebny dystans przesuwania palcem aby uruchomic odswiezanie


    /**
     * Konstuktory
     */
    public TransUpdateControl(Context context)
    {
        super(context);
        initialize(context);
    }

    public TransUpdateControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }
    
    public TransUpdateControl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }
    //////////////////////////////////////////////////////////////////////////////
    
    /**
     * Inicjalizacja kontrolki
     * @param context
     */
    private void initialize(Context context)
    {
        m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_inflater.inflate(R.layout.layout_update_control, this, true);
        
        tvMsg = (TextView)findViewById(R.id.tvMsg);
        
        calculateScreen();

				// A tap hides the control and clears refreshing.
				this.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						StartHideAdnimation();

					}
				});
    }

    /**
     * inicjalizuj wymiary
     */
    private void calculateScreen()
    {
        Resources r = getResources();
        float px = CONTROL_HEIGHT * r.getDisplayMetrics().density;
        // Converts dp to px with rounding, e.g. 110 dp at density 1.5 gives 165 px, and at 2.0
        // gives 220 px.
        screenLoadingViewMaxHeight = (int)(px + 0.5f);
        
        // Truncated, not rounded: 200 dp at density 2.0 gives 400 px.
        screenDragLength = (int)(DRAG_INITIAL_LENGTH * r.getDisplayMetrics().density);
    }
  
    //////////////////////////////////////////////////////////////////////////////
   
    /**
     * ustaw typ dzialania kontrolki - odswiezanie w trakcie czy czekanie na kolejna komende od systemu android
     * @param refreshing_
     */
    public void setRefreshing(Boolean refreshing_)
    {
      refreshing = refreshing_;
    }
    
    public Boolean isRefreshing()
    {
      return refreshing;
    }
    
    /**
     * ustaw tekst i kolor dla bledow
     * @param idStringMsg
     */
    public void setErrorMsg(int idStringMsg)
    {
      try
      {
        if( null != tvMsg)
        {
          tvMsg.setText(idStringMsg);              
          tvMsg.setTextColor(Color.RED);  
        }                
      }
      catch(Exception ignore)
      {
        ignore.printStackTrace();
        //TODO drukuj info o bledzie
      }     
    }
    
    /**
     * ustaw tekst i kolor dla normalnej informacji
     * @param idStringMsg
     */
    public void setNormalMsg(int idStringMsg)
    {
      try
      {
        if( null != tvMsg)
        {
          tvMsg.setText(idStringMsg);              
          tvMsg.setTextColor(Color.GRAY);  
        }                
      }
      catch(Exception ignore)
      {
        ignore.printStackTrace();
        //TODO drukuj info o bledzie
      }     
    }
    
    
    /**
     * uruchomienie animacji chowania kontrolki
     */
    public void StartHideAdnimation()
    {
        try
        {
            Animation a = new HideAnimation(this);
            a.setDuration(HIDE_CONTROL_ANIMATION_TIME);
            startAnimation(a);
            
            // Cleared as soon as the hide starts, not when the animation ends.
            refreshing = false;
        }
        catch(Exception ignore)
        {
            //TODO handle issue
        }
    }
    
    /**
     * animacja chowania kontrolki aby mozna bylo znowu scrolowac  
     *
     */
    private class HideAnimation extends Animation
    {
        private LinearLayout mViewToHide = null;
        private int mStartHeight = 0;
        private boolean mStartHeightSet = false;

        public HideAnimation(LinearLayout viewToHide)
        {
            mViewToHide = viewToHide;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            if (null != mViewToHide)
            {

              LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mViewToHide.getLayoutParams();
              if (null != lp)
              {
                  // The height shrinks from its starting value in step with interpolatedTime,
                  // reaching 0 when the animation ends.
                  if (!mStartHeightSet)
                  {
                    mStartHeight = lp.height;
                    mStartHeightSet = true;
                  }
                  int newHeight = (int)(mStartHeight * (1.0f - interpolatedTime));
                  // mozna ukrywac control tylko do zera
                  if (newHeight > 0)
                  {
                    lp.height = newHeight;
                  }
                  else
                  {
                    lp.height = 0;
                  }

                  mViewToHide.setLayoutParams(lp);
                  
                  // The message is set once the height reaches 0.
                  if (newHeight <= 0)
                  {              
                    setNormalMsg(R.string.taskUpdateInProgress);
                  }

              }
            }
        } 

        /**
         * The animation resizes the view through its layout params.
         */
        @Override
        public boolean willChangeBounds()
        {
            return true;
        }
    }
    
    /**
     * zwraca czy animacja owrcenia do pozycji poczatkowej jeszcze nie zakonczona 
     * @return true - w trakcie wysuniecia
     */
    public Boolean isExpanding()
    {
      // The parent must supply LinearLayout.LayoutParams. The result is true only for a partial
      // height, so both 0 and full height return false.
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
      if( lp.height > 0 && lp.height < screenLoadingViewMaxHeight)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
    /**
     * Pokaz kontrolke - update
     */
    public void Show()
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
        if( null != lp )
        {
            lp.height = screenLoadingViewMaxHeight;
            setLayoutParams(lp);
        }
    }
    
    /**
     * zwraca akualny stan 
     * @param v - view z partnerem contextowy
     * @param event - MotionEvent arczyta
     * @return true jesli trwa odswiezanie danych
     */
    public Boolean Expand(View v, MotionEvent event)
    {

      int action = event.getAction();
      // Raw screen Y, so the drag distance does not depend on where this view is placed.
      double eventY = event.getRawY();       

      switch( action )
      {
        case MotionEvent.ACTION_DOWN:
       
          screenStartDragY = eventY;
          
          break;

        case MotionEvent.ACTION_MOVE:
          
          if(!refreshing)
          {
            // Positive when the finger moves down from the start point.
            double currentDragDistance = eventY - screenStartDragY;
            
            if( currentDragDistance < screenDragLength )
            {
              // oblicz miejsce
              double direction = ((double) 1 - (currentDragDistance / screenDragLength));
              double currentY = 1.0 - direction;
              if (!(currentY > 0))
              {
                  currentY = 0.0;
              }
              
              int h = (int)(screenLoadingViewMaxHeight * currentY);
                           
              if ( h > screenLoadingViewMaxHeight)
              {
                  h = screenLoadingViewMaxHeight;
              }
              
              LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
              lp.height = h;
              setLayoutParams(lp);
              
            }
            else
            {
              //czas na odswiezanie danych
              refreshing = true;
              // Once refreshing is set, further moves are ignored until it is cleared.
              screenStartDragY = 100000;
              
              Show();
              

            }
          }
          break;


        // There is no break here; execution falls through to default, which only breaks.
        case MotionEvent.ACTION_UP:
          
          screenStartDragY = 100000;
          
          // Releasing before the threshold hides the control, while an active refresh keeps it
          // shown.
          if (false == refreshing)
          {
            StartHideAdnimation();
          }

        default:
          break;
      }  

      // Tells the caller whether a refresh is active after this event.
      return refreshing;
    }
    
    
}
