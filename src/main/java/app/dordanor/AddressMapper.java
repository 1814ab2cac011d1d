/*
 * Maps one input to one output, with the branch picked by the kind given at construction: a
 * LinkAddress to its text or host address, a method result to an unavailable-Ethernet error, or a
 * network candidate to itself when it is Ethernet.
 */
package app.dordanor;

import android.net.LinkAddress;

import kotlin.jvm.functions.Function1;

import app.platform.method.MethodResult;

import netlinks.EthernetNetwork;

import netselect.NetworkCandidate;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class AddressMapper implements Function1 {
    public final int kind;

    public AddressMapper(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 returns the full LinkAddress text, which includes the prefix length after
                // the address.
                LinkAddress address = (LinkAddress) obj;
                String string = address.toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                return string;
            case 1:
                String hostAddress = ((LinkAddress) obj).getAddress().getHostAddress();
                // A null host address is shown as "?" rather than passed on.
                return hostAddress == null ? "?" : hostAddress;
            case 2:
                MethodResult it = (MethodResult) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                it.error("UNAVAILABLE", "No Ethernet network available", null);
                return Unit.INSTANCE;
            default:
                NetworkCandidate it2 = (NetworkCandidate) obj;
                if (it2 instanceof EthernetNetwork) {
                    return (EthernetNetwork) it2;
                }
                // Candidates of any other type map to null.
                return null;
        }
    }
}
