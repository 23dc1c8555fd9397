package com.dalnorix.library.player.exo;

/**
 * An exception reported by the player.
 */
public final class PlaybackException extends Exception {

    /**
     * Whether the error is recoverable.
     */
    public final boolean recoverable;

    /**
     * Creates the exception with the specified detail message.
     */
    public PlaybackException(String detailMessage) {
        super(detailMessage);
        // Errors built through the public constructors are never recoverable.
        recoverable = false;
    }

    /**
     * Creates the exception with the specified cause.
     */
    public PlaybackException(Throwable throwable) {
        super(throwable);
        recoverable = false;
    }

    /* package */ PlaybackException(Throwable throwable, boolean recoverable) {
        super(throwable);
        // Only code in this package can create a recoverable error.
        this.recoverable = recoverable;
    }

}
