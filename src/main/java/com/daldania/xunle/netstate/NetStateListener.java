/*
 * Callbacks for connectivity changes and GPS provider enable state.
 */
package com.daldania.xunle.netstate;

public interface NetStateListener {
	void onConectionChanged(boolean connected);
	void onGpsChanged(boolean enable);
}
