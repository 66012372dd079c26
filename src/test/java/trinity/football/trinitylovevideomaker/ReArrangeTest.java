/*
 * Tests the reorder screen opened from the editor's add-photos button. setUp makes red, green and
 * blue photos, opens the editor, captures its intent and stops it, then builds the reorder
 * activity and takes the grid as the second child of ll_main. Drags start with lift, which calls
 * the grid's long-click listener, and continue with synthetic touch events. check requires the
 * grid cells and FrameCatalog.videoItems to list the same colour order.
 */
package trinity.football.trinitylovevideomaker;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;
import android.widget.ImageView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import java.io.*;
import java.time.Duration;
import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.football.config.*;
import trinity.football.grid.DynGridView;

@RunWith(RobolectricTestRunner.class)
public class ReArrangeTest {
    ActivityController<TrinityPhotoToVideoActivity> ec;
    TrinityPhotoToVideoActivity ed;
    TrinityReArrangePositionActivity r;
    DynGridView g;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        int[] c = {Color.RED, Color.GREEN, Color.BLUE};
        File[] f = new File[3];
        for (int k = 0; k < 3; k++)
            f[k] = AppState.photo("Pics/" + c[k] + ".jpg", 40, 30, c[k], 90);
        ec = AppState.editor(1, f);
        ed = ec.get();
        ed.findViewById(R.id.btn_add_photos).performClick();
        Intent i = shadowOf(ed).getNextStartedActivity();
        ec.pause().stop();
        r = Robolectric.buildActivity(TrinityReArrangePositionActivity.class, i).setup().get();
        idle();
        g = (DynGridView) ((ViewGroup) r.findViewById(R.id.ll_main)).getChildAt(1);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Reads the centre pixel: red above 128 gives R, otherwise green above 128 gives G, otherwise
     * B.
     */
    static char rgb(Bitmap b) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(p) > 128 ? 'R' : Color.green(p) > 128 ? 'G' : 'B';
    }

    static char rgb(ImageView v) { return rgb(((BitmapDrawable) v.getDrawable()).getBitmap()); }

    void check(String s) {
        String a = "", b = "";
        for (int i = 0; i < g.getChildCount(); i++) a += rgb((ImageView) g.getChildAt(i));
        for (BitmapItem v : FrameCatalog.videoItems) b += rgb(v.bitmap);
        assertEquals(s, a);
        assertEquals(s, b);
    }

    char preview() { return rgb((ImageView) ed.findViewById(R.id.img_preview)); }

    void lift(int i) { g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(i), i, 0); }

    void to(int action, int cell) {
        View c = g.getChildAt(cell);
        // Aims at the centre of the cell, in the grid's own coordinates.
        at(action, c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2);
    }

    void at(int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        g.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
        idle();
    }

    /**
     * Converts the delete view's screen position into grid coordinates and aims 25 px inside its
     * top-left corner.
     */
    void onDelete(int action) {
        int[] gl = new int[2], dl = new int[2];
        g.getLocationOnScreen(gl);
        r.deleteView.getLocationOnScreen(dl);
        at(action, dl[0] - gl[0] + 25, dl[1] - gl[1] + 25);
    }

    /**
     * True when the delete view's current state drawable is the selected image, which is shown
     * while a drag hovers over it.
     */
    boolean lit() {
        Bitmap b = ((BitmapDrawable) r.deleteView.getDrawable().getCurrent()).getBitmap();
        return b.sameAs(BitmapFactory.decodeResource(r.getResources(), R.drawable.trinitydelete_list_item_selected));
    }

    @Test
    public void dragFirstOntoThirdSwapsThemForPlayAndExport() throws Exception {
        lift(0);
        to(ACTION_MOVE, 2);
        to(ACTION_UP, 2);
        // Dropping the first cell on the third swaps only those two: RGB becomes BGR.
        check("BGR");
        r.findViewById(R.id.btn_main_back).performClick();
        assertTrue(r.isFinishing());
        ec.restart().resume();
        idle();
        String seen = "" + preview();
        // txt_1 sets 1 s per photo. This class does not make the editor's clock follow the looper,
        // so real sleeps of 1100 ms pass each photo. The preview runs B, G, R and then B again.
        ed.findViewById(R.id.txt_1).performClick();
        ed.findViewById(R.id.btn_play_pause).performClick();
        for (int k = 0; k < 3; k++) {
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            seen += preview();
        }
        assertEquals("BGRB", seen);
        ed.findViewById(R.id.btn_done).performClick();
        long end = System.currentTimeMillis() + 60000;
        // peek leaves the intent in place, so getNextStartedActivity below still finds it.
        while (shadowOf(ed).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(TrinityFinalActivity.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
        seen = "";
        // The exported images IMG_000 to IMG_002 follow the new order.
        for (int i = 0; i < 3; i++) seen += rgb(BitmapFactory.decodeFile(AppUtils.getImageDir(ed) + "/IMG_00" + i + ".jpg"));
        assertEquals("BGR", seen);
    }

    @Test
    public void dropOnDeleteViewRemovesPhoto() {
        assertFalse(lit());
        lift(1);
        onDelete(ACTION_MOVE);
        assertTrue(lit());
        // Dropping on the delete view removes the middle G, leaving RB, and turns the highlight
        // off.
        onDelete(ACTION_UP);
        assertFalse(lit());
        check("RB");
    }

    @Test
    public void liftedPhotoTradesPlacesOnlyWithCellUnderFingerAndCancelRestores() {
        lift(0);
        // The lifted photo trades places only with the cell under the finger. Over cell 1, RGB
        // becomes GRB; over cell 2, the lifted R trades with B to give BGR. Cancel restores RGB.
        to(ACTION_MOVE, 1);
        check("GRB");
        to(ACTION_MOVE, 2);
        check("BGR");
        at(ACTION_CANCEL, 0, 0);
        check("RGB");
    }
}
