/*
 * Shows an online tile map and reports how the user handles it. Construction sets the zoom limits,
 * the tile cache and the starting position. loadMaps then adds a background grid and a tile
 * download layer; onResume, onPause and onDestroy all act on that download layer, so loadMaps must
 * run before them. Key, trackball and touch events notify the use listeners. A touch that ends
 * with the centre moved starts a thread that notifies the stop listeners once the map holds still,
 * and each draw notifies the zoom listeners when the zoom has changed.
 */
package eu.nortetor.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import eu.nortetor.R;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.download.tilesource.OnlineTileSource;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.util.MapViewProjection;

public class OnlineMap extends MapView {

	/**
	 * Created only by loadMaps and null until then.
	 */
	protected TileDownloadLayer downloadLayer;
	private TileCache tileCache;
	public static final byte MAX_ZOOM = 18;
	public static final byte MIN_ZOOM = 1;
	public static final byte DEFAULT_ZOOM = 12;
	/**
	 * The add methods drop null but accept duplicates, so a listener registered twice is called
	 * twice per event.
	 */
	List<IOnMapUse> mapUseListeners = new ArrayList<IOnMapUse>();
	List<IOnMapStop> mapStopListeners = new ArrayList<IOnMapStop>();
	List<IOnMapZoom> mapZoomListeners = new ArrayList<IOnMapZoom>();
	/**
	 * Centre captured on ACTION_DOWN and compared on ACTION_UP to tell a drag from a tap.
	 */
	private LatLong pressGP;
	/**
	 * Last centre seen by the stop-polling thread, which writes it and compares against it on the
	 * next pass.
	 */
	private LatLong lastGP; 
	private int lastZoom;
    /**
     * Starts at 0, so the first draw reports a change from 0 to the current zoom, e.g.
     * onMapZoom(0, 12).
     */
    private int oldZoomLevel;
	private int pressZoom;
	Context mContext;

