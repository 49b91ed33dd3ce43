// Stand-in for the AMap search SDK (com.amap.api.services.core): its checked exception.
package com.amap.api.services.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
