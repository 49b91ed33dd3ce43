// Stand-in for Umeng update (com.umeng.update): hears the button chosen in the update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int action);
}
