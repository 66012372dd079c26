/*
 * Tests the final playback screen and the saved-videos list. The video helper renders a real clip
 * with the ffmpeg command-line tool into the app's output folder and passes it to
 * MediaFiles.register before an activity lists it. The helpers drain the main looper after clicks,
 * pop started intents one at a time, and unwrap share choosers to check the inner send intent and
 * its MIME type. Each list test builds a fresh activity after changing files, so the listing is
 * read again.
 */
package trinity.football.trinitylovevideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.host.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class FinalAndMyWorkTest {
    File vd;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        vd = new File(Environment.getExternalStorageDirectory(), "Football Video Maker");
    }

    /**
     * testsrc renders a test pattern of secs seconds at 64x64. Here -y overwrites the file,
     * -nostdin keeps ffmpeg off standard input, and -v error limits its output to errors.
     */
    File video(String name, int secs) throws Exception {
        vd.mkdirs();
        File f = new File(vd, name);
        AppState.run("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=d=" + secs + ":s=64x64", "-pix_fmt", "yuv420p", f.getPath());
        MediaFiles.register(f);
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Each call consumes the intent it returns, so successive calls walk the started activities in
     * order and return null when none are left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Sharing goes through a chooser whose EXTRA_INTENT is the real ACTION_SEND intent; that inner
     * intent is returned.
     */
    static Intent shared(Activity a, String type) {
        Intent c = next(a);
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals(type, s.getType());
        return s;
    }

    /**
     * Returns the resource id that the play/pause drawable was created from, so the play and pause
     * icons can be told apart.
     */
    int icon(TrinityFinalActivity a) {
        return shadowOf(a.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void finalScreenPlaysSavesSharesRatesAndCloses() throws Exception {
        File v = video("VID_1.mp4", 1);
        TrinityFinalActivity a = Robolectric.buildActivity(TrinityFinalActivity.class,
                new Intent().putExtra("tripath", v.getPath())).setup().get();
        ShadowVideoView sv = shadowOf(a.videoView);
        assertEquals(v.getPath(), sv.getVideoURIString());
        // The test fires the prepared listener itself with a fresh player and checks that the
        // activity sets that player to loop.
        MediaPlayer mp = new MediaPlayer();
        sv.getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isLooping());
        click(a.playPauseButton);
        assertTrue(a.videoView.isPlaying());
        assertEquals(R.drawable.trinitypause, icon(a));
        click(a.playPauseButton);
        assertFalse(a.videoView.isPlaying());
        assertEquals(R.drawable.trinityplay, icon(a));
        // play again goes on from where it was paused
        a.videoView.seekTo(700);
        click(a.playPauseButton);
        assertEquals(700, a.videoView.getCurrentPosition());
        click(a.findViewById(R.id.btn_save));
        assertEquals("Video Saved to : " + v.getPath(), ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.btn_share));
        assertEquals(Uri.fromFile(v), shared(a, "video/mp4").getParcelableExtra(Intent.EXTRA_STREAM));
        click(a.findViewById(R.id.btn_rate));
        Intent r = next(a);
        assertEquals(Intent.ACTION_VIEW, r.getAction());
        // Rate opens the market details page for this app's own package.
        assertEquals("market://details?id=" + a.getPackageName(), r.getDataString());
        click(a.findViewById(R.id.btn_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void myWorkListsPlaysSharesAndDeletes() throws Exception {
        TrinityMyWorkActivity a = Robolectric.buildActivity(TrinityMyWorkActivity.class).setup().get();
        // Built before any video exists, so the empty message shows.
        assertEquals(View.VISIBLE, a.emptyText.getVisibility());
        File v1 = video("VID_1.mp4", 2), v2 = video("VID_2.mp4", 1);
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown as "01:02:05".
        ShadowMediaMetadataRetriever.addMetadata(v2.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        a = Robolectric.buildActivity(TrinityMyWorkActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, a.emptyText.getVisibility());
        assertEquals(2, a.videoGrid.getChildCount());
        View row = a.videoGrid.getChildAt(0);
        assertEquals("VID_1.mp4", ((TextView) row.findViewById(R.id.txt_video_name)).getText().toString());
        // Rows are ordered VID_1 then VID_2, and the 2-second clip shows "00:00:02".
        assertEquals("00:00:02", ((TextView) row.findViewById(R.id.txt_video_duration)).getText().toString());
        assertEquals(106, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_video_thumb)).getDrawable()).getBitmap().getWidth());
        assertEquals("01:02:05", ((TextView) a.videoGrid.getChildAt(1).findViewById(R.id.txt_video_duration)).getText().toString());
        click(row.findViewById(R.id.ll_video_item));
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("video/mp4", i.getType());
        assertEquals(v1.getPath(), i.getDataString());
        click(row.findViewById(R.id.btn_share));
        // This share carries Uri.parse of the bare path, with no scheme.
        assertEquals(Uri.parse(v1.getPath()), shared(a, "video/mp4").getParcelableExtra(Intent.EXTRA_STREAM));
        // Delete asks for confirmation. Negative closes the dialog and keeps the file; Positive
        // deletes it; both close the dialog.
        for (int b : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            click(a.videoGrid.getChildAt(0).findViewById(R.id.btn_delete));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            click(d.getButton(b));
            assertFalse(d.isShowing());
        }
        assertFalse(v1.exists());
        assertTrue(v2.exists());
        assertEquals(1, a.videoGrid.getChildCount());
        assertEquals("VID_2.mp4", ((TextView) a.videoGrid.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
        // a partly written video has no duration: its row shows 0
        new File(vd, "VID_3.mp4").createNewFile();
        a = Robolectric.buildActivity(TrinityMyWorkActivity.class).setup().get();
        idle();
        assertEquals("00:00:00", ((TextView) a.videoGrid.getChildAt(1).findViewById(R.id.txt_video_duration)).getText().toString());
    }
}
