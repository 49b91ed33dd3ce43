/*
 * Callbacks for Android create, init and save steps; onCreate and onSave receive a Bundle for
 * restoring and saving state, while onInit gets only the Context.
 */
package com.daldania.xunle.model.lifecycle;

import android.content.Context;
import android.os.Bundle;

public interface LifecycleListener {
	void onCreate(Context context, Bundle bundle);

	void onInit(Context context);

	void onSave(Context context, Bundle bundle);
}
