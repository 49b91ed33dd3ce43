/*
 * Base application that builds and starts the XunleFramework and configures log4j logging.
 * onCreate installs the log4j logger factory, constructs the framework and runs
 * Application.onCreate. It then fills the Log4jConfigurator (file path, root level, appenders and
 * per-category levels from assets), applies it, and starts the framework. onTerminate stops the
 * framework and drops it.
 */
package com.daldania.xunle;

import android.app.Application;

import com.belrevex.mobile.android.log.Log4jConfigurator;
import com.belrevex.mobile.core.log.spi.ILoggerFactory;
import com.belrevex.mobile.core.log.spi.Log4jLoggerFactory;
import com.daldania.xunle.util.PathUtil;
import com.daldania.xunle.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Level;

public class XunleApplication extends Application {

	private XunleFramework framework;
	
    private Log4jConfigurator logConfigurator = new Log4jConfigurator();

    
	@Override
	public void onCreate() {
		ILoggerFactory.DefaultFactory.setLoggerFactory(new Log4jLoggerFactory());

		
		// MainApplication.onCreate calls this method first, so the framework is built and started
		// before MainApplication sets its instance or the chat SDK.
		framework = new XunleFramework(this);
		
		super.onCreate();
		
		// configureLogging reads framework.isInDebugMode, so it must follow the constructor;
		// configure() applies the settings only after all of them are set.
		configureLogging();
		logConfigurator.configure();
		
		framework.start();

	}


    private void configureLogging() {
        InputStream is = null;
        Properties properties = null;
        try {
            is = getApplicationContext().getAssets().open("config/debug.properties");
            properties = new Properties();
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File logFile = new File(PathUtil.getAppRootPath() +"log/xunle.log");
		if(!logFile.exists()){
			logFile.getParentFile().mkdirs();
			try {
				logFile.createNewFile();
			} catch (IOException e) {
			}
		}        
        logConfigurator.setFileName(logFile.getAbsolutePath());

        if (framework.isInDebugMode()) {

            logConfigurator.setRootLevel(Level.DEBUG); 

            logConfigurator.configureFileAppender("/", Level.DEBUG);
            logConfigurator.configureConsoleAppender("/", Level.DEBUG);

            // Parse properties and configure logging
            if (properties != null) {
                // Each key is a level name and its value a comma list of categories, e.g.
                // WARN=net,db gives net and db a logcat appender at WARN; log4j's toLevel falls
                // back to DEBUG for an unknown key.
                for (Enumeration<Object> keys = properties.keys(); keys != null && keys.hasMoreElements(); ) {
                    String sKey = (String) keys.nextElement();
                    String sValues = properties.getProperty(sKey);
                    Level level = Level.toLevel(sKey);
                    if (level != null) {
                        configureLogCategories(sValues, level);
                    }
                }
            }
        }
        else {
            logConfigurator.setRootLevel(Level.INFO); // Changest default root log level from DEBUG to INFO

            logConfigurator.configureFileAppender("/", Level.WARN);
            logConfigurator.configureLogCatAppender("/", Level.WARN);
        }
    }

    private void configureLogCategories(String sValues, Level level) {
        if (StringUtil.isNotEmpty(sValues)) {
            // Items aren't trimmed, so "net, db" yields the category " db" with a leading space.
            String[] vList = sValues.split(",");
            if (vList != null && vList.length > 0) {
                for (String logCategory : vList) {
                    logConfigurator.configureLogCatAppender(logCategory, level);
                }
            }
        }
    }
    
	@Override
	public void onTerminate() {
		if(null != framework){
			framework.stop();
			framework = null;
		}
		
		super.onTerminate();
	}
	
	public XunleFramework getFramework(){
		return framework;
	}
	
}
