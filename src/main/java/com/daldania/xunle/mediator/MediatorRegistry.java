/*
 * Lazily creates the app-wide service objects (chat, location, network state, key-value cache,
 * push) by key and caches them, each built from the context given to the constructor. Later calls
 * to getMediator return the cached object, so all callers of one registry share one instance per
 * key. Unknown keys are logged and give null, which is stored and tried again on the next lookup.
 */
package com.daldania.xunle.mediator;

import android.content.Context;
import android.util.Log;

import com.daldania.xunle.cache.KeyValueStoreCache;
import com.daldania.xunle.chatSmack.HXChat;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.netstate.NetStateMonitor;
import com.daldania.xunle.push.MiPushManager;

import java.util.HashMap;
import java.util.Map;

public class MediatorRegistry {
    private Context context;
    public static final String IM_CHATING_KEY = "IMChating";
    public static final String LOCATION_REQUEST_KEY = "LocationRequest";
    public static final String NET_CONNECTION_STATE_KEY = "NetConnectionState";
    public static final String TEMP_CACHE_KEY = "TempCache";
    public static final String PUSH_MANAGER_KEY = "PushManager";
    public String mediatorTag = "MediatorManager";

    /**
     * Plain HashMap, filled only through getMediator.
     */
    Map<String, Object> mediators = new HashMap();

    public MediatorRegistry(Context context) {
        this.context = context;
    }

    public Object getMediator(String key) {
        Object m = mediators.get(key);
        if (m == null) {
            m = createMediator(key);
            mediators.put(key, m);
        }
        return m;
    }


    /**
     * 根据名称创建对应的服务对象
     */
    private Object createMediator(String key) {
        Object m = null;
        // Each branch uses the stored context, so a registry built from
        // MainApplication.configureLogging() passes that value on instead.
        if (key.equals(IM_CHATING_KEY)) {
            m = new HXChat(context);
        } else if (key.equals(LOCATION_REQUEST_KEY)) {
            m = new LocationService(context);
        } else if (key.equals(NET_CONNECTION_STATE_KEY)) {
            m = new NetStateMonitor(context);
        } else if (key.equals(TEMP_CACHE_KEY)) {
            m = new KeyValueStoreCache(context);
        } else if (key.equals(PUSH_MANAGER_KEY)) {
            m = new MiPushManager(context);
        } else {
            Log.e(mediatorTag, "cann't initMediator" + key);
        }
        return m;
    }

}
