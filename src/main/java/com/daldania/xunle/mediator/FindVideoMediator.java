/*
 * Pages video search results by getting a list either from a new FindVideoService search or from
 * the service's cached list, then slicing it. The constructor gives the list cache store to the
 * service and does not keep it. runSearchAsync starts a background preload on a new thread and
 * returns at once.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.findvideo.FindVideo;
import com.daldania.xunle.model.findvideo.FindVideoService;

import java.util.ArrayList;
import java.util.List;

public class FindVideoMediator {

	private FindVideoService findVideoService;

	public FindVideoMediator(FindVideoService findVideoService,
			ListCacheStore someListDao) {
		this.findVideoService = findVideoService;
		findVideoService.setCacheStore(someListDao);
	}

	/**
	 * 搜索当前页。
	 * 
	 * @param searchType
	 *            类型
	 * @param keyword
	 *            关键字
	 * @param pageSize
	 *            每页大小
	 * @param skip
	 *            跳过的条数
	 * @param take
	 *            每页获取的条数
	 * @param date
	 *            时间
	 */
	public List<FindVideo> searchVideos(int searchType, String keyword,
			int pageSize, int skip, int take, String date) throws MCException {
		List<FindVideo> getList = null;
		// A skip of 0 means the first page, so a new search runs, and later pages reuse the cached
		// list.
		if (skip == 0) {
			getList = findVideoService.searchVideos(searchType, keyword, pageSize, date);
		} else {
			// Types of 100 and above skip slicing, so the whole search result comes back.
			if (searchType >= 100) {
				return findVideoService.searchVideos(searchType, keyword, pageSize, date);
			}
			getList = findVideoService.loadCachedVideos(keyword, pageSize);
		}
		if (getList != null) {
			List<FindVideo> list = new ArrayList<FindVideo>();
			// Copies at most take items, starting at skip. For example, skip 20 and take 10 on a
			// list of 25 give items 20 to 24, skip 30 gives an empty list, and a take of 0 or less
			// also gives an empty list.
			for (int cursor = 0; cursor < take; cursor++) {
				if (skip + cursor >= getList.size()) {
					break;
				}
				FindVideo video = getList.get(skip + cursor);
				list.add(video);
			}
			return list;
		}
		// Null when the service returned no list, unlike the empty list for a page past the end.
		return null;
	}

	public List<FindVideo> searchVideosPage(String keyword, int pageSize, int take) throws MCException {
		// Always reads the cached list and returns its first take items.
		List<FindVideo> getList = findVideoService.loadCachedVideos(keyword, pageSize);
		if (getList != null) {
			List<FindVideo> list = new ArrayList<FindVideo>();
			for (int cursor = 0; cursor < take; cursor++) {
				if (cursor >= getList.size()) {
					break;
				}
				FindVideo video = getList.get(cursor);
				list.add(video);
			}
			return list;
		}
		return null;
	}

	public void runSearchAsync(String searchType) {
		// Each call starts a separate thread, and nothing waits for it or returns its result.
		FindVideoThread findVideoThread = new FindVideoThread(searchType);
		findVideoThread.start();
	}

	public class FindVideoThread extends Thread {
		private Object[] objects;

		public FindVideoThread(Object... objects) {
			this.objects = objects;
		}

		@Override
		public void run() {
			try {
				// objects[0] must be a String, and runSearchAsync always passes exactly one.
				findVideoService.preloadVideos((String) objects[0]);
			} catch (MCException e) {
				// Failures are only printed, and the caller is not told.
				e.printStackTrace();
			}
		}
	}

}
