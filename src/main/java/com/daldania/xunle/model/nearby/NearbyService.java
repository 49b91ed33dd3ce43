/*
 * Declares the nearby-people calls: a paged list for a user, searches around a point or inside a
 * lat/lng box with sex and fuzzy filters, and one person's detail. Each returns NearbyPeaple data
 * or throws MCException, and addListener takes a ListCacheStore.
 */
package com.daldania.xunle.model.nearby;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;

import java.util.List;

public interface NearbyService {
	void addListener(ListCacheStore callback);

	List<NearbyPeaple> fetchNearbyList(String uid, int page, int pageSize) throws MCException;

	List<NearbyPeaple> searchByLocation(String uid, double lat, double lng, int page, int size, int sex, String fuzzy) throws MCException;

	List<NearbyPeaple> searchByRect(float maxLat, float maxLng, float minLat, float minLng, String uid, int page, int sex) throws MCException;

	NearbyPeaple fetchPersonDetail(String uid, String my_uid, String remark, String type) throws MCException;
}
