/*
 * Keeps one lazily built object per mediator key for the whole app. getInstance returns the
 * process-wide singleton, and attachContext must run first to create the map, the DAO and REST
 * factories and the MediatorRegistry. getMediator then builds a mediator on first request and
 * reuses it afterwards. createMediator fetches each mediator's dependencies from those factories
 * by name, so mediators that ask for TEMP_CACHE_KEY share one object. Unknown keys are logged and
 * give null.
 */
package com.daldania.xunle.mediator;

import android.content.Context;
import android.util.Log;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.model.action.ActionService;
import com.daldania.xunle.model.auth.AuthService;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.chat.AudioPlayer;
import com.daldania.xunle.model.chat.ChatMsgDao;
import com.daldania.xunle.model.chat.ChatRecordDao;
import com.daldania.xunle.model.chat.ChatRemoteApi;
import com.daldania.xunle.model.chat.ChatService;
import com.daldania.xunle.model.chat.ChatStatusChecker;
import com.daldania.xunle.model.chat.ChatUserDao;
import com.daldania.xunle.model.dynamic.DynamicPublisher;
import com.daldania.xunle.model.dynamic.DynamicStore;
import com.daldania.xunle.model.findvideo.FindVideoService;
import com.daldania.xunle.model.friendRing.FriendRingService;
import com.daldania.xunle.model.friends.FriendsService;
import com.daldania.xunle.model.group.GroupService;
import com.daldania.xunle.model.lifecycle.Notifier;
import com.daldania.xunle.model.listener.NetStateObserver;
import com.daldania.xunle.model.nearby.NearbyService;
import com.daldania.xunle.model.payment.PaymentService;
import com.daldania.xunle.model.prefs.PrefStore;
import com.daldania.xunle.model.user.UserRemote;
import com.daldania.xunle.model.user.UserSession;
import com.daldania.xunle.model.user2.UserRepository;
import com.daldania.xunle.push.MiPushManager;

import java.util.HashMap;
import java.util.Map;

/**

 * 功能描述：媒介管理

 */
public class MediatorManager<T> {
    /**
     * Set by attachContext; among the mediators only UserMediator receives it.
     */
    private Context context;
    /**
     * daoManager and restManager hand out DAOs and REST clients by name; both stay null until
     * attachContext.
     */
    private DaoManager daoManager;
    private RestManager restManager;
    /**
     * Supplies the shared objects, such as the list cache, the chat object, network state and the
     * push manager, each created once per registry.
     */
    private MediatorRegistry mediatorRegistry;
    /**
     * Keys that getMediator accepts; each matches one branch in createMediator, and their string
     * values are used as they are.
     */
    public final static String NEARBY_MEDIATOR_KEY = "NearByMediator";
    public final static String USER_MEDIATOR_KEY = "UserMediator";
    public final static String FIND_VIDEO_MEDIATOR_KEY = "FindVideoMediator";
    public final static String FRIEND_MEDIATOR_KEY = "FriendMediator";
    public final static String SYSTEM_MEDIATOR_KEY = "SystemMediator";
    public final static String TRANSACTION_MEDIATOR_KEY = "TransactionMediator";
    public final static String AUTH_MEDIATOR_KEY = "AuthMediator";
    public final static String DYNAMIC_MEDIATOR_KEY = "DynamicMediator";
    public final static String FRIEND_RING_MEDIATOR_KEY = "FriendRingMediator";
    public final static String CHAT_MEDIATOR_KEY = "ChatMediator";
    public final static String VIEW_IMAGE_MEDIATOR_KEY = "ViewImagetMediator";
    public final static String SETTING_MEDIATOR_KEY = "SettingMediator";
    public final static String MAP_LOC_MEDIATOR_KEY = "MapLocMediator";
    public final static String NET_STATE_MEDIATOR_KEY = "NetStateMediator";
    public final static String REPORT_MEDIATOR_KEY = "ReportMediator";
    public final static String GROUP_MEDIATOR_KEY = "GroupMediator";
    public final static String ACTION_MEDIATOR_KEY = "ActionMediator";
    public String MEDIATOR_MANAGER_TAG = "MediatorManager";

