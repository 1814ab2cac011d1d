package app.dordanor;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import com.fenronia.viewpoint2.MainActivity;

import java.util.List;

import collections.CollectionUtils;
import core.CoreUtils;
import functions.Supplier;
import lang.Intrinsics;
import lang.ListenerState;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final ListenerState state;
    public final MainActivity activity;
    public final ConnectivityManager connectivityManager;

    public NetworkWatcher(ListenerState state, MainActivity activity, ConnectivityManager connectivityManager) {
        this.state = state;
        this.activity = activity;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Callbacks from an older registration are ignored. Only a watcher whose generation
        // matches the activity's current generation acts.
        if (state.generation != activity.generation) {
            return;
        }
        activity.getClass();
        ConnectivityManager connectivityManager = this.connectivityManager;

        try {
            // Binding the process routes its new sockets over this network. A failed bind is
            // swallowed, and the address lookup still runs.
            connectivityManager.bindProcessToNetwork(network);
        } catch (Throwable e) {
            CoreUtils.failure(e);
        }
        LinkProperties linkProperties = this.connectivityManager.getLinkProperties(network);

        final List<LinkAddress> addresses = linkProperties != null ? linkProperties.getLinkAddresses() : null;
        List<LinkAddress> linkAddresses = addresses;
        // Addresses are joined with the default separator. Missing link properties or addresses
        // give "unknown".
        String joined = linkAddresses != null ? CollectionUtils.joinToString(linkAddresses, null, null, null, new AddressMapper(1), 31) : null;
        final String finalAddress;
        String address2 = joined;

        if (address2 == null) {
            address2 = "unknown";
        }

        finalAddress = address2;

        // The result is delivered with the watcher's own generation.
        int i = state.generation;
        Supplier supplier = new Callback(finalAddress, 2);
        MainActivity outer = activity;

        outer.deliverResult(i, supplier);
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
        if (state.generation != activity.generation) {
            return;
        }
        activity.getClass();
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        if (state.generation != activity.generation) {
            return;
        }
        activity.getClass();
        ConnectivityManager connectivityManager = this.connectivityManager;

        try {
            // Null clears the process binding, so traffic falls back to the default network.
            connectivityManager.bindProcessToNetwork(null);
        } catch (Throwable e) {
            CoreUtils.failure(e);
        }
    }

    @Override
    public final void onUnavailable() {
        // Unlike the other callbacks, this one delivers without first comparing generations.
        int generation = state.generation;

        activity.deliverResult(generation, new AddressMapper(2));
    }
}
