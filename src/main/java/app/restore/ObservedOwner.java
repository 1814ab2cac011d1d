package app.restore;

/** An owner that an OwnerObserver watches. */
public interface ObservedOwner {
}
