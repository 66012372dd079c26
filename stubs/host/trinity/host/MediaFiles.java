/*
 * Stand-in for the device's media framework, which Robolectric only shadows: MediaMetadataRetriever
 * answers null durations and frames and MediaPlayer.setDataSource throws for files nobody
 * registered. register(file) reads a real video or audio file's duration (and a video's size and
 * middle frame, which ThumbnailUtils.createVideoThumbnail asks for) with Debian's ffprobe/ffmpeg
 * and registers them with the shadows under the file's absolute path, the String the app passes
 * to setDataSource. Robolectric forgets them after each test: register in the test.
 */
package trinity.host;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MediaFiles {
    static final String AUDIO = "mp3|m4a|aac|wav|ogg";

    public static void register(File file) throws IOException {
        String path = file.getAbsolutePath();
        long ms = Math.round(1000 * Double.parseDouble(new String(run("ffprobe", "-v", "error",
                "-show_entries", "format=duration", "-of", "csv=p=0", path)).trim()));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        String size = new String(run("ffprobe", "-v", "error", "-select_streams", "V:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", path)).trim();
        if (size.isEmpty()) {
            return;
        }
        String[] wh = size.split(",");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, wh[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, wh[1]);
        byte[] png = run("ffmpeg", "-nostdin", "-v", "error", "-ss", String.valueOf(ms / 2000.0), "-i", path,
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        ShadowMediaMetadataRetriever.addFrame(path, ms * 1000 / 2, BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    private static byte[] run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }
}
