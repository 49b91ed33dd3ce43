package com.belrevex.mobile.android.app;

import com.belrevex.mobile.core.microkernel.api.IKernelContext;

public interface IAndroidAppContext extends IKernelContext {
	IAndroidFramework getApplication();
}
