/*
 * Robolectric tests that drive the photo picker as a user does: the storage permission request and
 * its rationale, grid taps, the strip of picked photos, the clear, back and OK buttons, and a long
 * press. Each test resets static state through AppState and writes four tiny photos with fixed
 * modification times. Results are read from the grid adapter, the badges, toasts, started intents
 * and the FrameCatalog and SelectionLimit statics.
 */
package trinity.football.trinitygallery;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.football.config.FrameCatalog;
import trinity.football.trinitylovevideomaker.TrinityPhotoToVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class TrinityMuiltPhotoSelectActivityTest {
  static final String[] PERMS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  @Before public void setUp() throws Exception { AppState.reset(); }

  /**
   * Writes an 8x8 JPEG, left transparent, with the given modification time, which decides where it
   * appears in the grid.
   */
  static String photo(String name, long time) throws Exception {
    File f = AppState.photo(name, 8, 8, 0, 90);
    f.setLastModified(time);
    return f.getAbsolutePath();
  }

  /** Trips has the newest photo: it comes first. Old/Trips is another folder of the same name. */
  static List<String> photos() throws Exception {
    String a1 = photo("Album/a1.jpg", 3000000), a2 = photo("Album/a2.jpg", 2000000), t1 = photo("Old/Trips/t1.jpg", 1000000);
    // The returned list is the order the grid must show, by time: t2, a1, a2, t1. This also keeps
    // Old/Trips/t1 apart from Trips/t2.
    return Arrays.asList(photo("Trips/t2.jpg", 4000000), a1, a2, t1);
  }

  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  static void grant() { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS); }

  static Activity open(boolean granted) {
    if (granted) grant();
    Activity a = Robolectric.buildActivity(TrinityMuiltPhotoSelectActivity.class).setup().get();
    idle();
    return a;
  }

  /**
   * Delivers a permission result for request code 3, the code the activity asks with.
   */
  static void result(Activity a, int... results) {
    a.onRequestPermissionsResult(3, PERMS, results);
    idle();
  }

  static int asked(Activity a) {
    return shadowOf(a).getLastRequestedPermission() == null ? -1 : shadowOf(a).getLastRequestedPermission().requestCode;
  }

  static GridView grid(Activity a) { return a.findViewById(R.id.grid_images); }

  static List<Object> paths(Activity a) {
    List<Object> l = new ArrayList<>();
    // Without permission the grid may have no adapter, which counts as an empty list.
    for (int i = 0; grid(a).getAdapter() != null && i < grid(a).getCount(); i++) l.add(grid(a).getItemAtPosition(i));
    return l;
  }

  /**
   * Depth-first search for a TextView showing the given text; appending an empty string turns its
   * CharSequence into a String.
   */
  static View find(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText() + "")) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View f = find(((ViewGroup) v).getChildAt(i), text);
      if (f != null) return f;
    }
    return null;
  }

  static View find(Activity a, String text) { return find(a.getWindow().getDecorView(), text); }

  static void tap(Activity a, int... pos) {
    for (int p : pos) grid(a).performItemClick(grid(a).getChildAt(p), p, p);
  }

  static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

  static String toast() { return ShadowToast.getTextOfLatestToast() + ""; }

  /** Count text, strip size, badges. */
  static String state(Activity a) {
    idle();
    // Example: "3/ 100 selected 3 2 1 - -" is the count text, three views in the strip, then the
    // badges of cells 0 to 3, with a dash where a badge is hidden.
    String s = ((TextView) a.findViewById(R.id.txt_total_count)).getText() + " " + ((ViewGroup) a.findViewById(R.id.ll_scroll_view)).getChildCount();
    for (int i = 0; i < 4; i++) {
      TextView t = grid(a).getChildAt(i).findViewById(R.id.txt_selected_item_num);
      s += " " + (t.getVisibility() == View.VISIBLE ? t.getText() : "-");
    }
    return s;
  }

  @Test public void asksForStorageThenLoadsFoldersNewestFirst() throws Exception {
    List<String> want = photos();
    Activity a = open(false);
    assertEquals(3, asked(a));
    assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    // One permission denied counts as a refusal: a message shows and nothing loads.
    result(a, PERMISSION_GRANTED, PERMISSION_DENIED);
    assertNotNull(find(a, "Permissions were not granted"));
    assertEquals(0, paths(a).size());
    a = open(false);
    // Granting after the request and then reporting both as granted loads the photos in the same
    // activity.
    grant();
    result(a, PERMISSION_GRANTED, PERMISSION_GRANTED);
    assertNotNull(find(a, "Permissions granted."));
    assertEquals(want, paths(a));
    a = open(true);
    assertEquals(-1, asked(a));
    assertEquals(want, paths(a));
    for (String p : want) new File(p).delete();
    // With all the files deleted the grid is empty and a toast says so.
    assertEquals(0, paths(open(true)).size());
    assertEquals("No media file available", toast());
  }

  @Test public void emptyResultsRefuseAndRationaleAsksOnOk() throws Exception {
    photos();
    Activity a = open(false);
    // An empty result, as when the request is cancelled, is also treated as refused.
    result(a);
    assertNotNull(find(a, "Permissions were not granted"));
    assertEquals(0, paths(a).size());
    // When a rationale should be shown, the activity shows its message first and asks, with code
    // 3, only after OK.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
    a = open(false);
    assertEquals(-1, asked(a));
    assertNotNull(find(a, "Storage access is needed to show your photos."));
    find(a, "OK").performClick();
    assertEquals(3, asked(a));
  }

  @Test public void tapsCountBadgesStripAndStopAtLimit() throws Exception {
    photos();
    Activity a = open(true);
    // Cell 0 is tapped twice and cell 1 once. Each tap adds a strip entry, and a badge counts the
    // picks of its cell.
    tap(a, 0, 0, 1);
    assertEquals("3/ 100 selected 3 2 1 - -", state(a));
    ((ViewGroup) a.findViewById(R.id.ll_scroll_view)).getChildAt(0).findViewById(R.id.img_scroll_close).performClick();
    assertEquals(2, SelectionLimit.selectedCount);
    assertEquals("2/100 selected 2 1 1 - -", state(a));
    // 98 more taps of cells 2, 3, 0, 1 in turn reach 100 picks. Cells 2 and 3 get 25 each, and
    // cells 0 and 1 get 24 on top of their 1.
    for (int i = 2; i < 100; i++) tap(a, i % 4);
    tap(a, 3);
    assertEquals("Sorry Max limit is   100 files", toast());
    assertEquals("100/ 100 selected 100 25 25 25 25", state(a));
  }

  @Test public void clearAndBackResetPicks() throws Exception {
    photos();
    Activity a = open(true);
    tap(a, 0, 1);
    click(a, R.id.img_empty_selected_imgs);
    assertEquals("0/100 selected 0 - - - -", state(a));
    assertTrue(FrameCatalog.galleryItems.isEmpty());
    tap(a, 2);
    // Both the system back and the back button must finish the activity and drop the picks made so
    // far.
    a.onBackPressed();
    assertTrue(a.isFinishing());
    assertEquals(0, SelectionLimit.selectedCount);
    assertTrue(FrameCatalog.galleryItems.isEmpty());
    a = open(true);
    tap(a, 3);
    click(a, R.id.btn_main_back);
    assertTrue(a.isFinishing());
    assertEquals(0, SelectionLimit.selectedCount);
    assertTrue(FrameCatalog.galleryItems.isEmpty());
  }

  @Test public void okNeedsTwoPicksThenOpensEditorWithRepeatsAndNextOpenStartsAfresh() throws Exception {
    List<String> p = photos();
    Activity a = open(true);
    // With no pick, OK asks for images; with one pick, it asks for two, and no editor starts.
    click(a, R.id.img_selected_items_okay);
    assertEquals("Please select images", toast());
    tap(a, 1);
    click(a, R.id.img_selected_items_okay);
    assertEquals("Please select atleast two image", toast());
    assertNull(shadowOf(a).getNextStartedActivity());
    // Picks are now cell 1, cell 0, cell 1. FrameCatalog.paths is expected to group a photo's
    // repeats together, in the order the photos were first picked.
    tap(a, 0, 1);
    click(a, R.id.img_selected_items_okay);
    assertEquals(TrinityPhotoToVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertEquals(Arrays.asList(p.get(1), p.get(1), p.get(0)), FrameCatalog.paths);
    assertTrue(a.isFinishing());
    // A new picker starts with no picks, so one tap on cell 2 gives a count of 1.
    a = open(true);
    tap(a, 2);
    assertEquals("1/ 100 selected 1 - - 1 -", state(a));
  }

  @Test public void longPressOpensImageViewer() throws Exception {
    List<String> p = photos();
    Activity a = open(true);
    View c = grid(a).getChildAt(2);
    long t = SystemClock.uptimeMillis();
    // A down with no up, followed by two seconds of looper time, long-presses cell 2 and must open
    // its file in an image viewer.
    grid(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getLeft() + 5, c.getTop() + 5, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, i.getAction());
    assertEquals("image/*", i.getType());
    assertEquals(Uri.fromFile(new File(p.get(2))), i.getData());
  }
}
