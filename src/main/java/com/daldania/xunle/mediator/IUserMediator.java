package com.daldania.xunle.mediator;

/**
 * 用户状态(游客/离线)的查询接口
 */
public interface IUserMediator {
	boolean isOffline();
}
