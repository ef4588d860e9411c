/*
 * A mapsforge Marker for a point of interest that can also stand for a group of nearby POIs.
 * refresh picks the bitmap from the member count and type: a generated bubble showing the count
 * when there is more than one member, otherwise a gas-station or parking drawable. It then centers
 * the bitmap on the point with negative half-size offsets. Taps are consumed with no further
 * action, and draw and increaseGroupMembersCounter are synchronized on the marker.
 */
package eu.nortetor.poi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import eu.nortetor.R;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Basic poi marker
 */
public class BasePoiMarker extends Marker {
     protected Context mContext;
     /**
      * Starts at 1, so a fresh marker counts as a single POI and refresh uses the type icon.
      */
     private int mGroupMembersCounter = 1;
     /**
      * Compared in refresh with the GAS_STATIONS value; any other value falls to the parking icon.
      */
     private int type = 0;
     private int id = 0;

     public BasePoiMarker ( Context context, LatLong geoPoint, Bitmap bitmap,
                            int horizontalOffset, int verticalOffset ) {
          super( geoPoint, bitmap, horizontalOffset, verticalOffset );
          this.mContext = context;
     }

     public void setType ( int type ) {
          this.type = type;
     }

     public int getType ( ) {
          return this.type;
     }

     public void setId ( int id ) {
          this.id = id;
     }

     public int getId ( ) {
          return this.id;
     }

     public void setGroupMembersCount ( int count ) {
          this.mGroupMembersCounter = count;
     }

     public int getMembersCount ( ) {
          return this.mGroupMembersCounter;
     }

     /**
      * Synchronized so that concurrent increments are not lost.
      */
     public synchronized void increaseGroupMembersCounter ( ) {
          this.mGroupMembersCounter++;
     }

     /**
      * Returning true reports the tap as handled.
      */
     @Override
     public boolean onTap ( LatLong geoPoint, Point viewPosition, Point tapPoint ) {
          return true;
     }

     @Override
     public synchronized void draw ( BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint ) {
          super.draw( boundingBox, zoomLevel, canvas, topLeftPoint );
     }

     public void refresh ( ) {
          Bitmap bitmap = null;
          // A count above 1 draws the group bubble, otherwise the type icon; e.g. 2 members gives
          // a bubble reading "2".
          if ( this.getMembersCount() > 1 ) {
               bitmap = generateGroupIco();
          } else {
               if ( this.type == POIUtility.POI_TYPES.GAS_STATIONS.getValue() ) {
                    Drawable drGasStation = mContext.getResources().getDrawable( R.drawable.poi_gas );
                    bitmap = AndroidGraphicFactory.convertToBitmap( drGasStation );
               } else {
                    Drawable drParking = mContext.getResources().getDrawable( R.drawable.poi_parking );
                    bitmap = AndroidGraphicFactory.convertToBitmap( drParking );
               }
          }
          // The extra reference is taken only for the single icon, because generateGroupIco
          // already increments its own bitmap's count.
          if ( this.getMembersCount() <= 1 )
               bitmap.incrementRefCount();
          this.setBitmap( bitmap );
          // Negative half-size offsets center the bitmap on the point; e.g. a 40x30 bitmap gets
          // offsets -20 and -15.
          this.setHorizontalOffset( -bitmap.getWidth() / 2 );
          this.setVerticalOffset( -bitmap.getHeight() / 2 );
     }

     /**
      * Renders the count as white text in a TextView backed by the group drawable, then snapshots
      * the view to a bitmap; the drawable is converted first only to read its height for the view.
      */
     protected Bitmap generateGroupIco ( ) {
          Drawable dr = mContext.getResources().getDrawable( R.drawable.poi_group );
          Bitmap bm = AndroidGraphicFactory.convertToBitmap( dr );
          TextView bubble = new TextView( mContext );
          POIUtility.setBackground( bubble, dr );
          bubble.setGravity( Gravity.CENTER );
          bubble.setMaxEms( 20 );
          bubble.setHeight( bm.getHeight() );
          bubble.setTextSize( 15 );
          bubble.setLines( 1 );
          bubble.setPadding( 0, 0, 0, 8 );
          bubble.setTextColor( Color.WHITE );
          bubble.setText( "" + this.getMembersCount() );
          // Text shrinks as the count grows: size 15 up to 99, 12 for 100 to 999, 10 from 1000.
          if ( this.getMembersCount() > 99 )
               bubble.setTextSize( 12 );
          if ( this.getMembersCount() > 999 )
               bubble.setTextSize( 10 );
          Bitmap bitmap = POIUtility.viewToBitmap( this.mContext, bubble );
          bitmap.incrementRefCount();
          return bitmap;
     }

}
