/*
 * Selects one audio path from a list and keeps the choice in step with FrameCatalog. The
 * constructor restores the stored selection. A row tap updates both indices, redraws the list and
 * then asks whether to trim the file in TrinityRingdroidEditActivity or save its path directly.
 * The context must be an Activity, since getView and the dialog buttons cast it to one.
 */
package trinity.football.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.config.FrameCatalog;
import trinity.football.trinityringdroid.TrinityRingdroidEditActivity;

/**
 * Lists audio file paths. Each row shows the file name, its duration and a radio button, with only
 * the row at selectedIndex checked.
 * FrameCatalog.selectedIndex follows selectedIndex for the screen's Done.
 */
public class RingtoneAdapter extends ArrayAdapter<String> {

    /**
     * This starts at 0, so a row is checked before any tap. It is not checked against the length
     * of audioPaths.
     */
    int selectedIndex = 0;
    Context context;
    private String[] audioPaths;

    public RingtoneAdapter(Context context, String[] audioPaths) {
        super(context, R.layout.trinityitem_rington_detail, audioPaths);
        this.context = context;
        this.audioPaths = audioPaths;
        // A stored -1 becomes 0, and any other stored value is kept as it is, so a stored 2 keeps
        // the third row checked. Writing it back means FrameCatalog never holds -1 after
        // construction.
        if (FrameCatalog.selectedIndex == -1)
            selectedIndex = 0;
        else
            selectedIndex = FrameCatalog.selectedIndex;
        FrameCatalog.selectedIndex = selectedIndex;
    }

    /**
     * Same truncating HH:MM:SS layout as elsewhere. For example, 185000 ms gives 185 s, which is 3
     * min 5 s, shown as 00:03:05.
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;
        hours = hours % 24;

        String secondsD = String.format("%02d", seconds);
        String minutesD = String.format("%02d", minutes);
        String hoursD = String.format("%02d", hours);

        return hoursD + ":" + minutesD + ":" + secondsD;
    }

    /**
     * The dialog is not cancelable, so one button must be chosen. Cut opens the editor with the
     * path and finishes this activity. Save stores the path in FrameCatalog.chosenMusicPath, sets
     * musicChosen and finishes. Cancel only dismisses the dialog.
     */
    private void showCutDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Cut Audio File?");
        builder.setMessage("Do you want to cut Audio file?");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton("Cut",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context,
                                TrinityRingdroidEditActivity.class);
                        intent.putExtra("path", path);
                        // Cut leaves chosenMusicPath and musicChosen untouched and hands the path
                        // to the editor through the "path" extra.
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }

                });

        builder.setNeutralButton("Save",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FrameCatalog.chosenMusicPath = path;
                        FrameCatalog.musicChosen = true;
                        ((Activity) context).finish();
                    }
                });

        builder.show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A new row is inflated on every call, so checked state and listeners never carry over
        // from another position.
        convertView = inflater.inflate(R.layout.trinityitem_rington_detail,
                parent, false);
        TextView txtName = (TextView) convertView.findViewById(R.id.text_audio_name);
        TextView txtDuration = (TextView) convertView.findViewById(R.id.audio_size);

        MediaMetadataRetriever m = new MediaMetadataRetriever();

        // Metadata is read for every row on the calling thread. A file that can't be read or has
        // no duration shows 0.
        int duration = 0;
        // The finally releases the retriever on every path. The outer catch turns an unreadable
        // file, or a null duration that parseInt rejects, into a shown time of 00:00:00.
        try {
            try {
                m.setDataSource(audioPaths[position]);

                duration = Integer
                        .parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                m.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtDuration.setText(formatTime(duration));

        // The name is the part after the last "/". A path with no slash gives index -1 + 1 = 0, so
        // the whole string is shown.
        txtName.setText(audioPaths[position].substring(
                audioPaths[position].lastIndexOf("/") + 1));

        RadioButton radio = (RadioButton) convertView
                .findViewById(R.id.radiobutton);

        // Only the selected row is checked. Because every row is rebuilt, redrawing after a tap
        // unchecks the previous choice.
        if (position == selectedIndex) {
            radio.setChecked(true);
        } else {
            radio.setChecked(false);
        }

        LinearLayout ll_audio = (LinearLayout) convertView
                .findViewById(R.id.ll_audio);
        ll_audio.setTag(position);
        ll_audio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIndex = Integer.parseInt(v.getTag().toString());
                FrameCatalog.selectedIndex = selectedIndex;
                // The list is redrawn before the dialog opens, so the radio moves to the tapped
                // row even if Cancel is chosen, and FrameCatalog keeps the new index.
                notifyDataSetChanged();

                showCutDialog(audioPaths[selectedIndex]);
            }
        });
        return convertView;
    }
}
