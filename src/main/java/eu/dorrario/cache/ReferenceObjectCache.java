/*
 * Keeps objects in memory grouped by a type key, with each type owning its own concurrent map from
 * id to object. A type must be registered before put stores anything under it. For an unregistered
 * type, put, remove and clear do nothing and size reports 0. A generic cache contract is also
 * declared here.
 */
package eu.dorrario.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In memory reference only cache
 */
public class ReferenceObjectCache {
	
	/**
	 * Outer map from type key to that type's id-to-object map; put, remove, clear and clearAll
	 * lock on this map while they look up and change an inner map.
	 */
	private final ConcurrentHashMap<String, Map<Object, Object>> typeMaps =
			new ConcurrentHashMap<String, Map<Object, Object>>();
	
	protected ReferenceObjectCache() {
	}
	
	/**
	 * Creates an empty map only when the type has none yet, so registering a type twice keeps the
	 * objects already stored.
	 */
	protected synchronized void registerType(String type) {
		Map<Object, Object> objectMap = typeMaps.get(type);
		if (objectMap == null) {
			Map<Object, Object> newObjectMap = new ConcurrentHashMap<Object, Object>();
			typeMaps.put(type, newObjectMap);
		}
	}
	
	/**
	 * Drops the type together with every object stored under it; later puts for that type are
	 * ignored until it is registered again.
	 */
	protected synchronized void unregisterType(String type) {
		typeMaps.remove(type);
	}
	
	protected void put(String type, Object id, Object data) {
		synchronized (typeMaps) {
			Map<Object, Object> objectMap = getMapForClass(type);
			if (objectMap != null) {
				objectMap.put(id, data);
			}
		}
	}
	
	protected void remove(String type, Object id) {
		synchronized (typeMaps) {
			Map<Object, Object> objectMap = getMapForClass(type);
			if (objectMap != null) {
				objectMap.remove(id);
			}
		}
	}
	
	public void clear(String type) {
		synchronized (typeMaps) {
			Map<Object, Object> objectMap = getMapForClass(type);
			if (objectMap != null) {
				objectMap.clear();
			}
		}
	}
	
	protected void clearAll() {
		synchronized (typeMaps) {
			for (Map<Object, Object> objectMap : typeMaps.values()) {
				objectMap.clear();
			}
		}
	}
	
	/**
	 * Reads without taking the lock, so the count may change right after it is returned.
	 */
	public int size(String type) {
		Map<Object, Object> objectMap = getMapForClass(type);
		return objectMap == null ? 0 : objectMap.size();
	}
	
	/**
	 * Yields null for an unregistered type, and every caller checks for null and skips its work.
	 */
	protected Map<Object, Object> getMapForClass(String type) {
		Map<Object, Object> objectMap = typeMaps.get(type);
		if (objectMap == null) {
			objectMap = null;
		}
		return objectMap;
	}
	
	public interface IObjectCache<ID, T> {
		
		boolean enabled();
		
		void fill(Object... source) throws IllegalStateException;
		
		void add(T instance) throws IllegalStateException;
		
		void addRange(List<T> instances) throws IllegalStateException;
		
		T get(ID id);
		
		int count();
		
		void remove(T instance) throws IllegalStateException;
		
	}
	
}
