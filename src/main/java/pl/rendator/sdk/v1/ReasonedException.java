package pl.rendator.sdk.v1;

/**
 * A failure that carries the Reason the caller can act on.
 */
public class ReasonedException extends Exception {
    public final Reason reason;

    public ReasonedException(Reason reason) {
        super(String.valueOf(reason));
        this.reason = reason;
    }
}
