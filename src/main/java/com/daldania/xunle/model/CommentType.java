/*
 * Names the two comment kinds: TIMELINE and DYNAMIC.
 */
package com.daldania.xunle.model;

public enum CommentType {
	TIMELINE, DYNAMIC
}
