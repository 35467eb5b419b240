// Replacement for Fetch2's network type of a request (kept on the request).
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
