package inject;

/** A value that arrives later (see components.LazyDeferredProvider). */
public interface DeferredHandle<T> {
}
