/*
 * Feeds a GridView with one cell per GiftItem, showing its title, an icon and a "new" badge.
 * getView tags each icon view with the gift's image key and asks the adapter's own ImageLoader for
 * the bitmap. On a miss the cell shows the default icon, and the loader later calls imageListener
 * on its handler, which finds the view by that key and swaps in the image. Only updateGifts makes
 * the grid redraw after the list is replaced.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import equalizer.bassbooster.speakervolume.R;

public class GiftGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<GiftItem> gifts;
    private ImageLoader imageLoader;
    private ImageLoader.ImageLoadListener imageListener;

    public GiftGridAdapter(final Context context, ArrayList<GiftItem> gifts, final GridView gridView) {
        setGifts(gifts);
        inflater = LayoutInflater.from(context);

        // Recycled cells are re-tagged in getView, so a late bitmap reaches only the view now
        // showing that key; if that cell has scrolled away, findViewWithTag returns null and the
        // bitmap is dropped.
        imageListener = new ImageLoader.ImageLoadListener() {
			
			@Override
			public void onImageLoaded(String key, Bitmap bitmap) {
				ImageView item = (ImageView) gridView.findViewWithTag(key);
				if (item != null) {
					item.setImageBitmap(bitmap);
				}
			}
		};
        imageLoader = new ImageLoader();
    }

    public void setGifts(ArrayList<GiftItem> gifts) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (gifts != null) {
            this.gifts = gifts;
        } else {
            this.gifts = new ArrayList<GiftItem>();
        }
    }

    public void updateGifts(ArrayList<GiftItem> gifts) {
        setGifts(gifts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return gifts.size(); }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Each new cell keeps its three child views in a ViewHolder stored as the cell's tag,
            // so recycled cells skip the lookups.
            convertView = inflater.inflate(R.layout.grid_view_gift_item, null);
            holder = new ViewHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
            holder.newIconView = (ImageView) convertView.findViewById(R.id.new_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_gift_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        
        GiftItem gift = gifts.get(position);
        holder.titleView.setText(gift.getTitle());
        holder.iconView.setTag(gift.getImageKey());
        Bitmap bitmap = imageLoader.loadImage(GiftManager.imageDir, gift, imageListener);
        // The default icon is set explicitly so a recycled cell does not keep the previous gift's
        // image while the download is pending.
        if (bitmap == null) {
            holder.iconView.setImageResource(R.drawable.gift_default_icon);
        } else {
            holder.iconView.setImageBitmap(bitmap);
        }

        // Both branches set visibility because a recycled cell keeps the badge state of the gift
        // it showed last.
        if (GiftManager.isNew(gift.getPackageName())) {
            holder.newIconView.setVisibility(View.VISIBLE);
        } else {
            holder.newIconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView iconView;
        private ImageView newIconView;

        private TextView titleView;

        private ViewHolder() {}
    }
}
