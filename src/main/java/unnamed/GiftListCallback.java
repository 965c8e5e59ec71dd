/*
 * Receives the parsed, not-yet-installed gifts from GiftListLoader on the main thread.
 */
package unnamed;

import java.util.ArrayList;

public interface GiftListCallback {

    public void onGiftsLoaded(ArrayList<GiftItem> gifts);
}
