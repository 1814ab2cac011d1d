package w1;

/** Stand-in for the Flutter embedding's reply callback: gets Dart's reply to a message. */
public interface c_2 {
    void c(Object reply);
}
