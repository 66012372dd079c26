/*
 * Robolectric tests of ImageLoader through four paths: the gallery grid, a local HTTP server, a
 * drawable resource and simulated connectivity changes. Each test starts from AppState.reset,
 * which drops ImageLoader's singleton so its pool and memory cache are new. Loads are
 * asynchronous, so the helpers poll with await, which runs pending main-looper work between checks
 * until the condition holds or 20 seconds pass.
 */
package com.velrelor.image;

import static android.net.ConnectivityManager.*;
import static android.telephony.TelephonyManager.*;
import static com.velrelor.image.ImageLoader.Source.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.*;
import android.widget.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.football.trinitygallery.TrinityMuiltPhotoSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
  Application app = RuntimeEnvironment.getApplication();

  @Before public void setUp() throws Exception { AppState.reset(); }

  static void await(BooleanSupplier c) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !c.getAsBoolean(); Thread.sleep(5)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * With a name, this writes a JPEG under external storage and returns its bytes; with null, it
   * only returns PNG bytes for serving. Red gets the later modification time, and the grid test
   * expects red in the first cell.
   */
  static byte[] image(String name, int w, int h, int color) throws IOException {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    b.compress(name == null ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
    if (name != null) {
      File f = new File(Environment.getExternalStorageDirectory(), name);
      f.getParentFile().mkdirs();
      try (FileOutputStream o = new FileOutputStream(f)) { o.write(out.toByteArray()); }
      f.setLastModified(color == Color.RED ? 2000000 : 1000000);
    }
    return out.toByteArray();
  }

  /**
   * Sums the channel differences so JPEG noise passes: a pixel of (250, 5, 3) against pure red
   * differs by 13, under the limit of 60.
   */
  static boolean near(int a, Bitmap b, int x, int y) {
    int c = b.getPixel(x, y);
    return Math.abs(Color.red(a) - Color.red(c)) + Math.abs(Color.green(a) - Color.green(c)) + Math.abs(Color.blue(a) - Color.blue(c)) < 60;
  }

  ImageLoader get() { return ImageLoader.get(app); }

  /**
   * The pool is a private field, read by reflection so the test can inspect and block its threads.
   */
  NetworkThreadPool pool() throws Exception {
    Field f = ImageLoader.class.getDeclaredField("pool");
    f.setAccessible(true);
    return (NetworkThreadPool) f.get(get());
  }

  /**
   * The wait is on got[1] because both callbacks set it; got[0] stays null on failure.
   */
  Object[] load(Request r) throws Exception {
    Object[] got = new Object[2];
    r.into(new ImageTarget() {
      public void onImageLoaded(Bitmap b, ImageLoader.Source s) { got[0] = b; got[1] = s; }
      public void onLoadFailed() { got[1] = "failed"; }
    });
    await(() -> got[1] != null);
    return got;
  }

  static Bitmap shown(ImageView v) {
    return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
  }

  @Test public void galleryGridShowsSquareThumbnailsAfterPlaceholder() throws Exception {
    image("Camera/red.jpg", 400, 300, Color.RED);
    image("Trips/blue.jpg", 200, 500, Color.BLUE);
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    NetworkThreadPool pool = pool();
    CountDownLatch gate = new CountDownLatch(1);
    // Fills every core thread with a task waiting on gate, so no image can load and each cell must
    // first show the loading placeholder. countDown later frees them.
    for (int i = 0; i < pool.getCorePoolSize(); i++) pool.execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
    GridView grid = Robolectric.buildActivity(TrinityMuiltPhotoSelectActivity.class).setup().get().findViewById(R.id.grid_images);
    await(() -> grid.getChildCount() == 2);
    ImageView[] v = new ImageView[2];
    for (int i = 0; i < 2; i++) {
      ImageView c = v[i] = grid.getChildAt(i).findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
      await(() -> c.getDrawable() != null);
      assertEquals(R.drawable.trinityimg_loading, shadowOf(c.getDrawable()).getCreatedFromResId());
    }
    gate.countDown();
    for (int i = 0; i < 2; i++) {
      ImageView c = v[i];
      // Both photos, 400x300 and 200x500, must end up as 160x160 thumbnails; (80, 80) is their
      // centre.
      await(() -> shown(c) != null && shown(c).getWidth() == 160);
      assertEquals(160, shown(c).getHeight());
      assertTrue(near(i == 0 ? Color.RED : Color.BLUE, shown(c), 80, 80));
    }
  }

  @Test public void urlLoadFromLocalServerThenMemoryAndUnreachableFails() throws Exception {
    byte[] png = image(null, 40, 30, Color.GREEN);
    // Port 0 lets the system pick a free port on the loopback address.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/p.png", ex -> { ex.sendResponseHeaders(200, png.length); ex.getResponseBody().write(png); ex.close(); });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
      // The first load of the URL must come from the network and the second from memory. Port 1
      // has no server, so that load fails.
      Object[] got = load(get().load(url));
      assertEquals(NETWORK, got[1]);
      assertEquals(40, ((Bitmap) got[0]).getWidth());
      assertEquals(Color.GREEN, ((Bitmap) got[0]).getPixel(20, 15));
      assertEquals(MEMORY, load(get().load(url))[1]);
      assertEquals("failed", load(get().load("http://127.0.0.1:1/p.png"))[1]);
    } finally {
      server.stop(0);
    }
  }

  @Test public void resourceLoadsWithAndWithoutResize() throws Exception {
    // A resource load reports DISK whether or not it is resized. resize(50, 40) gives exactly
    // 50x40, while the full load keeps 128x128.
    Object[] full = load(get().load(R.drawable.trinityframe_1)), small = load(get().load(R.drawable.trinityframe_1).resize(50, 40));
    assertEquals(DISK, full[1]);
    assertEquals(DISK, small[1]);
    Bitmap f = (Bitmap) full[0], s = (Bitmap) small[0];
    assertEquals("128x128 50x40", f.getWidth() + "x" + f.getHeight() + " " + s.getWidth() + "x" + s.getHeight());
  }

  /**
   * A negative type means no active network; otherwise up decides whether the network is
   * connected.
   */
  void network(int type, int subtype, boolean up) {
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.valueOf(up ? "CONNECTED" : "DISCONNECTED"), type, subtype, up, up));
  }

  @Test public void poolSizeFollowsActiveNetwork() throws Exception {
    network(TYPE_WIFI, 0, true);
    NetworkThreadPool pool = pool();
    assertEquals(4, pool.getCorePoolSize());
    int m = TYPE_MOBILE;
    // Each row is {type, subtype, expected pool size}. GPRS and EDGE give 1; UMTS, CDMA and EVDO_0
    // give 2; WiFi gives 4; LTE gives 3. A subtype of -1 (WiFi down) and a type of -1 (no network)
    // both give 3.
    for (int[] c : new int[][]{{m, NETWORK_TYPE_GPRS, 1}, {m, NETWORK_TYPE_UMTS, 2}, {TYPE_WIFI, 0, 4}, {m, NETWORK_TYPE_EDGE, 1},
        {m, NETWORK_TYPE_CDMA, 2}, {m, NETWORK_TYPE_EVDO_0, 2}, {m, NETWORK_TYPE_LTE, 3}, {TYPE_WIFI, -1, 3}, {-1, 0, 3}}) {
      network(c[0], Math.max(c[1], 0), c[1] >= 0);
      // The connectivity broadcast must make the loader resize its pool, and idling delivers it
      // before the check.
      app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(c[2], pool.getCorePoolSize());
      // The maximum must equal the core size after each change.
      assertEquals(c[2], pool.getMaximumPoolSize());
    }
  }
}
