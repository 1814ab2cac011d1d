package r2;

/** Stand-in for the Flutter embedding's messenger type that p2.b_2 takes; no member is called. */
public interface b_2 {
}