	public OnlineMap(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public OnlineMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	private void init(Context context) {

		setClickable(true);
		this.getFpsCounter().setVisible(false);
		this.getMapScaleBar().setVisible(false);
		this.setBuiltInZoomControls(false);
		this.getModel().mapViewPosition.setZoomLevel(DEFAULT_ZOOM);
		this.getMapZoomControls().setZoomLevelMin(MIN_ZOOM);
		this.getMapZoomControls().setZoomLevelMax(MAX_ZOOM);
		// Set before the cache below is created, so the cache is built for this tile size.
		this.getModel().displayModel.setFixedTileSize(254);
		this.tileCache = AndroidUtil.createTileCache(context, "tiles", getModel().displayModel.getTileSize(), 1f,
				this.getModel().frameBufferModel.getOverdrawFactor());
		this.getModel().displayModel.setBackgroundColor(0);
		this.setBackgroundColor(mContext.getResources().getColor(R.color.mapBackgroundColor));
		
		// Dispatches to a subclass override if there is one, and that override runs before the
		// subclass's own field initializers, so its fields still hold their default values.
		centerMap();
	}

	protected int getZoomLevel(){

		return getModel().mapViewPosition.getZoomLevel();

	}

	/**
	 * Takes half the focused rectangle's right and bottom edges as the pixel centre, e.g. a 1080
	 * by 1920 view gives (540, 960), and projects it to a coordinate; returns null if the
	 * projection throws.
	 */
	protected LatLong getMapCenter(){

		LatLong mapStatePoint = null;

		Rect bounds = new Rect();

		this.getFocusedRect(bounds);

		int latCenterPix =  bounds.right / 2 ;
		int lonCenterPix =  bounds.bottom / 2 ;

		final MapViewProjection mProjection = new MapViewProjection(this);

		if(mProjection != null ){

			try{

				mapStatePoint = mProjection.fromPixels(latCenterPix,lonCenterPix);

			}catch(Exception e){

				e.printStackTrace();
			}
		}


		return mapStatePoint;
	}

	protected void centerMap() {				
		MapViewPosition mapViewPosition = this.getModel().mapViewPosition;		
		mapViewPosition.setMapPosition(getInitialPosition());
	}

	protected boolean loadMaps(){
		final String[] hosts = { "osm1.tiles.example", "osm2.tiles.example",	"osm3.tiles.example","osm4.tiles.example"};

		// Tiles come over http on port 80 from the listed hosts, at most 10 requests at a time,
		// between MIN_ZOOM and MAX_ZOOM.
		OnlineTileSource onlineTileSource = new OnlineTileSource(hosts,	80);
		onlineTileSource.setName("TransMaps").setAlpha(false).setBaseUrl("/osm_tiles/").setExtension("png").setParallelRequestsLimit(10).setProtocol("http").setTileSize(256).setZoomLevelMax(MAX_ZOOM)
		.setZoomLevelMin(MIN_ZOOM);

		downloadLayer = new TileDownloadLayer(this.tileCache, this.getModel().mapViewPosition, onlineTileSource, AndroidGraphicFactory.INSTANCE);

		// Layers draw in list order, so the grid goes in first to show beneath the downloaded
		// tiles; each call adds one more grid and one more download layer.
		this.getLayerManager().getLayers().add(new MapBackgroundGridLayer(mContext, AndroidGraphicFactory.INSTANCE, getModel().displayModel));		
		this.getLayerManager().getLayers().add(downloadLayer);

		return true;	

	}

	/**
	 * Used by centerMap unless a subclass overrides it.
	 */
	protected MapPosition getInitialPosition(){
		return new MapPosition(new LatLong(52.25396, 21.007636), DEFAULT_ZOOM);
	}

	public void addOnMapUseListener(IOnMapUse listener){
		if(listener != null)
			mapUseListeners.add(listener);
	}

	public void addOnMapStopListener(IOnMapStop listener){
		if(listener != null)
			mapStopListeners.add(listener);
	}

	public void addOnMapZoomListener(IOnMapZoom listener){
		if(listener != null)
			mapZoomListeners.add(listener);
	}

	/*
	 * events
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		onMapUse();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		onMapUse();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		onMapUse();
		return super.onTrackballEvent(event);
	}

	/**
	 * Calls each use listener on the caller's thread, in registration order.
	 */
	public void onMapUse(){

		if(mapUseListeners.size()>0){
			for (IOnMapUse event : mapUseListeners){
				event.onMapUse();
			}
		}
	}

	/**
	 * Called from the stop-polling thread, so stop listeners run off the UI thread.
	 */
	public void onMapStop(LatLong lastPoint){
		if(mapStopListeners.size()>0){			
			for (IOnMapStop event : mapStopListeners){
				event.onMapStop(lastPoint);
			}
		}
	}

	public void onResume() {		
		downloadLayer.onResume();
	}	

	protected void onStart() {		
	}	

	protected void onPause() {	
		downloadLayer.onPause();
	}

	/**
	 * Destroys the cache but keeps the reference and leaves the layers on the map.
	 */
	protected void onStop() {
		if (tileCache != null) {
			tileCache.destroy();
		}		
		AndroidResourceBitmap.clearResourceBitmaps();
		System.gc();
	}

	/**
	 * The download layer comes off the map before it is destroyed, and then the cache, the view
	 * and the shared resource bitmaps are released.
	 */
	public void onDestroy() {
		this.getLayerManager().getLayers().remove(downloadLayer);
		downloadLayer.onDestroy();
		if (tileCache != null) {
			tileCache.destroy();
		}
		super.destroy();		
		AndroidResourceBitmap.clearResourceBitmaps();
		System.gc();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		 // A zoom from 12 to 13 calls onMapZoom(12, 13) once, at the first draw that sees 13;
		 // oldZoomLevel is then updated, so later draws at 13 stay silent.
		 final int mapZoomLevel = this.getZoomLevel();
         if (mapZoomLevel != this.oldZoomLevel) {
        	 if (mapZoomListeners.size() > 0) {
        		 for (IOnMapZoom event : mapZoomListeners) {
        			 event.onMapZoom(this.oldZoomLevel, mapZoomLevel);
                 }
        	 }             
             this.oldZoomLevel = mapZoomLevel;
         }
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		try{

			// Use listeners hear every touch action, moves included, before it is handled.
			onMapUse();

			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: 

				pressGP = getMapCenter();
				pressZoom = getZoomLevel();

				break; 

			case MotionEvent.ACTION_UP:

				lastGP = getMapCenter();
				pressZoom = getZoomLevel();	

				// If the centre captured at press was null, this throws; the catch below logs it
				// and the event returns false without reaching MapView.
				if(!pressGP.equals(lastGP)){

					// polls the map center until it stops changing, then notifies the stop listeners
					Thread checkStop = new Thread(){

						@Override
						public void run(){
							// Each pass sleeps 800 ms and ends once centre and zoom match the
							// previous pass; an interrupt only cuts the sleep short. A thread
							// starts on every release that moved the centre, so several may poll
							// at once.
							while(true) {
								try {
									Thread.sleep(800);
								} catch (InterruptedException e) {

								}

								LatLong gp =  getMapCenter();
								int zl = getZoomLevel();

								if (gp != null && gp.equals(lastGP) && zl == lastZoom) {
									onMapStop(lastGP);
									break;
								} else {
									lastGP = gp;
									lastZoom = zl;
								}
							}

							
						}
					};
					checkStop.start();
				}

				break; 

			default:
				break;	
			}

			// Reached only when nothing above threw; MapView then does the panning and zooming.
			return super.onTouchEvent(motionEvent);
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}
}
