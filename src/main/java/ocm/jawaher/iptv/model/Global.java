/*
 * Process-wide static state: the panel base URL and its upload folder, the preference handles set
 * by SplashActivity, and the live and VOD category lists that the browsers read and change.
 */
package ocm.jawaher.iptv.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Global {
    public static String SERVER_URL = "http://127.0.0.1:8080/";
    /**
     * Computed once from the starting SERVER_URL, so code that moves SERVER_URL has to set this
     * too.
     */
    public static String SERVER_IMAGE_ROOT = SERVER_URL + "upload/";

    public static SharedPreferences spGlobal;
    public static SharedPreferences.Editor edGlobal;
    public static String mac = "";
    public static String pAdmovText = "";

    public static ArrayList<Category> g_allLives = new ArrayList<Category>();
    public static ArrayList<Category> g_allVods = new ArrayList<Category>();

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 90 dp at density
        // 1.5 gives 135.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
