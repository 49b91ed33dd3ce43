/*
 * Gives the app its own context type extending IAndroidAppContext, adding nothing.
 */
package com.daldania.xunle;

import com.belrevex.mobile.android.app.IAndroidAppContext;

public interface IXunleAppContext extends IAndroidAppContext {
}
