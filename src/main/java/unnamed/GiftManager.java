package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Where gift icons are saved and fetched from, the loaded gifts, and which gifts the user has
 * opened.
 */
public class GiftManager {
    /** Folder of the saved icons, ending in a separator. */
    public static String imageDir;
    public static String defaultImageDir;
    /** Prefix of each gift's icon_imagePath. */
    public static String iconBaseUrl = "";
    static SharedPreferences openedGifts;
    private static ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();

    /** A gift is new until the user has opened it. */
    public static boolean isNew(String packageName) {
        // Until startPromotion sets the preferences, every gift counts as new and setOpened does
        // nothing.
        return openedGifts == null || !openedGifts.getBoolean(packageName, false);
    }

    static void setOpened(String packageName) {
        if (openedGifts != null) {
            openedGifts.edit().putBoolean(packageName, true).apply();
        }
    }

    public static void setGifts(ArrayList<GiftItem> loaded) {
        // Null becomes an empty list, so getGifts never returns null.
        gifts = loaded != null ? loaded : new ArrayList<GiftItem>();
    }

    static ArrayList<GiftItem> getGifts() {
        return gifts;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the package is found matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
