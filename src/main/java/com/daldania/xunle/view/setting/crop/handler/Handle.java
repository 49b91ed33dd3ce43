/*
 * The nine grab areas of the crop window: four corners, four edges and the centre.
 */
package com.daldania.xunle.view.setting.crop.handler;

/**
 * The parts of the crop window a touch can grab.
 */
public enum Handle {
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
}
