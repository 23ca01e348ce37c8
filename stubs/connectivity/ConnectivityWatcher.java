/*
 * Stand-in for a connectivity-watching helper (no such library is served here): it tells a listener
 * onAdStateChanged(true) when the network goes and onAdStateChanged(false) when it comes back.
 */
package connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;
import java.util.WeakHashMap;

public final class ConnectivityWatcher {

    public interface OnConnectivityChangedListener {
        void onAdStateChanged(boolean adsDisabled);
    }

    private static final Map<Context, BroadcastReceiver> receivers = new WeakHashMap<>();

    private ConnectivityWatcher() {
    }

    private static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void register(final Context context, final OnConnectivityChangedListener listener) {
        unregister(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private boolean connected = isConnected(context);

            @Override
            public void onReceive(Context c, Intent intent) {
                boolean now = isConnected(context);
                if (now != connected) {
                    connected = now;
                    listener.onAdStateChanged(!now);
                }
            }
        };
        receivers.put(context, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregister(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
