// Replacement for Fetch2's errors: what the enqueue error callback gets.
package com.tonyodev.fetch2;

public enum Error {
    /** The request could not be queued. */
    IO_ERROR
}
