/*
 * Provides the alarm monitor service. On start it looks up the user mediator on the UI thread,
 * opens xunle.log under the base log directory and registers itself. logf appends leveled lines to
 * that file while it is open, and sendAlarmInfoBytoServer posts a message with user and device
 * details to the error endpoint. stopService unregisters the service and closes the file; the two
 * email methods do nothing.
 */
package com.daldania.xunle.service.impl;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.mobile.core.microkernel.api.KUtils;
import com.daldania.xunle.IXunleAppContext;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.service.IXunleAlarmMonitorService;
import com.daldania.xunle.util.DeviceInfoUtil;
import com.daldania.xunle.util.FileLogger;
import com.daldania.xunle.util.PathUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;

/**
 * alarm monitor service
 *
 */
public class XunleAlarmMonitorServiceImpl extends AbstractModule<IXunleAppContext> implements IXunleAlarmMonitorService {

	private static final Trace log = Trace.register(XunleAlarmMonitorServiceImpl.class);

	/** the user mediator */
	private volatile UserMediator userMediator;
	
	/**
	 * Stays null if opening the file fails and after stopService, and logf then drops its lines
	 * without writing.
	 */
	private FileLogger logWriter = null;

	@Override
	public void sendAlarmInfoByEmail() {
	}

	@Override
	public void sendAlarmInfoByEmail(String adress, String conntent) {
	}
	
	@Override
	public void logf(Level level, String msg) {
		if (logWriter != null) {
			try {
				// Example: level INFO and message "x" are written as "[INFO] x".
				logWriter.write(String.format("[%s] %s", level.toString(), msg));
			} catch (IOException e) {
				log.warn("Error when writing log", e);
			}
		}
	}

	@Override
	protected void initServiceDependency() {}

	@Override
	protected void startService() {

		// The mediator is looked up on the UI thread. The field is volatile so that
		// sendAlarmInfoBytoServer on another thread sees it once it is set; until then that method
		// returns without sending.
		KUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
			}
		});
		
		// The path is built by plain concatenation, so getBasePath must end with a separator for
		// "log" to be a directory inside it.
		File logPath = new File(PathUtil.getBasePath() + "log");
		if (!logPath.exists()) {
			logPath.mkdirs();
		}
		
		File logFile = new File(logPath, "xunle.log");
		try {
			// A failure to open the file is only logged; the service still registers, with file
			// logging off.
			logWriter = FileLogger.open(logFile.getAbsolutePath());
			if (log.isInfoEnabled()) {
				log.info(String.format("Log file [%s] created.", logFile.getAbsoluteFile()));
			}
		} catch (IOException e) {
			log.warn("Failed to create log file", e);
		}

		context.registerService(IXunleAlarmMonitorService.class, this);
	}
	
	@Override
	protected void stopService() {
		context.unregisterService(IXunleAlarmMonitorService.class, this);
		// Close errors are ignored and the field is cleared either way, so later logf calls do
		// nothing.
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				// ignore
			}
			logWriter = null;
		}
	}

	/**
	 * 向服务器上传报警信息
	 */
	@Override
	public void sendAlarmInfoBytoServer(String msg, String type) {
		// The volatile field is read once into a local, so the null check and the later use see
		// the same value.
		UserMediator mediator = userMediator;
		if (mediator == null) {
			log.warn("User mediator not available yet, alarm info not sent", null);
			return;
		}
		String uid = mediator.getUserId();
		String model = DeviceInfoUtil.getDeviceModel();
		String channel = AppUtils.getFramework().getPublishChannel();
		DeviceInfoUtil.getNetworkType(AppUtils.getFramework().getAndroidApplication());
		String client_version = AppUtils.getFramework().getApplicationVersion();
		try {
			// Posts six parallel name and value arrays, with the message wrapped in double quotes
			// and the fixed value "0" sent as type. The response is URL-decoded and logged only at
			// debug level; any exception is logged as a warning.
			String content = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.errorIndexUrl(), new String[] { "uid", "model", "type",
					"content", "client_version", "channel" }, new String[] { uid, model, "0", "\"" + msg + "\"", client_version, channel }, true));
			if (log.isDebugEnabled()) {
				log.debug(content);
			}
		} catch (Exception e) {
			log.warn("Failed to send alarm info to server", e);
		}
	}

}
