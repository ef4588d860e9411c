package eu.nortetor.map;

import android.content.Context;

import java.io.File;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

/**
 * Builds the mapsforge layers the map views add: a marker from a drawable and a renderer layer for
 * an offline .map file.
 */
public class MapsForgeUtils {

    /**
     * A marker with the drawable's image, raised by half its height so its bottom edge sits on the
     * point.
     */
    public static Layer createMarker(Context context, int drawableRes, LatLong latLong) {
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(drawableRes));
        return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2);
    }

    /**
     * Renders mapFile with the theme; a transparent layer leaves its empty parts see-through, so it
     * can lie over another map. Throws when the file is not a readable map.
     */
    public static TileRendererLayer createTileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition,
                                                            File mapFile, XmlRenderTheme renderTheme, boolean transparent) {
        TileRendererLayer layer = new TileRendererLayer(tileCache, new MapFile(mapFile), mapViewPosition,
                transparent, true, false, AndroidGraphicFactory.INSTANCE);
        layer.setXmlRenderTheme(renderTheme);
        return layer;
    }
}
