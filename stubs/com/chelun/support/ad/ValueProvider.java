// Stand-in for the ad SDK (not rebuilt): the callback type through which the ad configuration asks the
// app for a value (the app answers null for all of them).
package com.chelun.support.ad;

public interface ValueProvider {
    Object get();
}
