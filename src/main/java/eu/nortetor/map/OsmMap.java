/*
 * Extends the online map with offline map files. The constructor finds or creates the device maps
 * folder and a tile cache. loadMaps first adds the online layers through the parent, then one
 * renderer layer, with its own tile cache, for each installed folder that holds a matching .map
 * file. The last file found becomes mapFileName, which getInitialPosition reads to recentre the
 * map once any file opens. Several fields and methods here hide or override the parent's, so the
 * parent's constructor and event handlers reach this class's versions; onResume, onPause and
 * onDestroy need loadMaps to have run.
 */
package eu.nortetor.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import eu.dorrario.library.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.header.FileOpenResult;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

/**
 * Map view that renders offline .map files found in the installed map folders, adding one tile
 * renderer layer per file over the online tiles.
 */
public class OsmMap extends OnlineMap {

	private File mapFile;	
	private File mapsFolder;	
	private File mapFolder;	
	/**
	 * Separate from the parent's private cache of the same name, which the parent also creates
	 * during construction.
	 */
	private TileCache tileCache;
	public static final byte MAX_ZOOM = 18;
	/**
	 * Hides the parent's constant: zoom controls stop at 4 here, while the online tile source
	 * built by the parent still uses the parent's value.
	 */
	public static final byte MIN_ZOOM = 4;
	public static final byte DEFAULT_ZOOM = 12;
	/**
	 * Read only by initMapsFolder during construction, so setting it afterwards does not move
	 * mapsFolder.
	 */
	private String deviceMapPath = "/transtask/maps/";
	/**
	 * Hides the parent's list, so listeners added through this class are stored here and notified
	 * by this class's onMapUse.
	 */
	List<IOnMapUse> mapUseListeners = new ArrayList<IOnMapUse>();
	List <TileRendererLayer> tileRendererLayers = new ArrayList<TileRendererLayer>();
	Context mContext;
	/**
	 * Empty until loadMaps finds a file; getMapFile and getInitialPosition read it.
	 */
	private String mapFileName ="";
	/**
	 * One cache per offline file, in the same order as tileRendererLayers.
	 */
	private List<TileCache> tileCaches = new ArrayList<TileCache>();

	public OsmMap(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public OsmMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		// On KitKat and later this throws IllegalStateException when external storage is not
		// writable, which makes construction fail.
		initMapsFolder();
		setClickable(true);
		this.getFpsCounter().setVisible(false);
		this.getMapScaleBar().setVisible(false);
		this.setBuiltInZoomControls(false);
		this.setBackgroundColor(Color.WHITE);
		this.getModel().mapViewPosition.setZoomLevel(DEFAULT_ZOOM);
		this.getMapZoomControls().setZoomLevelMin(MIN_ZOOM);
		this.getMapZoomControls().setZoomLevelMax(MAX_ZOOM);
		this.tileCache = AndroidUtil.createTileCache(context, "tiles", getModel().displayModel.getTileSize(), 1f,
				this.getModel().frameBufferModel.getOverdrawFactor());
	}

	protected void centerMap() {
		MapViewPosition mapViewPosition = this.getModel().mapViewPosition;
		LatLong mapCenterPosition = mapViewPosition.getCenter();
        // Recentres only while the centre is still (0, 0) or the online map's starting position, so
        // a position the user has already reached is kept.
        if (mapCenterPosition.equals(new LatLong(0.0, 0.0))
        		|| mapCenterPosition.equals(super.getInitialPosition().latLong)) {
        	mapViewPosition.setMapPosition(getInitialPosition());
        }
	}



