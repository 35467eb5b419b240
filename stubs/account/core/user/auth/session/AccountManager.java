// Stand-in for the account (sign-in) SDK (not rebuilt): nobody is signed in unless signIn is called
// (tests do); the session is kept in the stand-in's own preferences.
package account.core.user.auth.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AccountManager {

    private static final String PREFS = "account_session_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT_ID = "account_id";

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public static String getAccountId(Context context) {
        return prefs(context).getString(KEY_ACCOUNT_ID, null);
    }

    /** Signs a user in (for tests): isLogin is then true and the getters give these values. */
    public static void signIn(Context context, String token, String accountId) {
        prefs(context).edit().putString(KEY_TOKEN, token).putString(KEY_ACCOUNT_ID, accountId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
