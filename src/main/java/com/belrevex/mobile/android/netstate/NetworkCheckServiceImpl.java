/*
 * Polls connectivity on a Timer thread, starting at once and repeating every 2 seconds. The last
 * known state sits in an AtomicBoolean that starts false. When a check disagrees with it, the
 * state is updated and a NetworkChangedEvent carrying the new boolean is routed through the
 * context's event router. startService schedules polling and registers the module as
 * INetworkCheckService; stopService cancels and unregisters.
 */
package com.belrevex.mobile.android.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.android.app.IAndroidAppContext;
import com.belrevex.mobile.android.app.NetworkChangedEvent;
import com.belrevex.mobile.core.event.api.IEventRouter;
import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkCheckServiceImpl<C extends IAndroidAppContext>
	extends AbstractModule<C>
	implements INetworkCheckService {
	
    private final static Trace log = Trace.register(NetworkCheckServiceImpl.class);

    /**
     * Nulled by stopService; startService builds a new Timer, since a cancelled Timer cannot
     * schedule tasks.
     */
    private Timer networkCheckThread = new Timer("Network check thread");
    private TimerTask task = null;
    /**
     * Starting false means a device already online raises a false-to-true event on the first
     * check.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

	protected void initServiceDependency() {
	}

    protected void startService() {
        // The task is rebuilt after stopService, since a cancelled TimerTask cannot be scheduled
        // again.
        if(task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    checkNetWork();
                }
            };
        }

        if(networkCheckThread == null) {
            networkCheckThread = new Timer("Network check thread");
        }
        // check the network state every 2 seconds
        networkCheckThread.scheduleAtFixedRate(task, 0, 2000);
        ((IAndroidAppContext) context).registerService(INetworkCheckService.class, this);
	}

	protected void stopService() {
		if(task != null) {
			task.cancel();
			task = null;
		}
		if(networkCheckThread != null) {
			networkCheckThread.cancel();
			networkCheckThread = null;
		}
		((IAndroidAppContext) context).unregisterService(
				INetworkCheckService.class, this);
	}

    /**
     * Returns true as soon as any reported network is CONNECTED. Returns false when the
     * connectivity service or its network list is null.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;

        ConnectivityManager conn = (ConnectivityManager) AppUtils.getFramework()
                .getAndroidApplication().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return result;
        }

        NetworkInfo[] infos = conn.getAllNetworkInfo();

        if (infos == null) {
            return result;
        }

        for (int i = 0; i < infos.length; i++) {
            if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return result;
    }
	
	private void checkNetWork() {
        boolean available = isNetworkAvailable();

        // Only a change from the stored state is logged and routed; repeated equal results do
        // nothing.
        if(connected.get() != available) {
            if(log.isDebugEnabled()) {
                log.debug(String.format("Network state is changed:[%s->%s]", connected.get(), available));
            }

            connected.getAndSet(available);
            NetworkChangedEvent e = new NetworkChangedEvent();
            // The event source is the new availability value, not this service.
            e.setSource(available);
            context.getService(IEventRouter.class).routeEvent(e);
        }
	}

}
