/*
 * Tests the editor's sticker layer and the text screen that adds text stickers. setUp opens the
 * editor on one photo and keeps its sticker FrameLayout; touches go straight to that layer in
 * preview coordinates. textScreen takes the editor's request for result and builds the text
 * activity from it, and leave finishes that screen and hands its result back to the editor. Text
 * settings end up in FrameCatalog.textStyles, which the tests read.
 */
package trinity.football.trinitylovevideomaker;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.*;
import android.view.View;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import java.io.*;
import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.football.config.FrameCatalog;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {
    TrinityPhotoToVideoActivity ed;
    FrameLayout sl;
    TrinityTextActivity t;
    IntentForResult req;
    /**
     * Read when the test instance is built, which happens before setUp.
     */
    int[] cv = FrameCatalog.colorValues;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        ed = AppState.editor(1, AppState.photo("Pics/a.jpg", 40, 30, 0, 90)).get();
        sl = ed.findViewById(R.id.fl_stickerview);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    void touch(int action, float x, float y) {
        sl.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
        idle();
    }

    void drag(float x, float y, float x2, float y2) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_MOVE, x2, y2);
        touch(ACTION_UP, x2, y2);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void textScreen() {
        req = shadowOf(ed).getNextStartedActivityForResult();
        // The text screen is requested with request code 2.
        assertEquals(2, req.requestCode);
        t = Robolectric.buildActivity(TrinityTextActivity.class, req.intent).setup().get();
        idle();
    }

    TextView pv() { return t.findViewById(R.id.textview_preview); }

    EditText in() { return t.findViewById(R.id.text_preview); }

    int tab(int id) { return ((TextView) t.findViewById(id)).getCurrentTextColor(); }

    // Done or Back on the text screen, its result handed back to the editor
    void leave(int id) {
        click(t, id);
        assertTrue(t.isFinishing());
        shadowOf(ed).receiveResult(req.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        idle();
    }

    /**
     * Opens the tab, then clicks the given view inside one cell of that tab's grid.
     */
    void pick(int tab, int grid, int cell, int id) {
        click(t, tab);
        ((GridView) t.findViewById(grid)).getChildAt(cell).findViewById(id).performClick();
    }

    void seek(int id, int p) { ((SeekBar) t.findViewById(id)).setProgress(p); }

    LinearLayout panel() {
        click(ed, R.id.btn_stickers);
        assertEquals(View.VISIBLE, ed.findViewById(R.id.scroll_sticker_category).getVisibility());
        return ed.findViewById(R.id.ll_scroll_sticker_category);
    }

    @Test
    public void stickerPanelAddsMovesDeletesAndBringsToFront() {
        LinearLayout panel = panel();
        assertEquals(FrameCatalog.stickerIds.length, panel.getChildCount());
        // 64x64 stickers show at (80,80)-(240,240) on the 320x320 preview, delete handle top-left
        panel.getChildAt(0).performClick();
        idle();
        assertEquals(1, sl.getChildCount());
        touch(ACTION_DOWN, 80, 80);
        assertEquals(0, sl.getChildCount());
        panel.getChildAt(1).performClick();
        panel.getChildAt(2).performClick();
        idle();
        // Stickers 1 and 2 were added in order, so c lies above b.
        View b = sl.getChildAt(0), c = sl.getChildAt(1);
        // Only the top sticker c moves, by 100 to (180,180)-(340,340). (100,100) then hits only b
        // and brings it to the front, and (300,300) brings c back.
        drag(160, 160, 260, 260);
        drag(100, 100, 100, 100);
        assertSame(b, sl.getChildAt(1));
        drag(300, 300, 300, 300);
        assertSame(c, sl.getChildAt(1));
        // (180,180) is c's delete handle and c is on top, so c is removed and b remains.
        touch(ACTION_DOWN, 180, 180);
        assertEquals(1, sl.getChildCount());
        assertSame(b, sl.getChildAt(0));
    }

    void makeText() {
        click(ed, R.id.btn_texts);
        textScreen();
        in().setText("Goal");
        assertEquals("Goal", pv().getText().toString());
        pick(R.id.text_color, R.id.grid_colors, 3, R.id.img_color_box);
        assertEquals(cv[3], pv().getCurrentTextColor());
        // the chosen tab shows in another colour than the one left
        assertNotEquals(tab(R.id.text_color), tab(R.id.text_keyboard));
        seek(R.id.seekbar_opacity, 5);
        // Opacity progress 5 gives alpha 0.5, and shadow-distance progress 6 gives dx 6.
        assertEquals(0.5f, pv().getAlpha(), 0);
        pick(R.id.text_shadow, R.id.grid_shadow_colors, 5, R.id.img_color_box);
        assertEquals(cv[5], pv().getShadowColor());
        seek(R.id.seekbar_shadow_distance, 6);
        assertEquals(6, pv().getShadowDx(), 0);
        Object font = pv().getTypeface();
        pick(R.id.text_style, R.id.text_grid, 2, R.id.grid_text);
        assertNotSame(font, pv().getTypeface());
        leave(R.id.text_done);
    }

    @Test
    public void textScreenStylesTextAndDoneAddsSticker() {
        makeText();
        // The result tag starts with "T", and the added sticker view carries the same tag.
        String tag = shadowOf(t).getResultIntent().getStringExtra("tag");
        assertTrue(tag.startsWith("T"));
        assertEquals(1, sl.getChildCount());
        assertEquals(tag, sl.getChildAt(0).getTag());
        TextStyle s = FrameCatalog.textStyles.get(0);
        // The string joins the fields in order: tag, "Goal", the two colour ints, 0.5, 6.0 and 2.
        assertEquals(tag + "Goal" + cv[3] + cv[5] + 0.5f + 6f + 2,
                s.tag + s.text + s.color + s.shadowColor + s.opacity + s.shadowOffset + s.fontIndex);
    }

    @Test
    public void editHandleReopensTextAndDoneReplacesSticker() {
        makeText();
        Object tag = sl.getChildAt(0).getTag();
        String was = "Goal";
        // edited twice: each edit replaces the sticker shown
        for (String now : new String[]{"Win", "Cup"}) {
            Bitmap b = BitmapFactory.decodeFile(shadowOf(t).getResultIntent().getStringExtra("ImagePath"));
            // The text image is scaled so its longer side spans 160 px around the centre
            // (160,160). Its top-right corner, the edit handle, is at (160 + w*s, 160 - h*s). For
            // example, a 200x50 image gives s = 0.4 and the point (240,140).
            float s = 80f / Math.max(b.getWidth(), b.getHeight());
            touch(ACTION_DOWN, 160 + b.getWidth() * s, 160 - b.getHeight() * s);
            textScreen();
            // The reopened screen keeps the tag and refills the previous text and colours.
            assertEquals(tag, req.intent.getStringExtra("tag"));
            assertEquals(was, in().getText().toString());
            assertEquals(cv[3], pv().getCurrentTextColor());
            assertEquals(cv[5], pv().getShadowColor());
            in().setText(was = now);
            leave(R.id.text_done);
            // Done replaces the sticker and its style instead of adding a second one.
            assertEquals(1, sl.getChildCount());
            assertEquals(tag, sl.getChildAt(0).getTag());
            assertEquals(1, FrameCatalog.textStyles.size());
            assertEquals(now, FrameCatalog.textStyles.get(0).text);
        }
    }

    @Test
    public void blankDoneStaysBackAddsNothing() {
        click(ed, R.id.btn_texts);
        textScreen();
        // Text made only of spaces is refused with a toast and the screen stays open.
        in().setText("  ");
        click(t, R.id.text_done);
        assertEquals("Please, enter the text", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());
        in().setText("Goal");
        // Back discards the text typed before it, so no sticker and no style are added.
        leave(R.id.text_back);
        assertEquals(0, sl.getChildCount());
        assertTrue(FrameCatalog.textStyles.isEmpty());
    }
}
