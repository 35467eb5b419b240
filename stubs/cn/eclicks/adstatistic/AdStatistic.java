// Stand-in for the ad-statistics SDK's entry point (not rebuilt): keeps the switch, the channel, the
// providers and the configuration it is given.
package cn.eclicks.adstatistic;

public class AdStatistic {

    private static ValueProvider valueProvider;
    private static boolean flag;
    private static String channel;
    private static StringProvider biddingProvider;
    private static AdStatisticConfig config;

    public static void OooOo(ValueProvider provider) {
        valueProvider = provider;
    }

    public static void OooOOo0(boolean value) {
        flag = value;
    }

    /** Sets the channel. */
    public static void setChannel(String value) {
        channel = value;
    }

    /** Sets the provider of the bidding mode ("bidding" or null). */
    public static void setBiddingProvider(StringProvider provider) {
        biddingProvider = provider;
    }

    /** Initialises the SDK with its configuration. */
    public static void init(AdStatisticConfig value) {
        config = value;
    }

    public static String getChannel() {
        return channel;
    }

    public static StringProvider getBiddingProvider() {
        return biddingProvider;
    }
}
