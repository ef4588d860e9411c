package eu.nortetor.map;

import android.content.Context;

import eu.nortetor.R;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.map.layer.debug.TileGridLayer;
import org.mapsforge.map.model.DisplayModel;

/**
 * Grid of the tile borders drawn under the online tiles, so the map shows its squares while the
 * tiles are still loading.
 */
public class MapBackgroundGridLayer extends TileGridLayer {

    public MapBackgroundGridLayer(Context context, GraphicFactory graphicFactory, DisplayModel displayModel) {
        super(displayModel, createPaint(graphicFactory, context.getResources().getColor(R.color.mapBackgroundGridColor), 2),
                createPaint(graphicFactory, context.getResources().getColor(R.color.mapBackgroundGridColor), 1));
    }

    private static Paint createPaint(GraphicFactory graphicFactory, int color, float strokeWidth) {
        Paint paint = graphicFactory.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Style.STROKE);
        return paint;
    }
}