	/**
	 * For each folder whose name has a dot after its first character, looks for <folder>/<name
	 * before first dot>.map. For example, "region.v2" gives ".../region.v2/region.map". The online
	 * tiles go in first, underneath; returns true once they are in.
	 */
	protected boolean loadMaps(){
		try {
			MapViewPosition mapViewPosition = getModel().mapViewPosition;
			LayerManager layerManager = this.getLayerManager();
			Layers layers = layerManager.getLayers();
			XmlRenderTheme secondRenderTheme = null;
			// A single reader is reused for each file, only to check whether it opens.
			MapDatabase mapDatabase = new MapDatabase();
			boolean isMaps = super.loadMaps();
			int mapCounter = 0;
			int mapFileCounter = 0;

			File[] mapFolders = MapUtility.getInstalledMaps();
			// For folders "north.a", "south" and ".x" only "north.a" qualifies, giving
			// north.a/north.map; "south" has no dot and ".x" has its dot at index 0.
			for(int i=0; i<MapUtility.getInstalledMaps().length; i++){
				if (mapFolders[i].getName().indexOf('.') > 0){
					File mapFile = new File(mapFolders[i].getAbsolutePath() + "/" + mapFolders[i].getName().substring(0, mapFolders[i].getName().indexOf('.'))+ ".map");
					Log.e("Td2", "tmpFile " + mapFolders[i].getAbsolutePath() + "/" + mapFolders[i].getName().substring(0, mapFolders[i].getName().indexOf('.'))+ ".map");
					if (mapFile.exists()) {
						mapFileName = mapFolders[i].getAbsolutePath() + "/" + mapFolders[i].getName().substring(0, mapFolders[i].getName().indexOf('.'))+ ".map";
						Log.e("Td2", "mapFileName " + mapFileName);
						this.mapFile = new File(mapFileName);
						// Holds only the folder's name, not its path.
						this.mapFolder = new File(mapFolders[i].getName());	
						FileOpenResult fileOpenResult = mapDatabase.openFile(mapFile);
						mapDatabase.closeFile();
						secondRenderTheme = new AssetsRenderTheme(mContext, "", "renderthemes/transparent.xml", null);
						
						// Cache names run tiles0, tiles1 and so on in the order files are found,
						// so each file keeps its own cache.
						tileCaches.add(AndroidUtil.createTileCache(mContext, "tiles" + mapFileCounter, this.getModel().displayModel.getTileSize(), 1f, 1.5D));
						TileRendererLayer tile;
						// The first file found uses the built-in OSMARENDER theme, and every later
						// file uses the asset theme renderthemes/transparent.xml.
						if (mapFileCounter != 0) {
							tile = MapsForgeUtils.createTileRendererLayer(tileCaches.get(mapFileCounter),
									mapViewPosition, mapFile, secondRenderTheme, true);
						} else {
							tile = MapsForgeUtils.createTileRendererLayer(tileCaches.get(mapFileCounter),
									mapViewPosition, this.mapFile, InternalRenderTheme.OSMARENDER, false);
						}
						// The layer is added whether or not the file opened; only successful opens
						// count towards recentring.
						tileRendererLayers.add(tile);
						layers.add(tile);
						mapFileCounter++;
						if (fileOpenResult.isSuccess()) {
							Log.e("Td2", "tmpFile-succes " + mapFolders[i].getAbsolutePath() + "/" + mapFolders[i].getName().substring(0, mapFolders[i].getName().indexOf('.'))+ ".map");

							mapCounter++;
						}						
					}
				}
			}
			// Recentres using the last file found; if that file fails to open, getInitialPosition
			// throws and the catch below returns false.
			if(mapCounter>0){
				this.centerMap();
				isMaps = true;
			}
			return isMaps;
		} catch (Exception e) {
			// Layers already added before a failure stay on the map.
			e.printStackTrace();
		}
		return false;
	}	

	/**
	 * Reads the file named by mapFileName; setMapFile has no effect here. Uses the header's start
	 * position and zoom when present, otherwise the fixed point at DEFAULT_ZOOM. Throws
	 * IllegalArgumentException if the file does not open. Before loadMaps found a file (OnlineMap
	 * centres the map while it is being built) it is the online map's position.
	 */
	protected MapPosition getInitialPosition(){
		// mapFile is null while the parent constructor runs and until loadMaps finds a file.
		if (mapFile == null)
			return super.getInitialPosition();
		MapDatabase mapDatabase = new MapDatabase();
		FileOpenResult fileOpenResult = mapDatabase.openFile(getMapFile());
		if (fileOpenResult.isSuccess()) {
			MapFileInfo mapInfo = mapDatabase.getMapFileInfo();
			mapDatabase.closeFile();
			if (mapInfo != null && mapInfo.startPosition != null) {
				return new MapPosition(mapInfo.startPosition,
						mapInfo.startZoomLevel != null ? mapInfo.startZoomLevel.byteValue() : DEFAULT_ZOOM);
			}
		} else
		throw new IllegalArgumentException("Invalid Map File " + getMapFileName());
			
		return new MapPosition(new LatLong(52.25396, 21.007636), DEFAULT_ZOOM);
	}