    /**
     * Stays null until attachContext, so getMediator before attachContext throws NullPointerException.
     */
    private Map<String, Object> mediators = null;

    private MediatorManager() {
    }

    public MediatorRegistry getMediatorRegistry(){
       // Before attachContext this builds a registry from MainApplication.configureLogging();
       // attachContext later replaces it with one built from its own context.
       if(mediatorRegistry == null){
           mediatorRegistry = new MediatorRegistry(MainApplication.configureLogging());
       }
        return mediatorRegistry;
    }
    /**
     * Set by getInstance and cleared by resetInstance.
     */
    private static MediatorManager<?> instance;

    public static MediatorManager<?> getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check keeps two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (MediatorManager.class) {
                if (instance == null) {
                    instance = new MediatorManager<>();
                }
            }
        }
        return instance;
    }

    public void attachContext(Context context) {
        // Calling this again replaces the mediator map and all three factories, so mediators built
        // earlier are no longer returned and later lookups build new ones against the new context.
        this.context = context;
        this.mediators = new HashMap<String, Object>();
        this.daoManager = new DaoManager(context);
        this.restManager = new RestManager(context);
        this.mediatorRegistry = new MediatorRegistry(context);
        // The push manager is created and started during attachContext rather than on first lookup.
        // The cast requires that key to yield a MiPushManager.
        final MiPushManager pushManager = (MiPushManager) mediatorRegistry
                .getMediator(MediatorRegistry.PUSH_MANAGER_KEY);
        // pushManager is the registry's cached object, so a UserMediator built later from this
        // registry gets this same started instance as its Notifier.
        pushManager.start();
    }

    public void releaseDaos() {
        // Does nothing before attachContext, because daoManager is still null.
        if (daoManager != null) {
            daoManager.closeAll();
        }
    }

    public Object getMediator(String key) {
        // A stored null from an unknown key looks the same as a missing entry, so such a key is
        // tried again and logged on each call.
        Object m = mediators.get(key);
        if (m == null) {
            m = createMediator(key);
            mediators.put(key, m);
        }
        return m;
    }

    public static void resetInstance() {

        // The next getInstance builds a new manager whose mediators map is null until
        // attachContext runs again.
        instance = null;
    }

    /**
     * 功能描述： 创建各种 mediator
     * 一个mediator 可以理解为一个组，里面包含了
     * 1、Dao
     * 2、Rest
     * 3、Cache
     * 4、其他
     *
     * @param key mediator 的名称
     * @return 对应的 mediator，名称未知时为 null
     */
    private Object createMediator(String key) {
        Object m = null;
        // The key is matched by string equality down an if-else chain; it must be non-null because
        // equals is called on it.
        if (key.equals(NEARBY_MEDIATOR_KEY)) {
            // TEMP_CACHE_KEY resolves to the registry's single cached store, so this mediator and
            // every other one that takes a cache share one ListCacheStore.
            m = new NearbyMediator(
                    (NearbyService) restManager.getRest("NearByRest"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else if (key.equals(USER_MEDIATOR_KEY)) {

            //实例化userMediator
            m = new UserMediator(
                    context,
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY),
                    (AudioPlayer) mediatorRegistry.getMediator(MediatorRegistry.IM_CHATING_KEY),
                    (UserSession) daoManager.getDao("UserDao"),
                    (PrefStore) daoManager.getDao("SettingDao"),
                    (UserRemote) restManager.getRest("UserRest"),
                    (Notifier) mediatorRegistry.getMediator(MediatorRegistry.PUSH_MANAGER_KEY));
        } else if (key.equals(FIND_VIDEO_MEDIATOR_KEY)) {
            m = new FindVideoMediator(
                    (FindVideoService) restManager
                            .getRest("FindVideoRest"),
                    (ListCacheStore) mediatorRegistry
                            .getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else if (key.equals(FRIEND_MEDIATOR_KEY)) {
            m = new FriendMediator(
                    (FriendsService) restManager.getRest("FriendRest"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else if (key.equals(SYSTEM_MEDIATOR_KEY)) {
            m = new SystemMediator((UserRepository) restManager.getRest("SystemRest"), (ListCacheStore) mediatorRegistry
                    .getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else if (key.equals(TRANSACTION_MEDIATOR_KEY)) {
            m = new FlowerTaskMediator(
                    (PaymentService) restManager
                            .getRest("TransactionRest"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else if (key.equals(AUTH_MEDIATOR_KEY)) {
            m = new AuthMediator((AuthService) restManager.getRest("AuthRest"),
                    (UserSession) daoManager.getDao("UserDao"));
        } else if (key.equals(DYNAMIC_MEDIATOR_KEY)) {
            m = new DynamicMediator(
                    (DynamicPublisher) restManager.getRest("DaynamicRest"),
                    (DynamicStore) daoManager.getDao("DynamicDao"));
        } else if (key.equals(FRIEND_RING_MEDIATOR_KEY)) {
            m = new FriendRingMediator(
                    (FriendRingService) restManager.getRest("FriendRingRest"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY),
                    (PrefStore) daoManager.getDao("SettingDao"));
        } else if (key.equals(CHAT_MEDIATOR_KEY)) {
            // ChatMediator takes the most dependencies: the IM_CHATING_KEY object cast to
            // AudioPlayer, one REST client, five DAOs and the cache store.
            m = new ChatMediator(
                    (AudioPlayer) mediatorRegistry.getMediator(MediatorRegistry.IM_CHATING_KEY),
                    (ChatService) restManager.getRest("MessageRest"),
                    (UserSession) daoManager.getDao("UserDao"),
                    (ChatRecordDao) daoManager.getDao("ChatHistoryDao"),
                    (ChatMsgDao) daoManager.getDao("ChatMsgDao"),
                    (ChatStatusChecker) daoManager.getDao("MessageVerifyDao"),
                    (ChatUserDao) daoManager.getDao("ChatUserDao"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else if (key.equals(VIEW_IMAGE_MEDIATOR_KEY)) {
            // Needs no dependencies.
            m = new MediaSaver();
        } else if (key.equals(SETTING_MEDIATOR_KEY)) {
            m = new SettingMediator((PrefStore) daoManager.getDao("SettingDao"));
        } else if (key.equals(MAP_LOC_MEDIATOR_KEY)) {
            // Built without a context or the registry; its constructor creates its own
            // LocationService instead of using LOCATION_REQUEST_KEY.
            m = new MapLocMediator();
        } else if (key.equals(NET_STATE_MEDIATOR_KEY)) {
            // Shares the IM_CHATING_KEY object with UserMediator and ChatMediator, since the
            // registry caches it.
            m = new NetStateMediator(
                    (NetStateObserver) mediatorRegistry.getMediator(MediatorRegistry.NET_CONNECTION_STATE_KEY),
                    (AudioPlayer) mediatorRegistry.getMediator(MediatorRegistry.IM_CHATING_KEY));
        } else if (key.equals(REPORT_MEDIATOR_KEY)) {
            m = new ReportMediator(
                    (ChatRemoteApi) restManager.getRest("ReportRest"),
                    (UserSession) daoManager.getDao("UserDao"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else if (key.equals(GROUP_MEDIATOR_KEY)) {
            // Gets the DAO under the same "ChatUserDao" name that ChatMediator uses.
            m = new GroupMediator(
                    (GroupService) restManager.getRest("GroupRest"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY),
                    (ChatUserDao) daoManager.getDao("ChatUserDao"));
        } else if (key.equals(ACTION_MEDIATOR_KEY)) {
            m = new ActionMediator(
                    (ActionService) restManager.getRest("ActionRest"),
                    (ListCacheStore) mediatorRegistry.getMediator(MediatorRegistry.TEMP_CACHE_KEY));
        } else {
            // Unknown key: it is logged and null is returned, and getMediator still stores that
            // null.
            Log.e(MEDIATOR_MANAGER_TAG, "cann't initMediator" + key);
        }
        return m;
    }

}
