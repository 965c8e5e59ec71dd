/*
 * Downloads and parses the gift feed off the main thread, then hands the list on from the main
 * thread. doInBackground fetches the first execute argument through HttpHelper and GiftXmlParser.
 * Any failure yields null, and then nothing is delivered. Otherwise deliverGifts notifies the
 * callback, or, when there is none and url is the default image directory, stores the list in
 * GiftManager. It then queues every gift's image under url.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class GiftListLoader extends AsyncTask {

    private GiftXmlParser parser;
    private ImageLoader imageLoader;
    private GiftListCallback listener;
    private Context context;
	private String url;

    public GiftListLoader(String url, GiftListCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.url = url;
        this.parser = new GiftXmlParser(this.context);
        this.imageLoader = new ImageLoader();
    }

    protected ArrayList<GiftItem> fetchGifts(String... url) {
        ArrayList<GiftItem> gifts = null;

        // A non-200 response gives a null stream, for which parseGifts returns null. The stream is
        // closed whether or not it parses.
        try (InputStream in = HttpHelper.openStream(url[0], null, 1)) { // GET
            gifts = parser.parseGifts(in);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gifts;
    }

    protected void deliverGifts(ArrayList<GiftItem> gifts) {
        if (gifts != null) {
            if (listener != null) {
                listener.onGiftsLoaded(gifts);
            } else {
            	if(url.equals(GiftManager.defaultImageDir)){
            		GiftManager.setGifts(gifts);
            	}
            }

            int size = gifts.size();
            for (int i = 0; i < size; i++) {
                // loadImage answers from cache or disk or queues a download. queueLoad then queues
                // the gift even when it was found on disk, so downloadFile can check it. If
                // loadImage already queued it, the key match in LoadRequest.equals skips the copy
                // unless the worker has taken it.
                imageLoader.loadImage(url, gifts.get(i), null);
                imageLoader.queueLoad(url, gifts.get(i), null);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchGifts((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverGifts((ArrayList<GiftItem>) result);
    }
}
