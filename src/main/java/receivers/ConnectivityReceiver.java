package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import listeners.ConnectivityListener;

/**
 * Tells its listener whether the device is connected, on each connectivity change broadcast.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        listener.onConnectivityChanged(network != null && network.isConnected());
    }
}
