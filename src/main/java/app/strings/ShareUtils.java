package app.strings;

/** String building for messages and names. */
public final class ShareUtils {
    private ShareUtils() {
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /** The content provider authority of a package: its name followed by suffix. */
    public static String providerAuthority(String packageName, String suffix) {
        return packageName + suffix;
    }
}
