/*
 * Lists saved videos by file name, with each name resolved against AppUtils.getVideoDirectory.
 * Every row is inflated anew and shows the name, a square thumbnail cut from the video, and its
 * duration read with MediaMetadataRetriever. Tapping the row opens the file for viewing, share
 * sends it through a chooser, and delete asks for confirmation before removing both the file and
 * its list entry. The full path is rebuilt as directory plus "/" plus name in both getView and
 * confirmDelete.
 */
package trinity.football.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.config.AppUtils;

public class MyWorkVideoAdapter extends BaseAdapter {
    Context context;
    Activity activity;

    /**
     * These are names relative to the video directory, not full paths. confirmDelete removes from
     * this list, so it must be modifiable.
     */
    List<String> videoPaths;

    public MyWorkVideoAdapter(Context context, Activity activity,
                              List<String> videoPaths) {
        this.context = context;
        this.activity = activity;
        this.videoPaths = videoPaths;
    }

    /**
     * The position comes from the delete button's tag set when the row was bound. If File.delete
     * returns false, the list is left unchanged and only the dialog closes.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Delete entry");
        alertDialog.setMessage("Are you sure you want to delete?");
        alertDialog.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(AppUtils.getVideoDirectory(context)
                                + "/" + videoPaths.get(position));
                        boolean deleted = file.delete();
                        if (deleted) {
                            Toast.makeText(context,
                                    "File deleted Sucessfully.",
                                    Toast.LENGTH_SHORT).show();
                            // The entry is removed only after the file is gone. Removal shifts
                            // later entries down by one, and notifyDataSetChanged rebinds the rows
                            // so the delete tags match the new positions.
                            videoPaths.remove(position);
                            notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });

        alertDialog.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * The path is the file path string built in getView, parsed directly into the stream Uri. The
     * extra text adds a store link built from this app's package name.
     */
    private void shareVideo(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_SUBJECT, "Video");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        share.putExtra(
                Intent.EXTRA_TEXT,
                "Created by : "
                        + "http://market.example/store/apps/details?id="
                        + context.getPackageName());
        context.startActivity(Intent.createChooser(share, "send"));
    }

    /**
     * Converts milliseconds to HH:MM:SS, dropping leftover milliseconds and wrapping hours modulo
     * 24. For example, 3725000 ms becomes 3725 s and shows 01:02:05, while 90000000 ms (25 h)
     * shows 01:00:00.
     */
    private String formatDuration(int dur) {
        dur = dur / 1000;
        int secs = dur % 60;
        int minutes = (dur / 60) % 60;
        int hours = (dur / (60 * 60)) % 24;
        return String.format("%02d", hours) + ":"
                + String.format("%02d", minutes) + ":"
                + String.format("%02d", secs);
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return videoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so the ViewHolder only
        // groups this row's views and is never reused.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.trinityadapter_mywork_video, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.thumbnail = (ImageView) convertView
                .findViewById(R.id.img_video_thumb);
        viewHolder.nameText = (TextView) convertView
                .findViewById(R.id.txt_video_name);
        viewHolder.durationText = (TextView) convertView
                .findViewById(R.id.txt_video_duration);
        viewHolder.shareButton = (ImageView) convertView
                .findViewById(R.id.btn_share);
        viewHolder.deleteButton = (ImageView) convertView
                .findViewById(R.id.btn_delete);
        viewHolder.itemLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_video_item);

        viewHolder.nameText.setText(videoPaths.get(position));

        String path = AppUtils.getVideoDirectory(context) + "/"
                + videoPaths.get(position);

        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        // The thumbnail is cropped to a square one third of the screen wide. If no frame can be
        // taken from the file, the result is null and the loading drawable is shown instead.
        thumb = ThumbnailUtils.extractThumbnail(thumb, AppUtils.getScreenWidth(context) / 3,
                AppUtils.getScreenWidth(context) / 3);

        if (thumb != null) {
            viewHolder.thumbnail.setImageBitmap(thumb);
        } else {
            viewHolder.thumbnail
                    .setImageResource(R.drawable.trinityimg_loading);
        }

        MediaMetadataRetriever m = new MediaMetadataRetriever();
        // Duration is read on the calling thread for every row. A file that can't be read or has
        // no duration key shows 0.
        int duration = 0;
        try {
            // The inner finally releases the retriever whether or not reading succeeds. The outer
            // catch then covers a failing setDataSource, a missing duration (parseInt on null
            // throws) and release errors, leaving duration at 0.
            try {
                m.setDataSource(path);
                duration = Integer
                        .parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                m.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String formattedTime = formatDuration(duration);
        viewHolder.durationText.setText(formattedTime);

        // Tags carry each button's target: the full path for open and share, and the position for
        // delete. Each listener reads its target from the clicked view.
        viewHolder.shareButton.setTag(path);
        viewHolder.deleteButton.setTag(position);
        viewHolder.itemLayout.setTag(path);

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String path = v.getTag().toString();
                // setDataAndType replaces the data with the same Uri and adds the video/mp4 type
                // used to pick a player.
                Intent vdoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                vdoIntent.setDataAndType(Uri.parse(path), "video/mp4");
                context.startActivity(vdoIntent);
            }
        });

        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String path = v.getTag().toString();
                shareVideo(path);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the Integer position, which is turned back into an int through its
                // string form.
                int pos = Integer.parseInt(v.getTag().toString());
                confirmDelete(pos);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView thumbnail, shareButton, deleteButton;
        TextView nameText, durationText;
        LinearLayout itemLayout;
    }
}
