/*
 * Drives the photo-to-video editor through its preview, timed playback, time-per-photo choices,
 * frame and overlay panels, and export. Each test resets AppState, and open then builds the editor
 * from generated solid-colour photos and keeps both the controller and the activity. The click,
 * pick and tick helpers drain or advance the main looper after acting, so posted and delayed work
 * has run before anything is asserted. Export is awaited in done by polling in real time. Colours
 * are compared with near, which allows a small difference in each channel.
 */
package trinity.football.trinitylovevideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import java.io.*;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.football.config.FrameCatalog;

// instrumented: the editor's System.currentTimeMillis follows the looper clock
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "trinity.football.trinitylovevideomaker")
public class EditorTest {
    /**
     * Photo i is filled with C[i], so pixels from the preview and from the output can be matched
     * back to a photo; three entries limit open to three photos.
     */
    static final int[] C = {Color.RED, Color.GREEN, Color.BLUE};
    ActivityController<TrinityPhotoToVideoActivity> ctl;
    TrinityPhotoToVideoActivity a;
    File ext, vd;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        ext = Environment.getExternalStorageDirectory();
        // Export writes VID_n.mp4 and images/IMG_nnn.jpg under this folder, as the export test
        // asserts.
        vd = new File(ext, "Football Video Maker");
    }

    void open(int n) throws Exception {
        open(n, 1);
    }

    /**
     * The photo count n must be at most 3 or C[i] overflows. With n=2 and picks=2 the catalog
     * holds three items coloured C[0], C[0], C[1], as photoPickedTwiceIsLoadedTwice asserts.
     */
    void open(int n, int picks) throws Exception {
        File[] f = new File[n];
        for (int i = 0; i < n; i++)
            f[i] = AppState.photo("DCIM/p" + i + ".jpg", 64, 48, C[i], 95);
        ctl = AppState.editor(picks, f);
        a = ctl.get();
    }

    /**
     * Runs every task that is due now without moving the looper clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward by ms and runs each delayed task that falls due in that
     * window.
     */
    static void tick(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void pick(int list, int i) {
        ((ViewGroup) a.findViewById(list)).getChildAt(i).performClick();
        idle();
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Samples pixel (160,160), which lies inside the photo area of the preview.
     */
    int shown() {
        return bmp(a.previewImage).getPixel(160, 160);
    }

    static Bitmap bmp(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Checks blue, green, red and alpha in turn (s = 0, 8, 16, 24), each within 20. For example,
     * want 0xFFFF0000 and got 0xFFF00A05 pass, because the largest difference is 15 in red.
     */
    static void near(int want, int got) {
        for (int s = 0; s < 32; s += 8)
            assertEquals(Integer.toHexString(got), want >> s & 255, got >> s & 255, 20);
    }

    /**
     * The resource is scaled to 320x320 so that its pixel coordinates line up with the preview and
     * output images sampled at the same points.
     */
    static Bitmap res(int id) {
        Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
        return Bitmap.createScaledBitmap(b, 320, 320, true);
    }

    /**
     * Polls for up to 90 s of wall-clock time, sleeping 100 ms and draining the looper on each
     * pass. It returns null if no activity was started by then, and the callers' getComponent or
     * getStringExtra would then throw.
     */
    Intent done() throws Exception {
        click(R.id.btn_done);
        long end = System.currentTimeMillis() + 90000;
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        return i;
    }

    @Test
    public void showsFirstPhotoLoadsAllInstallsFfmpegAndPlays() throws Exception {
        // Taken before open, so the ffmpeg file's modification time proves it was written during
        // this test, with 2000 ms of slack.
        long start = System.currentTimeMillis();
        open(3);
        near(C[0], shown());
        // Row 20 is black: a 64x48 photo fitted to the 320-wide preview is 240 high, leaving bands
        // above and below it.
        near(Color.BLACK, bmp(a.previewImage).getPixel(160, 20));
        assertEquals(3, FrameCatalog.videoItems.size());
        for (int i = 0; i < 3; i++)
            near(C[i], FrameCatalog.videoItems.get(i).bitmap.getPixel(160, 160));
        File ff = new File("/data/data/" + a.getPackageName() + "/ffmpeg");
        assertTrue(ff.canExecute() && ff.lastModified() >= start - 2000);
        // With the default time per photo, the switch from C[0] happens between 2000 and 2500 ms,
        // and the switch to C[2] by 4700 ms.
        click(R.id.btn_play_pause);
        tick(2000);
        near(C[0], shown());
        tick(500);
        near(C[1], shown());
        tick(2200);
        near(C[2], shown());
        // The second click pauses playback, so 9000 ms more leaves the last photo on screen.
        click(R.id.btn_play_pause);
        tick(9000);
        near(C[2], shown());
    }

    @Test
    public void photoPickedTwiceIsLoadedTwice() throws Exception {
        open(2, 2);
        assertEquals(3, FrameCatalog.videoItems.size());
        for (int i = 0; i < 3; i++)
            near(C[i / 2], FrameCatalog.videoItems.get(i).bitmap.getPixel(160, 160));
    }

    @Test
    public void timeButtonsAndManualDialog() throws Exception {
        open(2);
        // txt_1 to txt_4 set timePerPhoto to 1 to 4 and close the time panel each time.
        int[] ids = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4};
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_time_slote);
            assertEquals(View.VISIBLE, vis(R.id.include_time));
            click(ids[i]);
            assertEquals(i + 1, a.timePerPhoto);
            assertEquals(View.GONE, vis(R.id.include_time));
        }
        click(R.id.btn_time_slote);
        click(R.id.txt_manual);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText e = d.findViewById(R.id.edt_txt_new_playlist);
        // Non-numeric input is rejected: the dialog stays open, the time stays 4 and the
        // extra-time row stays gone.
        e.setText("x");
        d.findViewById(R.id.txt_new_playlist_create).performClick();
        assertTrue(d.isShowing());
        assertEquals(4, a.timePerPhoto);
        assertEquals(View.GONE, vis(R.id.ll_extra_time));
        // A number is accepted: the dialog closes, the time becomes 7 and the extra-time row
        // appears showing "7".
        e.setText("7");
        d.findViewById(R.id.txt_new_playlist_create).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(7, a.timePerPhoto);
        assertEquals(View.VISIBLE, vis(R.id.ll_extra_time));
        assertEquals("7", a.extraTimeText.getText().toString());
        // After switching to 1 s, txt_extra brings back the manual value 7.
        click(R.id.txt_1);
        click(R.id.txt_extra);
        assertEquals(7, a.timePerPhoto);
    }

    @Test
    public void framesAndEffectsPanels() throws Exception {
        open(2);
        // Each row holds the toggle button, the scroll panel, the item list and the drawable
        // expected at index 3. Index 0 in either list clears its layer, so getDrawable returns
        // null.
        int[][] p = {{R.id.btn_frames, R.id.scroll_frames, R.id.ll_frames, FrameCatalog.frameIds[3]},
                {R.id.btn_effects, R.id.scroll_filters, R.id.ll_filters, FrameCatalog.overlayIds[3]}};
        ImageView[] shown = {a.frameImage, a.filterImage};
        for (int k = 0; k < 2; k++) {
            click(p[k][0]);
            assertEquals(View.VISIBLE, vis(p[k][1]));
            pick(p[k][2], 3);
            assertEquals(res(p[k][3]).getPixel(5, 5), bmp(shown[k]).getPixel(5, 5));
            pick(p[k][2], 0);
            assertNull(shown[k].getDrawable());
            click(p[k][0]);
            assertEquals(View.GONE, vis(p[k][1]));
        }
    }

    @Test
    public void doneDrawsLayersRunsFfmpegAndOpensFinal() throws Exception {
        open(2);
        // VID_1 deleted, VID_2 left: the new video is VID_3
        new File(vd, "VID_2.mp4").createNewFile();
        new File(vd, "images").mkdirs();
        // Only two photos are written (IMG_000 and IMG_001), so a leftover IMG_002 must be removed
        // by the export.
        new File(vd, "images/IMG_002.jpg").createNewFile();
        click(R.id.btn_frames);
        pick(R.id.ll_frames, 1);
        click(R.id.btn_effects);
        pick(R.id.ll_filters, 1);
        click(R.id.btn_stickers);
        pick(R.id.ll_scroll_sticker_category, 0);
        click(R.id.btn_time_slote);
        // 3 s per photo times two photos gives the 6 s duration checked below.
        click(R.id.txt_3);
        Intent i = done();
        String out = vd + "/VID_3.mp4";
        assertEquals(TrinityFinalActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(out, i.getStringExtra("tripath"));
        assertEquals(6, Double.parseDouble(AppState.probe(out, "format=duration")), 0.2);
        assertFalse(new File(vd, "images/IMG_002.jpg").exists());
        assertTrue(new File(vd, "images/IMG_001.jpg").exists());
        Bitmap img = BitmapFactory.decodeFile(vd + "/images/IMG_000.jpg");
        // The frame at index 1 covers the corner, sticker 0 covers the centre, and overlay 1 is
        // blended over the red first photo at (40,160).
        near(res(FrameCatalog.frameIds[1]).getPixel(5, 5), img.getPixel(5, 5));
        near(res(FrameCatalog.stickerIds[0]).getPixel(160, 160), img.getPixel(160, 160));
        int o = res(FrameCatalog.overlayIds[1]).getPixel(40, 160), al = o >>> 24;
        // The expected value is overlay over red, alpha-blended. For example, o with alpha 128 and
        // RGB (200,100,0) gives red (255*127 + 200*128)/255 = 227, green 100*128/255 = 50 and blue
        // 0.
        near(Color.rgb((255 * (255 - al) + Color.red(o) * al) / 255, Color.green(o) * al / 255,
                Color.blue(o) * al / 255), img.getPixel(40, 160));
    }

    @Test
    public void exportWithMusicCarriesItUpToTheSlideshowEnd() throws Exception {
        open(3);
        // The 10 s song is longer than the 6 s slideshow; the duration check below shows the audio
        // is cut at the end of the video.
        File song = AppState.song(new File(ext, "song.mp3"), 10);
        FrameCatalog.chosenMusicPath = song.getPath();
        FrameCatalog.musicChosen = true;
        // Cycles the activity so that its resume sees the music fields set just above.
        ctl.pause().resume();
        click(R.id.btn_play_pause);
        assertTrue(PlayerHolder.getInstance().mediaPlayer.isPlaying());
        String out = done().getStringExtra("tripath");
        // Starting the export stops the music player.
        assertFalse(PlayerHolder.getInstance().mediaPlayer.isPlaying());
        assertEquals("video\naudio", AppState.probe(out, "stream=codec_type"));
        assertEquals(6, Double.parseDouble(AppState.probe(out, "format=duration")), 0.3);
    }
}
