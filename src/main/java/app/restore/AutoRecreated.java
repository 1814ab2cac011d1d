package app.restore;

/** A component that is recreated by class name when its owner is recreated. */
public interface AutoRecreated {
    void onRecreated(SavedStateOwner owner);
}
