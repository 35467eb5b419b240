// Stand-in for the ad-statistics SDK (not rebuilt): the callback type through which it asks the app
// for a value.
package cn.eclicks.adstatistic;

public interface ValueProvider {
    Object get();
}
