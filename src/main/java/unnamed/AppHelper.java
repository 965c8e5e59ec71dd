package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import equalizer.bassbooster.speakervolume.R;

/**
 * The main activity's helpers: the promotion (gift list, promotion slot, exit dialog) and the ads'
 * lifecycle.
 */
public class AppHelper {
    /**
     * Set by startPromotion. The gift, exit and ad methods use it, so they must not run before it.
     */
    private static Activity activity;
    /**
     * Counts up on each showPromotion so the slot cycles through the gifts. The modulus keeps the
     * index in range as the list changes.
     */
    private static int nextGift = 0;
    /**
     * Non-null only while an exit dialog shows gifts; the dismiss listener clears it.
     */
    private static GiftGridAdapter exitAdapter;

    public static boolean isTablet(Context context) {
        // Both SCREENLAYOUT_SIZE_LARGE and XLARGE count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Loads the gift list at baseUrl + "gifts.xml"; the icons are saved under the app's files. */
    public static void startPromotion(Activity host, GiftListCallback callback, String baseUrl) {
        activity = host;
        File dir = new File(host.getFilesDir(), "gift");
        // The icon folder has to exist before the loader saves into it.
        dir.mkdirs();
        GiftManager.imageDir = dir.getPath() + File.separator;
        GiftManager.defaultImageDir = GiftManager.imageDir;
        GiftManager.iconBaseUrl = baseUrl;
        GiftManager.openedGifts = host.getSharedPreferences("gifts", Context.MODE_PRIVATE);
        new GiftListLoader(GiftManager.imageDir, callback, host).execute(baseUrl + "gifts.xml");
    }

    public static void setGiftItems(ArrayList<GiftItem> gifts) {
        GiftManager.setGifts(gifts);
    }

    /** The open exit dialog shows the loaded gifts; the promotion slot takes them on its next turn. */
    public static void showGifts() {
        if (exitAdapter != null) {
            exitAdapter.updateGifts(GiftManager.getGifts());
        }
    }

    /** Shows the next gift in the promotion slot, or hides the slot while there is none. */
    public static void showPromotion(View layout, ImageView icon, TextView title) {
        ArrayList<GiftItem> gifts = GiftManager.getGifts();
        if (gifts.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        final GiftItem gift = gifts.get(nextGift++ % gifts.size());
        // Icons are looked up by the gift's package name under imageDir.
        Bitmap bitmap = ImageLoader.decodeBitmap(GiftManager.imageDir + gift.getPackageName());
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageResource(R.drawable.gift_default_icon);
        }
        title.setText(gift.getTitle());
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openGift(gift);
            }
        });
    }

    /** Opens the gift's store page; the gift is no longer new. */
    private static void openGift(GiftItem gift) {
        // The gift is marked opened before the store page opens. So it stops counting as new even
        // when no app handles market: links and the catch swallows the error.
        GiftManager.setOpened(gift.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + gift.getPackageName())));
        } catch (ActivityNotFoundException e) {
        }
    }

    /** The exit dialog: quit leaves through the activity's refresh(), cancel stays. */
    public static void handleExit(boolean showGifts) {
        final Dialog dialog = new Dialog(activity);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View content = LayoutInflater.from(activity).inflate(R.layout.show_exit, null);
        dialog.getWindow().setContentView(content);
        GridView grid = (GridView) content.findViewById(R.id.lvGift);
        if (showGifts) {
            // Kept in a field so showGifts can fill the grid when the list arrives after the
            // dialog opened.
            exitAdapter = new GiftGridAdapter(activity, GiftManager.getGifts(), grid);
            grid.setAdapter(exitAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openGift((GiftItem) exitAdapter.getItem(position));
                    // Redraws the rows after the gift is marked opened.
                    exitAdapter.notifyDataSetChanged();
                }
            });
        } else {
            grid.setVisibility(View.GONE);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // After dismissal, showGifts has no grid to update.
                exitAdapter = null;
            }
        });
        content.findViewById(R.id.positiveButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and refresh() then carries on the exit. The
                // activity must implement Refreshable or the cast throws.
                dialog.dismiss();
                ((Refreshable) activity).refresh();
            }
        });
        content.findViewById(R.id.negativeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling also dismisses, so the dismiss listener clears exitAdapter here too.
                dialog.cancel();
            }
        });
    }

    /** The interstitial shown on quit has closed: the exit goes on. */
    public static void onAdDismissed() {
        // Ends the activity handed to startPromotion.
        activity.finish();
    }

    // The ad SDK is a stand-in here (stubs/): it loads no ads, so there is nothing to start,
    // resume or release.
    public static void initAds() {
    }

    public static void resumeAds() {
    }

    public static void releaseAds() {
    }
}
