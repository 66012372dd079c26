/*
 * Feeds a grid of file paths, one cell per path. Each cell loads its thumbnail asynchronously
 * through ImageLoadTask on BackgroundTask.defaultExecutor at half the screen width. It shows a
 * badge with the count that FrameCatalog.galleryItems holds for that path. Row views are reused
 * through a ViewHolder stored as the view's tag.
 */
package trinity.football.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.config.FrameCatalog;
import trinity.football.trinitygallery.BackgroundTask;
import trinity.football.trinitygallery.ImageLoadTask;

public class ImageGridAdapter extends ArrayAdapter {

    private Context context;
    /**
     * This is set only when a new row view is inflated. The first getView call always inflates, so
     * later recycled rows use the width read then.
     */
    private int screenWidth;
    private ArrayList<String> items; // array which stores file paths
    LayoutInflater inflater;

    int selectionMode = 1;

    public ImageGridAdapter(Context context, int textViewResourceId,
                            ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Scans FrameCatalog.galleryItems in order and returns the count of the first entry whose path
     * matches. It returns 0 when no entry matches, so every bound row costs a pass over the whole
     * gallery list.
     */
    private int getSelectionCount(String path) {
        for (int i = 0; i < FrameCatalog.galleryItems.size(); i++) {
            if (FrameCatalog.galleryItems.get(i).path.equals(path)) {
                return FrameCatalog.galleryItems.get(i).count;
            }
        }
        return 0;
    }

    public String getPath(int pos) {
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getPath(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is simply the position, so ids shift when items move.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a fresh view gets a holder. A recycled view gets its holder back from the tag set
        // below.
        if (convertView == null) {
            // init view holder
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            convertView = inflater.inflate(
                    R.layout.trinityadapter_images_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            viewHolder.selectedNumber = (TextView) convertView
                    .findViewById(R.id.txt_selected_item_num);

            convertView.setTag(viewHolder);
        } else {
            // recycle view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // set actual view
        new ImageLoadTask(context, viewHolder.thumbnail, screenWidth / 2)
                .executeOnExecutor(BackgroundTask.defaultExecutor,
                        new String[]{items.get(pos)});

        // A count of 0 hides the badge with GONE, and any other count, such as 2, shows "2". Both
        // branches set visibility, so a recycled row never keeps the badge state of its previous
        // path.
        int selectedNum = getSelectionCount(items.get(pos));
        if (selectedNum == 0) {
            viewHolder.selectedNumber.setVisibility(View.GONE);
        } else {
            viewHolder.selectedNumber.setVisibility(View.VISIBLE);
            viewHolder.selectedNumber.setText(selectedNum + "");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView thumbnail;
        TextView selectedNumber;
    }
}
