package plugin;

import app.platform.common.EventSink;

/** Holds the sink that tone flags are sent to, while Dart listens. */
public final class ToneHolder {
    public EventSink sink;
}
