package r2;

/** Stand-in for the Flutter embedding's type that p2.b_2 gives; no member is called. */
public interface c_2 {
}
