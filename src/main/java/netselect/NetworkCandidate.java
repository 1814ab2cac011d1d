package netselect;

/** A network that the app may choose to bind to. */
public interface NetworkCandidate {
}
