/*
 * Covers the music chooser, the audio cutter and how the chosen track reaches the editor's player.
 * Tracks are generated with AppState.song into the external Music folder. Chooser rows are read
 * through row, line and checked. Tapping a row opens an AlertDialog whose positive, neutral and
 * negative buttons read Cut, Save and Cancel. The choice crosses activities through
 * FrameCatalog.chosenMusicPath and musicChosen and through the player held in PlayerHolder. The
 * tests set these directly and check them afterwards.
 */
package trinity.football.trinitylovevideomaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.football.config.AppUtils;
import trinity.football.config.FrameCatalog;
import trinity.football.trinityringdroid.TrinityRingdroidEditActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    File dir;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
    }

    /**
     * Made absolute, so the returned path matches the paths compared with the intent extra and
     * with the player's data source.
     */
    File track(String name, int s) throws Exception {
        return AppState.song(new File(dir, name).getAbsoluteFile(), s);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create, start and resume; draining afterwards lets the list fill before rows are
     * read.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /**
     * The index counts rows currently laid out in the ListView.
     */
    static View row(Activity a, int i) {
        return ((ListView) a.findViewById(R.id.list_audio)).getChildAt(i);
    }

    /**
     * Joins name and duration, for example "a.mp3 00:01:05".
     */
    static String line(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.text_audio_name)).getText() + " "
                + ((TextView) row(a, i).findViewById(R.id.audio_size)).getText();
    }

    static boolean checked(Activity a, int i) {
        return ((RadioButton) row(a, i).findViewById(R.id.radiobutton)).isChecked();
    }

    /**
     * Returns the most recent alert dialog, which is the one this tap opened when it opened one.
     */
    static AlertDialog tap(Activity a, int i) {
        row(a, i).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Start and end are given in seconds as text. "2","1" is rejected, while "0.5","2" yields a
     * 1.5 s cut.
     */
    static void cut(Activity c, String s, String e) {
        ((TextView) c.findViewById(R.id.edt_start)).setText(s);
        ((TextView) c.findViewById(R.id.edt_end)).setText(e);
        c.findViewById(R.id.btn_cut_save).performClick();
        idle();
    }

    ActivityController<TrinityPhotoToVideoActivity> editor() throws Exception {
        return AppState.editor(1, AppState.photo("DCIM/p.jpg", 64, 64, 0, 90));
    }

    /**
     * Installs a fresh, started player in PlayerHolder, so a test can check that leaving the
     * chooser releases it.
     */
    MediaPlayer playing(File f) throws Exception {
        MediaPlayer p = PlayerHolder.getInstance().mediaPlayer = new MediaPlayer();
        p.setDataSource(f.getPath());
        p.prepare();
        p.start();
        return p;
    }

    @Test
    public void listSortedByTitleWithDurationsFirstChecked() throws Exception {
        track("B.mp3", 1);
        // 65 s displays as 00:01:05. "a.mp3" sorts before "B.mp3", so the order ignores case.
        track("a.mp3", 65);
        // a file with no duration the retriever can read shows 0
        new File(dir, "c.mp3").createNewFile();
        Activity m = open(TrinityChooseMusicActivity.class, null);
        assertEquals(3, ((ListView) m.findViewById(R.id.list_audio)).getChildCount());
        assertEquals("a.mp3 00:01:05", line(m, 0));
        assertEquals("B.mp3 00:00:01", line(m, 1));
        assertEquals("c.mp3 00:00:00", line(m, 2));
        // The first row starts checked.
        assertTrue(checked(m, 0) && !checked(m, 1));
    }

    @Test
    public void tapAsksCutSaveCancelAndSaveIsPlayedInTheEditor() throws Exception {
        track("a.mp3", 1);
        File b = track("b.mp3", 2);
        ActivityController<TrinityPhotoToVideoActivity> ed = editor();
        ed.get().findViewById(R.id.btn_music).performClick();
        Intent i = shadowOf(ed.get()).getNextStartedActivity();
        ed.pause();
        Activity m = open(TrinityChooseMusicActivity.class, i);
        AlertDialog d = tap(m, 1);
        // Tapping row 1 moves the check from row 0 to row 1.
        assertTrue(checked(m, 1) && !checked(m, 0));
        assertEquals("Cut Save Cancel", d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
                + d.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + " " + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Cancel only closes the dialog; the chooser stays open.
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing() || m.isFinishing());
        // Save finishes the chooser, and the resumed editor then plays b.mp3.
        press(tap(m, 1), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(m.isFinishing());
        ed.resume();
        ed.get().findViewById(R.id.btn_play_pause).performClick();
        idle();
        MediaPlayer p = PlayerHolder.getInstance().mediaPlayer;
        assertTrue(p.isPlaying());
        assertEquals(DataSource.toDataSource(b.getPath()), shadowOf(p).getDataSource());
    }

    @Test
    public void cutOpensCutterWhoseCutBecomesTheMusic() throws Exception {
        File a = track("a.mp3", 3);
        editor();
        Activity m = open(TrinityChooseMusicActivity.class, null);
        // Cut finishes the chooser and starts the cutter with the track in the "path" extra.
        press(tap(m, 0), AlertDialog.BUTTON_POSITIVE);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertTrue(m.isFinishing());
        assertEquals(a.getPath(), i.getStringExtra("path"));
        Activity c = open(TrinityRingdroidEditActivity.class, i);
        // A start after the end is refused with a toast; the cutter stays open and no music is
        // chosen.
        cut(c, "2", "1");
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(c.isFinishing() || FrameCatalog.musicChosen);
        // A valid range finishes the cutter, names the output CUT_<digits>.mp3 in the video
        // directory, and makes it the chosen music.
        cut(c, "0.5", "2");
        assertTrue(c.isFinishing() && FrameCatalog.musicChosen);
        File out = new File(FrameCatalog.chosenMusicPath);
        assertEquals(AppUtils.getVideoDirectory(c), out.getParent());
        assertTrue(out.getName().matches("CUT_\\d+\\.mp3"));
        assertEquals(1.5, Double.parseDouble(AppState.probe(out.getPath(), "format=duration")), 0.1);
    }

    @Test
    public void donePlaysCheckedTrackInEditorAndBackCloses_bothStopMusic() throws Exception {
        track("a.mp3", 1);
        File b = track("b.mp3", 1);
        ActivityController<TrinityPhotoToVideoActivity> ed = editor();
        MediaPlayer p = playing(b);
        ed.get().findViewById(R.id.btn_music).performClick();
        Intent i = shadowOf(ed.get()).getNextStartedActivity();
        ed.pause();
        Activity m = open(TrinityChooseMusicActivity.class, i);
        press(tap(m, 1), AlertDialog.BUTTON_NEGATIVE);
        // The chooser is left three ways: k=0 by Done, k=1 by its back button, k=2 by the system
        // back. Each way must finish it, clear PlayerHolder's player and release it to END.
        for (int k = 0; k < 3; k++) {
            if (k == 0) m.findViewById(R.id.btn_audio_done).performClick();
            else {
                // Each later pass needs a new playing player, because the previous one was
                // released.
                p = playing(b);
                m = open(TrinityChooseMusicActivity.class, null);
                // the last choice stays checked
                assertTrue(checked(m, 1) && !checked(m, 0));
                if (k == 1) m.findViewById(R.id.btn_audio_back).performClick();
                else m.onBackPressed();
            }
            assertTrue(m.isFinishing());
            assertNull(PlayerHolder.getInstance().mediaPlayer);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
            if (k == 0) {
                // Done without Save: the editor plays the checked track
                shadowOf(ed.get()).receiveResult(i, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
                ed.resume();
                ed.get().findViewById(R.id.btn_play_pause).performClick();
                idle();
                assertEquals(DataSource.toDataSource(b.getPath()), shadowOf(PlayerHolder.getInstance().mediaPlayer).getDataSource());
            }
        }
    }

    @Test
    public void cutterBackKeepsTheMusic() throws Exception {
        File a = track("a.mp3", 2);
        Activity c = open(TrinityRingdroidEditActivity.class, new Intent().putExtra("path", a.getPath()));
        // Leaving the cutter by back sets no music path.
        c.findViewById(R.id.btn_cut_back).performClick();
        assertTrue(c.isFinishing());
        assertNull(FrameCatalog.chosenMusicPath);
    }
}
