// Stand-in for the ad-statistics SDK (not rebuilt): the callback type through which it asks the app
// for a text value (e.g. the bidding mode, "bidding" or null).
package cn.eclicks.adstatistic;

public interface StringProvider {
    String get();
}
