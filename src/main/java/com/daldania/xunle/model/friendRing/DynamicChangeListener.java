/*
 * Single-method callback with no arguments, so implementers must look up the changed data
 * themselves.
 */
package com.daldania.xunle.model.friendRing;

public interface DynamicChangeListener {
	void onDynamicAndCommentsChanged();
}
