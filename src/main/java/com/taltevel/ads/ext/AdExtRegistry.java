/*
 * Holds, per ad source id, the adapter provider and the native controller that extensions
 * register. Both maps are keyed by the same int id and every access is synchronized, so
 * registration and lookups can come from different threads.
 */
package com.taltevel.ads.ext;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class AdExtRegistry {
	public static final AdExtRegistry INSTANCE = new AdExtRegistry();
	
	private SparseArray<ExtAdapterProvider> adapterCreators = new SparseArray<ExtAdapterProvider>();
	private SparseArray<ExtNativeController> nativeControllers = new SparseArray<ExtNativeController>();
	
	public List<Integer> sourceIds = new ArrayList<Integer>();
	
	/**
	 * Returns a new list of ids that have an adapter provider, in the ascending key order
	 * SparseArray keeps; ids with only a controller are left out.
	 */
	public final synchronized List<Integer> getSourceIds(){
		List<Integer> ids = new ArrayList<Integer>();
		int size = adapterCreators.size();
		if(size > 0){
			for(int i=0; i < size; i++){
				ids.add(adapterCreators.keyAt(i));
			}
		}
		return ids;
	}
	
	/**
	 * A null argument leaves any earlier entry for that id untouched, while a non-null one
	 * overwrites it.
	 */
	public synchronized void register(int sourceId, ExtAdapterProvider adapterCreator, ExtNativeController nativeController){
		if(adapterCreator != null){
			adapterCreators.put(sourceId, adapterCreator);
		}
		if(nativeController != null) {
			nativeControllers.put(sourceId, nativeController);
		}
	}

	/**
	 * Returns null for an id nothing registered.
	 */
	public synchronized ExtAdapterProvider getAdapterCreator(int sourceId){
		return adapterCreators.get(sourceId);
	}
	
	public synchronized ExtNativeController getNativeController(int sourceId){
		return nativeControllers.get(sourceId);
	}
}
