/*
 * Holds either a value or an error, built through of or failure.
 */
package core.toolbox.rx;

/**
 * The outcome of a load: its value, or the error that left it without one.
 */
public class Result<T> {
    private final T value;
    private final Throwable error;

    private Result(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> of(T value) {
        // of does not check for null, so of(null) gives a result with neither a value nor an
        // error.
        return new Result<>(value, null);
    }

    public static <T> Result<T> failure(Throwable error) {
        return new Result<>(null, error);
    }

    /** The loaded value; null when the load failed. */
    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }
}