	public void addOnMapUseListener(IOnMapUse listener){
		if(listener != null)
			mapUseListeners.add(listener);
	}

	/*
	 * events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onMapUse runs twice per event, once here and once from the parent's handler, which
		// dispatches to this override; each use listener therefore hears each touch, key and
		// trackball event twice.
		onMapUse();
		return super.onTouchEvent(event);
	}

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

	public void onMapUse(){

		if(mapUseListeners.size()>0){
			for (IOnMapUse event : mapUseListeners){
				event.onMapUse();
			}
		}
	}

	/**
	 * Uses the public Downloads directory on KitKat and later and the helper's storage root
	 * otherwise, each joined with deviceMapPath.
	 */
	private void initMapsFolder() {
		boolean isKitkatOrLater = false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			isKitkatOrLater = true;
		}

		if (isKitkatOrLater) {
			if (!StorageHelper.isExternalStorageAvailableAndWriteable()) {
				throw new IllegalStateException("media is not mounted or not readable, current state: "+Environment.getExternalStorageState().toString());
			}
			this.mapsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), deviceMapPath);
		}else {
			this.mapsFolder = new File(StorageHelper.getStorage(), deviceMapPath);
		}

		if (!this.mapsFolder.exists()) {
			this.mapsFolder.mkdirs();
			StorageHelper.generateNoMediaFile(new File(StorageHelper.getExnternalDirectory(),"/transtask"));
		}
	}

	public void setDeviceMapPath(String deviceMapPath){
		this.deviceMapPath = deviceMapPath;
	}
	public void setRouter(RouteProvider mRouter) {
	}

	/**
	 * A non-null file only makes getInitialPosition read the file named by mapFileName instead of
	 * returning the online position.
	 */
	public void setMapFile(File mapFile){
		this.mapFile = mapFile;
	}

	protected File getMapFolder(){
		return this.mapFolder;
	}

	protected File getMapsFolder(){
		return this.mapsFolder;
	}

	protected File getMapFile(){
		return new File(getMapFileName());
	}

	/**
	 * Needs downloadLayer, which exists only after loadMaps.
	 */
	public void onResume() {
		this.downloadLayer.onResume();
	}

	public void onDestroy() {
		this.getLayerManager().getLayers().remove(this.downloadLayer);
		this.downloadLayer.onDestroy();
		int i;		
		// Each renderer layer is removed from the map before it is destroyed.
		for(i = 0; i < this.tileRendererLayers.size(); ++i) {
		   TileRendererLayer tmpTileRenderer = this.tileRendererLayers.get(i);
		   this.getLayerManager().getLayers().remove(tmpTileRenderer);
		   tmpTileRenderer.onDestroy();
		}
		tileRendererLayers = null;
		// Null after onStop, which has already destroyed these caches.
		if(tileCaches != null) {
			for(i = 0; i < tileCaches.size(); ++i) {
				tileCaches.get(i).destroy();
			}
			this.tileCaches.clear();
			this.tileCaches = null;
		}				
		if (tileCache != null) {
			tileCache.destroy();
		}		
		// This calls MapView's destroy directly, so the parent's onDestroy does not run; the
		// download layer is handled above instead.
		super.destroy();
		AndroidResourceBitmap.clearResourceBitmaps();
		System.gc();
	}	

	protected void onStart() {		
	}	

	protected void onPause() {	
		this.downloadLayer.onPause();
	}

	/**
	 * Leaves tileCaches null, so a later loadMaps throws when it adds a cache and returns false.
	 */
	protected void onStop() {
		if (tileCache != null) {
			tileCache.destroy();
		}
		int i;
		if(this.tileCaches != null) {
			for(i = 0; i < this.tileCaches.size(); ++i) {
				this.tileCaches.get(i).destroy();
			}
			tileCaches.clear();
			tileCaches = null;
		}
		AndroidResourceBitmap.clearResourceBitmaps();
		System.gc();
	}

	/**
	 * Changes which file getInitialPosition reads.
	 */
	protected void setMapFileName(String fileName) {
		mapFileName = fileName;
	}

	protected String getMapFileName() {
		return mapFileName;
	}
}
