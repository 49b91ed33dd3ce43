/*
 * Binds the application to the AndroidFramework microkernel. It supplies the Android Application,
 * the name "xunle" and a kernel context, and registers PreferenceManagerModule,
 * XunleAlarmMonitorServiceImpl, ChatUserInfoManagermentServiceImpl and
 * ProfileManagementServiceImpl in initModules. The context is an inner class, so it reaches the
 * framework through XunleFramework.this and hands invokeLater tasks to runOnUIThread.
 */
package com.daldania.xunle;

import android.app.Application;

import com.belrevex.mobile.android.app.AndroidFramework;
import com.belrevex.mobile.android.app.IAndroidAppContext;
import com.belrevex.mobile.android.app.IAndroidFramework;
import com.belrevex.mobile.android.preference.PreferenceManagerModule;
import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractMicroKernel;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.mobile.core.microkernel.api.IKernelContext;
import com.daldania.xunle.service.impl.ChatUserInfoManagermentServiceImpl;
import com.daldania.xunle.service.impl.XunleAlarmMonitorServiceImpl;
import com.daldania.xunle.service.profile.ProfileManagementServiceImpl;

public class XunleFramework extends AndroidFramework {

	private static final Trace LOG = Trace.register(XunleFramework.class);
	
	IAndroidAppContext appContext;

	private final XunleApplication application;
	
	
	public XunleFramework(XunleApplication application) {
		this.application = application;
	}

	private FrameworkContext context;
	
	@Override
	protected IKernelContext getContext() {
		return getAppContext();
	}

	@Override
	public Application getAndroidApplication() {
		return application;
	}

	@Override
	public String getApplicationName() {
		return "xunle";
	}

	/**
	 * Creates the FrameworkContext on the first call and returns that same object afterward, so
	 * getContext and getAppContext share one context.
	 */
	protected IXunleAppContext getAppContext() {
		if (context == null) {
			context = new FrameworkContext();
		}
		return context;
	}
	
	private class FrameworkContext
			extends AbstractMicroKernel<IXunleAppContext, AbstractModule<IXunleAppContext>>.AbstractContext
			implements IXunleAppContext{
		
		@Override
		public IAndroidFramework getApplication() {
			return XunleFramework.this;
		}
		
		@Override
		public void invokeLater(Runnable task) {
			XunleFramework.this.runOnUIThread(task, 0, null);
		}
	}
	
	
	@Override
	protected void initModules()
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("init modules ...");
		}
		
		// Modules are registered in this order, with the preference module first.
		registerModule(new PreferenceManagerModule<IXunleAppContext>());
		registerModule(new XunleAlarmMonitorServiceImpl());
		registerModule(new ChatUserInfoManagermentServiceImpl());
		registerModule(new ProfileManagementServiceImpl());
	}

}
