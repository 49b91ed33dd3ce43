package com.daldania.xunle.util.crop;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.daldania.xunle.view.setting.crop.CropOverlayView;
import com.daldania.xunle.view.setting.crop.handler.Handle;

/**
 * 裁剪框触摸区域的几何计算
 */
public class CropGeometry {
	// On touch, this is the radius in dps a touch area will respond to
	private static final int TOUCH_RADIUS_DP = 24;

	/**
	 * Converts the touch radius from density-independent pixels to pixels,
	 * based on the screen density.
	 * 
	 * @return the touch radius in pixels
	 */
	public static float dpToPixels(Context context) {
		// For example, 24dp on a density-2.0 screen gives 48px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				TOUCH_RADIUS_DP, context.getResources().getDisplayMetrics());
	}

	/**
	 * Gets the crop window's handle at the touched point, or null if none.
	 */
	public static Handle getHandleAt(float x, float y, float left, float top,
			float rigth, float bottom, float touchRadius) {
		// Corners are tested first, so a touch near a corner wins over its two edges. With
		// guidelines off, the interior is tested before the edges, so an inside touch near an edge
		// moves the whole box. With guidelines on, edges win and the center is tested last.
		// Returns null outside every area.
		return isNearPoint(x, y, left, top, touchRadius) ? Handle.TOP_LEFT
				: (isNearPoint(x, y, rigth, top, touchRadius) ? Handle.TOP_RIGHT
						: (isNearPoint(x, y, left, bottom, touchRadius) ? Handle.BOTTOM_LEFT
								: (isNearPoint(x, y, rigth, bottom, touchRadius) ? Handle.BOTTOM_RIGHT
										:
										// Center (inside) touch area
										isInsideBox(x, y, left, top, rigth,
												bottom)
												&& isGuidelinesOff() ? Handle.CENTER
												:
												// Side-lines touch area
												(isOnHorizontalEdge(x, y, left,
														rigth, top, touchRadius) ? Handle.TOP
														: (isOnHorizontalEdge(x,
																y, left, rigth,
																bottom,
																touchRadius) ? Handle.BOTTOM
																: (isOnVerticalEdge(
																		x, y,
																		left,
																		top,
																		bottom,
																		touchRadius) ? Handle.LEFT
																		: (isOnVerticalEdge(
																				x,
																				y,
																				rigth,
																				top,
																				bottom,
																				touchRadius) ? Handle.RIGHT
																				:
																				//Center touch area
																				isInsideBox(
																						x,
																						y,
																						left,
																						top,
																						rigth,
																						bottom)
																						&& !isGuidelinesOff() ? Handle.CENTER
																						: null)))))));
	}

	/**
	 * Offset from the touch to the handle's anchor, kept so a drag moves the anchor rather than
	 * snapping it to the finger. Side handles use only one axis. For CENTER on box 0..100 with a
	 * touch at (40,30), the result is (10,20). A null handle returns null.
	 */
	public static Pair<Float, Float> getHandleOffset(Handle handle, float x,
			float y, float left, float top, float rigth, float bottom) {
		float index = 0;
		float indey = 0;
		if (handle == null) {
			return null;
		}
		switch (handle) {
		case TOP_LEFT:
			index = left - x;
			indey = top - y;
			break;
		case TOP_RIGHT:
			index = rigth - x;
			indey = top - y;
			break;
		case BOTTOM_LEFT:
			index = left - x;
			indey = bottom - y;
			break;
		case BOTTOM_RIGHT:
			index = rigth - x;
			indey = bottom - y;
			break;
		case LEFT:
			index = left - x;
			indey = 0;
			break;
		case TOP:
			index = 0;
			indey = top - y;
			break;
		case RIGHT:
			index = rigth - x;
			indey = 0;
			break;
		case BOTTOM:
			index = 0;
			indey = bottom - y;
			break;
		case CENTER:
			index = (rigth + left) / 2 - x;
			indey = (top + bottom) / 2 - y;
			break;
		default:
			index = 0;
			indey = 0;
		}
		return new Pair<Float, Float>(index, indey);
	}

	/**
	 * Determines if the specified coordinate is close to the given point.
	 */
	private static boolean isNearPoint(float x, float y, float pointX,
			float pointY, float targetRadius) {
		// Tests a square of side 2*targetRadius, not a circle.
		return Math.abs(x - pointX) <= targetRadius
				&& Math.abs(y - pointY) <= targetRadius;
	}

	/**
	 * Determines if the specified point is inside the region delimited by the
	 * edge line and within the target vertical range.
	 * 
	 * @param x
	 *            the x-coordinate of the point
	 * @param y
	 *            the y-coordinate of the point
	 * @param left
	 *            the x-coordinate of the left bound
	 * @param rigth
	 *            the x-coordinate of the right bound
	 * @param edgeY
	 *            the y-coordinate of the target edge line
	 * @param targetRadius
	 *            the maximum distance (width) to the target edge line
	 * @return true if the point (x, y) is inside the target edge
	 */
	private static boolean isOnHorizontalEdge(float x, float y, float left,
			float rigth, float edgeY, float targetRadius) {
		// Strict bounds leave the exact corner columns to the corner test.
		return (x > left && x < rigth) && Math.abs(y - edgeY) <= targetRadius;
	}

	private static boolean isOnVerticalEdge(float x, float y, float edgeX,
			float top, float bottom, float targetRadius) {
		return Math.abs(x - edgeX) <= targetRadius && (y > top && y < bottom);
	}

	private static boolean isInsideBox(float x, float y, float left,
			float top, float rigth, float bottom) {
		return (x > left && x < rigth) && (y > top && y < bottom);
	}

	/**
	 * Whether the crop overlay currently hides its guidelines.
	 */
	private static boolean isGuidelinesOff() {
		return !CropOverlayView.showGuidelines();
	}
}
