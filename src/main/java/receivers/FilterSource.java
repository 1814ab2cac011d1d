package receivers;

import java.util.List;

/** The broadcast actions that one receiver listens for. */
public final class FilterSource {
    public final List actions;

    public FilterSource(List actions) {
        this.actions = actions;
    }
}
