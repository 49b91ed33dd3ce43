/*
 * Maps a connection status to the integer codes 0, 1 and 2 and back.
 */
package com.daldania.xunle.model.chat;

/**
 * 链接状态
 */
public enum ChatConnectState {
    /** 未连接 */
    UNCONNECT(0),
    /** 已经连接 */
    CONNECTED(1),
    /** 正在连接 */
    CONNECTING(2);

    private int value = 0;

    private ChatConnectState(int value) {
        this.value = value;
    }

    public static ChatConnectState fromValue(int value) {
        switch (value) {
            case 0:
                return UNCONNECT;
            case 1:
                return CONNECTED;
            case 2:
                return CONNECTING;
            // Any unknown code, such as 5 or -1, falls back to UNCONNECT instead of null.
            default:
                return UNCONNECT;
        }
    }

    public int getValue() {
        return value;
    }

}
