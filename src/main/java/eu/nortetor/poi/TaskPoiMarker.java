/*
 * Draws a marker as a numbered group bubble when it has several members, otherwise as a load or
 * unload icon chosen by its type. The bitmap is centered on the marker's position.
 */
package eu.nortetor.poi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import eu.nortetor.R;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public class TaskPoiMarker extends BasePoiMarker {

	public TaskPoiMarker(Context ctx, LatLong pos, Bitmap bitmap, int h, int v) {
		super(ctx, pos, bitmap, h, v);
	}

	@Override
	public void refresh() {
		Bitmap bitmap;
		// More than one member selects the group icon; otherwise type LOAD gives the load drawable
		// and any other type gives the unload drawable.
		if(getMembersCount() > 1){
			bitmap = generateGroupIco();
		} else {
			if(getType() == POIUtility.POI_TYPES.LOAD.getValue()){
				Drawable drGasStation = mContext.getResources().getDrawable(R.drawable.poi_load);
				bitmap = AndroidGraphicFactory.convertToBitmap(drGasStation);
			} else {
				Drawable drParking = mContext.getResources().getDrawable(R.drawable.poi_unload);
				bitmap = AndroidGraphicFactory.convertToBitmap(drParking);
			}
		}

		// The group bitmap was already ref-counted in generateGroupIco, so only the single icon is
		// incremented here.
		if(getMembersCount() <= 1){
			bitmap.incrementRefCount();
		}
		setBitmap(bitmap);
		// Negative half-size offsets center the bitmap on the position, e.g. a 48x40 bitmap gets
		// offsets -24 and -20.
		setHorizontalOffset(-bitmap.getWidth() / 2);
		setVerticalOffset(-bitmap.getHeight() / 2);
	}

	@Override
	protected Bitmap generateGroupIco() {
		Drawable poi = mContext.getResources().getDrawable(R.drawable.poi_group_load);
		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(poi);

		TextView bubbleView = new TextView(mContext);
		POIUtility.setBackground(bubbleView, poi);
		bubbleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		bubbleView.setMaxEms(20);
		bubbleView.setHeight(bitmap.getHeight());

		bubbleView.setTextSize(15);
		bubbleView.setLines(1);
		bubbleView.setPadding(0, 0, 0, 8);
		bubbleView.setTextColor(0xffffffff);

		bubbleView.setText(getMembersCount() + "");

		// Text shrinks for long counts: 150 members gives size 12, and 1500 passes both checks and
		// ends at 10.
		if (getMembersCount() > 99) {
			bubbleView.setTextSize(12);
		}
		if (getMembersCount() > 999) {
			bubbleView.setTextSize(10);
		}


		Bitmap bubble = POIUtility.viewToBitmap(mContext, bubbleView);
		bubble.incrementRefCount();
		return bubble;
	}
}
