/*
 * Robolectric tests for the network-binding methods on "vp2_channel". setUp clears the shadow
 * connectivity manager's networks. net adds a network with one transport, optional addresses on
 * eth0 and a fixed set of capabilities. call invokes a method and idles the main looper, returning
 * an R whose v holds the answer as a string, so an answer that has not come yet reads null.
 * watcher gives the first registered network callback, which tests fire by hand.
 */
package com.fenronia.viewpoint2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.os.Looper;
import app.platform.method.MethodResult;
import java.net.InetAddress;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkChannelTest {
    static class R extends MethodResult {
        String v;
        /**
         * "" + o turns every answer into its string form, e.g. a list of maps into its toString
         * text.
         */
        public void success(Object o) { v = "" + o; }
        public void error(String c, String m, Object d) { v = c; }
        public void notImplemented() { v = "NI"; }
    }

    MainActivity a;
    ConnectivityManager cm;
    ShadowConnectivityManager s;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        cm = a.getSystemService(ConnectivityManager.class);
        s = shadowOf(cm);
        s.clearAllNetworks();
    }

    R call(String m) {
        R r = new R();
        a.messenger.invokeMethod("vp2_channel", m, null, r);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    Network net(int id, int transport, String... ips) throws Exception {
        Network n = ShadowNetwork.newInstance(id);
        s.addNetwork(n, null);
        if (ips.length > 0) {
            LinkProperties lp = new LinkProperties();
            lp.setInterfaceName("eth0");
            for (String ip : ips) lp.addLinkAddress(new LinkAddress(InetAddress.getByName(ip), 24));
            s.setLinkProperties(n, lp);
        }
        NetworkCapabilities c = ShadowNetworkCapabilities.newInstance();
        shadowOf(c).addTransportType(transport);
        for (int k : new int[] {13, 14, 15, 28, 37}) shadowOf(c).addCapability(k);
        s.setNetworkCapabilities(n, c);
        // Idling lets registered callbacks see the new network before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return n;
    }

    ConnectivityManager.NetworkCallback watcher() {
        return s.getNetworkCallbacks().iterator().next();
    }

    @Test
    public void getNetworkInfoListsNetworksWithLinkProperties() throws Exception {
        net(1, NetworkCapabilities.TRANSPORT_ETHERNET, "10.0.0.2", "10.0.0.3");
        net(2, NetworkCapabilities.TRANSPORT_WIFI);
        // The Wi-Fi network has no link properties and is left out; addresses are joined with ",
        // ".
        assertEquals("[{interface=eth0, addresses=10.0.0.2, 10.0.0.3, isEthernet=true, isWifi=false, isCellular=false}]",
                call("getNetworkInfo").v);
    }

    @Test
    public void bindToEthernetBindsWhenAvailable() throws Exception {
        R r = call("bindToEthernet");
        // With no Ethernet yet the answer stays pending; adding one later completes it and binds
        // the process.
        assertNull(r.v);
        Network n = net(3, NetworkCapabilities.TRANSPORT_ETHERNET, "10.0.0.2", "10.0.0.3");
        assertEquals("Bound to Ethernet. IPs: 10.0.0.2, 10.0.0.3", r.v);
        assertEquals(n, cm.getBoundNetworkForProcess());
    }

    @Test
    public void bindToEthernetUnavailable() {
        R r = call("bindToEthernet");
        // The watcher's onUnavailable answers the UNAVAILABLE error code.
        watcher().onUnavailable();
        assertEquals("UNAVAILABLE", r.v);
    }

    @Test
    public void setNetworkWifiBindsFirstWifiOrUnavailable() throws Exception {
        // setNetworkWifi answers at once: UNAVAILABLE when no Wi-Fi network exists.
        assertEquals("UNAVAILABLE", call("setNetworkWifi").v);
        Network w = net(4, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("Bound to Wi-Fi", call("setNetworkWifi").v);
        assertEquals(w, cm.getBoundNetworkForProcess());
    }

    @Test
    public void cellularWithoutNetworkAndDefaultUnbind() throws Exception {
        net(5, NetworkCapabilities.TRANSPORT_WIFI);
        for (String m : new String[] {"setNetworkCellular", "setNetworkDefault"}) {
            call("setNetworkWifi");
            // Both methods answer the same text and clear the process binding set by
            // setNetworkWifi.
            assertEquals("Unbound from network, using default", call(m).v);
            assertNull(cm.getBoundNetworkForProcess());
        }
    }

    @Test
    public void newerRequestCompletesPendingResultAndStalesOlderWatcher() throws Exception {
        Network n = net(6, NetworkCapabilities.TRANSPORT_ETHERNET, "10.0.0.2");
        R r1 = call("bindToEthernet");
        ConnectivityManager.NetworkCallback w1 = watcher();
        R r2 = call("bindToEthernet");
        // A second request completes the first's pending result with CANCELLED and unregisters its
        // callback.
        assertEquals("CANCELLED", r1.v);
        assertFalse(s.getNetworkCallbacks().contains(w1));
        // The stale watcher's calls change nothing: r2 stays pending and nothing is bound.
        w1.onAvailable(n);
        w1.onUnavailable();
        assertNull(r2.v);
        assertNull(cm.getBoundNetworkForProcess());
        watcher().onAvailable(n);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the current watcher completes r2, once the main looper has run.
        assertEquals("Bound to Ethernet. IPs: 10.0.0.2", r2.v);
    }
}
