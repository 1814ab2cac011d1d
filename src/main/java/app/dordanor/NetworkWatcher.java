/*
 * Reacts to connectivity callbacks for one request generation. The shared IntRef holds the
 * generation this watcher belongs to, and callbacks are dropped once that value no longer equals
 * activity.generation. When a network becomes available, the process is bound to it and its link
 * addresses are reported through activity.deliverResult; when the network is lost, the process is
 * unbound.
 */
package app.dordanor;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import com.fenronia.viewpoint2.MainActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final Ref.IntRef state;
    public final MainActivity activity;
    public final ConnectivityManager connectivityManager;

    public NetworkWatcher(Ref.IntRef state, MainActivity activity, ConnectivityManager connectivityManager) {
        this.state = state;
        this.activity = activity;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Watchers from an earlier generation stop here, so they neither bind nor report.
        if (state.element != activity.generation) {
            return;
        }
        try {
            // A binding failure is discarded, and the address report still goes out.
            connectivityManager.bindProcessToNetwork(network);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        LinkProperties linkProperties = this.connectivityManager.getLinkProperties(network);

        final List<LinkAddress> addresses = linkProperties != null ? linkProperties.getLinkAddresses() : null;
        List<LinkAddress> linkAddresses = addresses;
        // Addresses are mapped by AddressMapper(1) and joined with ", " and no limit, so two
        // addresses give "a, b". If there are no link properties, the value falls back to
        // "unknown".
        String joined = linkAddresses != null ? CollectionsKt.joinToString(linkAddresses, ", ", "", "", -1, "...", new AddressMapper(1)) : null;
        final String finalAddress;
        String address2 = joined;

        if (address2 == null) {
            address2 = "unknown";
        }

        finalAddress = address2;

        int i = state.element;
        Function1 supplier = new Callback(finalAddress, 2);
        activity.deliverResult(i, supplier);
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
        if (state.element != activity.generation) {
            return;
        }
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        if (state.element != activity.generation) {
            return;
        }
        try {
            // Passing null removes the binding made in onAvailable.
            connectivityManager.bindProcessToNetwork(null);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
    }

    @Override
    public final void onUnavailable() {
        int generation = state.element;

        // Hands the watcher's generation and AddressMapper(2) to deliverResult.
        activity.deliverResult(generation, new AddressMapper(2));
    }
}
