/*
 * Supplies the count, item and id parts of an adapter over a shared list and leaves getView to
 * subclasses; a null list reads as empty, and positions double as ids.
 */
package com.daldania.xunle.view.dynamic;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list the caller keeps; subclasses draw the rows.
 */
public abstract class MCBaseAdapter<T> extends BaseAdapter {
	private final List<T> list;

	public MCBaseAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
