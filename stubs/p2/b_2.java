package p2;

/** Stand-in for the Flutter embedding's factory that gives the object for a messenger. */
public interface b_2 {
    Object b(r2.b_2 messenger);
}
