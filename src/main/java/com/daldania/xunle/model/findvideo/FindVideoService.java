/*
 * Declares video operations: a paged search by city and display width, a read of cached results,
 * and a preload by uuid, each able to throw MCException; a ListCacheStore is handed in through
 * setCacheStore.
 */
package com.daldania.xunle.model.findvideo;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;

import java.util.List;

public interface FindVideoService {
	void setCacheStore(ListCacheStore store);

	List<FindVideo> searchVideos(int page, String city, int widthDP, String uuid) throws MCException;

	List<FindVideo> loadCachedVideos(String city, int widthDP) throws MCException;

	String preloadVideos(String uuid) throws MCException;
}
