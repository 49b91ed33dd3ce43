/*
 * Integer codes for timeline operations, grouped by range: add-on actions at 0 to 5, comment
 * actions at 0x10 and 0x11, and SAY_ codes from 0x20.
 */
package com.daldania.xunle.view.timeline;

public class OperationType {
	
	/** low 0x00~0x05 */
	public static final int ADDON_NONE = ((byte)0x00);     
	/**
	 * The byte cast leaves these small values unchanged, since each fits in a signed byte.
	 */
	public static final int ADDON_PRAISE_ADD = ((byte)0x01);	
	public static final int ADDON_PRAISE_DEL = ((byte)0x02);
	public static final int ADDON_FLOWER = ((byte)0x03);
	public static final int ADDON_COMMENT = ((byte)0x04);
	public static final int ADDON_DELETE = ((byte)0x05);

	/** middle 0x10~0x11 */
	public static final int COMMENT_CANCEL = 0x10;
	public static final int COMMENT_DELETE = 0x11;
	
	/** high 0x20~ */
	public static final int SAY_FLOWER = 0x20;
	public static final int SAY_HI	   = 0x21;
	

}
