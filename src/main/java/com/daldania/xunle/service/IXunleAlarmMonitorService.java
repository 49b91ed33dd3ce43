/*
 * Declares alarm reporting operations: sending email, uploading a message to a server, and writing
 * a log4j-leveled line.
 */
package com.daldania.xunle.service;

import org.apache.log4j.Level;

/**
 * 报警监控服务
 */
public interface IXunleAlarmMonitorService {
	public void sendAlarmInfoByEmail();
	
	public void sendAlarmInfoByEmail(String adress,String conntent);
	
	public void sendAlarmInfoBytoServer(String msg, String type);
	
	public void logf(Level level, String msg);
}
