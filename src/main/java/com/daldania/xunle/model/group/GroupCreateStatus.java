/*
 * Lists the states a group can be in; GroupInfo uses this type for both its createStatus and its
 * status fields.
 */
package com.daldania.xunle.model.group;

/** Group or membership state; the server sends the constant's name. */
public enum GroupCreateStatus {
	AGREE, AUDIT, REJECT, DISSOLVE, BLOCK, OPEN
}
