/*
 * Holds a permission name string constant for receiving push messages.
 */
package com.daldania.xunle;

/**
 * 推送常量类
 */
public final class PushConstants {

	public static final class PushPermission {
		/**
		 * Permission name prefixed with this app's package name.
		 */
		public static final String receivePermission = "com.daldania.xunle.permission.MIPUSH_RECEIVE";
	}
	

}
