package trinity.football.trinityringdroid;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.config.AppUtils;
import trinity.football.config.FrameCatalog;

/**
 * Cuts the track in the "path" extra between a start and an end given in seconds. Save writes the
 * part with the ffmpeg the editor installed into the app's folder, makes it the chosen music
 * (FrameCatalog.chosenMusicPath and musicChosen, as the music screen's Save does) and finishes.
 */
public class TrinityRingdroidEditActivity extends Activity implements OnClickListener {

    private String path;
    private int durationMs;
    EditText startText, endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trinityactivity_ringdroid_edit);
        path = getIntent().getStringExtra("path");
        startText = (EditText) findViewById(R.id.edt_start);
        endText = (EditText) findViewById(R.id.edt_end);
        findViewById(R.id.btn_cut_save).setOnClickListener(this);
        findViewById(R.id.btn_cut_back).setOnClickListener(this);

        // Same source of the duration as the music list; a track that can't be read keeps 0, so
        // every cut of it is refused.
        try {
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            try {
                m.setDataSource(path);
                durationMs = Integer.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                m.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txt_cut_info)).setText(
                new File(String.valueOf(path)).getName() + " (" + durationMs / 1000.0 + " s)");
        startText.setText("0");
        endText.setText(String.valueOf(durationMs / 1000.0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cut_back) {
            finish();
            return;
        }
        double start, end;
        try {
            start = Double.parseDouble(startText.getText().toString().trim());
            end = Double.parseDouble(endText.getText().toString().trim());
        } catch (NumberFormatException e) {
            start = end = Double.NaN;
        }
        // Written so that NaN fails too.
        if (!(start >= 0 && start < end && end <= durationMs / 1000.0)) {
            Toast.makeText(this, "Start and end must be seconds with 0 <= start < end <= "
                    + durationMs / 1000.0, Toast.LENGTH_SHORT).show();
            return;
        }
        String output = cut(start, end);
        if (output == null) {
            Toast.makeText(this, "Could not cut the audio file", Toast.LENGTH_SHORT).show();
            return;
        }
        FrameCatalog.chosenMusicPath = output;
        FrameCatalog.musicChosen = true;
        finish();
    }

    /**
     * Runs ffmpeg -ss start -i path -t length -vn out, re-encoding so the part has the asked
     * length. The output keeps the input's extension (never .mp4, which the video list shows).
     * Returns the output path, or null if ffmpeg failed or wrote nothing.
     */
    private String cut(double start, double end) {
        String ext = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : ".m4a";
        if (ext.equalsIgnoreCase(".mp4"))
            ext = ".m4a";
        File dir = new File(AppUtils.getVideoDirectory(this));
        dir.mkdirs();
        File output = new File(dir, "CUT_" + System.currentTimeMillis() + ext);
        int exitCode = -1;
        String[] command = new String[]{
                "/data/data/" + getPackageName() + "/" + "ffmpeg", "-y",
                "-ss", String.format(Locale.US, "%.3f", start), "-i", path,
                "-t", String.format(Locale.US, "%.3f", end - start), "-vn", output.getPath()};
        try {
            // stderr is merged into stdout and drained, as in the editor's export.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (br.readLine() != null) {
            }
            exitCode = process.waitFor();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exitCode == 0 && output.length() > 0 ? output.getPath() : null;
    }
}
