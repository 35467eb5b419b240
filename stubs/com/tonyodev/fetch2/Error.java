// Replacement for Fetch2's download errors: what the enqueue error callback gets.
package com.tonyodev.fetch2;

public enum Error {
    /** The server answered with a non-2xx status. */
    HTTP_ERROR,
    /** The connection, the body or the file failed. */
    IO_ERROR
}
