package app.restore;

/** Owner of the registry that holds state saved before the last recreation. */
public interface SavedStateOwner {
    SavedStateRegistry getSavedStateRegistry();
}
