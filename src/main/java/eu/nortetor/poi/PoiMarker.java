/*
 * Passes all constructor arguments unchanged to BasePoiMarker and adds no behavior of its own.
 */
package eu.nortetor.poi;

import android.content.Context;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;

public class PoiMarker extends BasePoiMarker {

	public PoiMarker(Context ctx, LatLong pos, Bitmap bitmap, int h, int v){

		super(ctx, pos, bitmap, h, v);
	}
	
}
