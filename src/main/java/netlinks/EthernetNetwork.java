package netlinks;

import netselect.NetworkCandidate;

/** A candidate network whose transport is Ethernet. */
public final class EthernetNetwork implements NetworkCandidate {
}
