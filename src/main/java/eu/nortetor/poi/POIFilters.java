/*
 * Turns SharedPreferences for one map start mode into a list of POIFilter objects: first one 0/1
 * filter for each feature column whose preference key exists, then a size filter and a name search
 * filter, which are always present and always last. The column map built in the constructor
 * supplies the feature columns that getFilters walks through.
 */
package eu.nortetor.poi;

import android.content.SharedPreferences;
import android.util.SparseArray;

import eu.nortetor.map.MapViewFragment;
import eu.nortetor.server.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * this class is responsible to convert the preferences to POI Filters
 * 
 *
 */
public class POIFilters extends ArrayList<POIFilter> {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Maps each feature column to its preference; because it is a HashMap, getFilters adds the
	 * feature filters in no fixed order.
	 */
	private HashMap<String,Constants.sharedPreferencesPoiFilters> columnMap = new HashMap<String,Constants.sharedPreferencesPoiFilters>();
	
	public POIFilters(){
		//maps POI table columns to their filter preferences
		columnMap.put("hasGasStation", Constants.sharedPreferencesPoiFilters.poiFilterPetrolStation);
		columnMap.put("hasMonitoring", Constants.sharedPreferencesPoiFilters.poiFilterMonitoring);
		columnMap.put("hasFence", Constants.sharedPreferencesPoiFilters.poiFilterFance);
		columnMap.put("hasSecurity", Constants.sharedPreferencesPoiFilters.poiFilterSecure);
		columnMap.put("hasService", Constants.sharedPreferencesPoiFilters.poiFilterMechanic);
		columnMap.put("hasWc", Constants.sharedPreferencesPoiFilters.poiFilterWc);
		columnMap.put("hasBathroom", Constants.sharedPreferencesPoiFilters.poiFilterShower);
		columnMap.put("hasAccommodation", Constants.sharedPreferencesPoiFilters.poiFilterMotel);
		columnMap.put("hasRestaurant", Constants.sharedPreferencesPoiFilters.poiFilterRestaurant);
		columnMap.put("hasStore", Constants.sharedPreferencesPoiFilters.poiFilterShop);
		columnMap.put("hasMedic", Constants.sharedPreferencesPoiFilters.poiFilterMedicalCare);
	}
	
	/**
	 * return the poi filter depending on current preferences
	 * @param sharedPreferences_
	 * @param mode
	 */
	public static POIFilter getSizeFilter( SharedPreferences sharedPreferences_ , MapViewFragment.MapStartMode mode ){
		POIFilter filter = null;
		SparseArray<Constants.sharedPreferencesPoiFilters> sizeMap = new SparseArray<Constants.sharedPreferencesPoiFilters>();
		sizeMap.put(20, Constants.sharedPreferencesPoiFilters.poiFilterSmall);
		sizeMap.put(100, Constants.sharedPreferencesPoiFilters.poiFilterNormal);
		sizeMap.put(Integer.MAX_VALUE, Constants.sharedPreferencesPoiFilters.poiFilterLarge);
		
		for( int i=0;i<sizeMap.size();i++){
			String key = POIUtility.generatePreferencesKey(mode, sizeMap.valueAt(i));
			int currentFilter = 0;
			// A missing key is treated the same as false.
			if( sharedPreferences_.contains(key))
				currentFilter = sharedPreferences_.getBoolean(key, false)?1:0;
			if( currentFilter == 1 ){
				filter = new POIFilter("size", sizeMap.keyAt(i));
				break;
			}
		}
		//disabled size filter
		if( filter == null ){
			filter = new POIFilter("size", 0);
		}
		return filter;
	}
	
	public static POIFilter getSearchFilter( SharedPreferences sharedPreferences_ , MapViewFragment.MapStartMode mode ){
		POIFilter filter = null;
		// Unlike the other keys, this one is built from the mode's string form plus a fixed suffix
		// rather than through POIUtility.generatePreferencesKey.
		String key = mode + "teSearch";
		String searchString = "";
		// A missing preference gives an empty string, so a name filter is always returned.
		searchString = sharedPreferences_.getString(key, "");
		filter = new POIFilter("name", searchString);
		
		return filter;
	}

	/**
	 * return current POI Filters depending on current shared preferences
	 * @param sharedPreferences_
	 * @param mode
	 */
	public static POIFilters getFilters( SharedPreferences sharedPreferences_ , MapViewFragment.MapStartMode mode ){
		POIFilters filters = new POIFilters();

		for(Map.Entry<String, Constants.sharedPreferencesPoiFilters> mapEntry : filters.getColumnMap().entrySet()) {
			String key = POIUtility.generatePreferencesKey(mode, mapEntry.getValue());
			// A feature whose key is absent is left out of the list rather than added with 0; for
			// example, only hasWc stored as true gives [hasWc=1, size, name].
			if( sharedPreferences_.contains(key) ){
				int currentFilter = sharedPreferences_.getBoolean(key, false)?1:0;
				filters.add(new POIFilter(mapEntry.getKey(),currentFilter));
			}
	    }
		
		filters.add(getSizeFilter(sharedPreferences_,mode));
		filters.add(getSearchFilter(sharedPreferences_,mode));
		
		return filters;
	}

	/**
	 * Returns the live map, so changes made by the caller affect this instance.
	 */
	public HashMap<String,Constants.sharedPreferencesPoiFilters> getColumnMap() {
		return columnMap;
	}
}
