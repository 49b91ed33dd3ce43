package com.belrevex.mobile.android.netstate;

/**
 * 网络探测服务
 */
public interface INetworkCheckService {
}
