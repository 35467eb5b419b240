// Stand-in for the location library's cache (the location SDK is not rebuilt): reads the last known
// location that is kept as strings under the pre_location_* keys of the app's preferences
// (PreferenceProvider), the same keys WebViewHostHandler.getLocation reads.
package lib.location.core.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.chelun.support.prefs.PreferenceProvider;

public class LocationCache {

    private static final String KEY_LAT = "pre_location_lat";
    private static final String KEY_LNG = "pre_location_lng";
    private static final String KEY_CITY = "pre_location_city";

    /** True when both a latitude and a longitude are kept and read as numbers. */
    public static boolean hasLocation(Context context) {
        return parse(get(context, KEY_LAT)) != null && parse(get(context, KEY_LNG)) != null;
    }

    /** The kept latitude, or 0 when there is none. */
    public static double getLatitude(Context context) {
        Double value = parse(get(context, KEY_LAT));
        return value == null ? 0 : value;
    }

    /** The kept longitude, or 0 when there is none. */
    public static double getLongitude(Context context) {
        Double value = parse(get(context, KEY_LNG));
        return value == null ? 0 : value;
    }

    /** The kept city, or null when there is none. */
    public static String getCity(Context context) {
        return get(context, KEY_CITY);
    }

    private static String get(Context context, String key) {
        SharedPreferences prefs = PreferenceProvider.getPreferences(context);
        return prefs.getString(key, null);
    }

    private static Double parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
