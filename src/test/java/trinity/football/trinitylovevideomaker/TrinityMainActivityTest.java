/*
 * Robolectric tests of the home screen that the manifest's launcher entry starts. Each test
 * launches it through LaunchApp.launch, drives it with clicks, popup-menu callbacks, back presses
 * and main-looper idling, then checks the intents it started, the dialogs it showed and the
 * visibility of its ad views. Ads and revenue settings go into the ad client stub's static lists
 * before start(), because the stub copies those lists when a request is made. The clicks list
 * holds the ad ids passed to trackClick.
 */
package trinity.football.trinitylovevideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ads.client.AdClient;
import com.ads.model.AdItem;
import com.ads.model.RevenueSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Arrays;

import trinity.apps.fifafootballvideomaker.R;
import trinity.football.AppState;
import trinity.football.trinitygallery.TrinityMuiltPhotoSelectActivity;
import trinity.host.LaunchApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrinityMainActivityTest {
    /**
     * Prefix of the store URI. A rate or ad click is checked by comparing the started intent's
     * data string with this prefix plus a package name.
     */
    static final String STORE = "market://details?id=";

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /**
     * Runs every task already due on the paused main looper, so the stub's posted ad callbacks and
     * any work queued by a click finish before the asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call is a separate launch, which the rate-prompt and revenue tests count on.
     */
    static Activity start() throws Exception {
        return LaunchApp.launch();
    }

    static View click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
        return v;
    }

    /**
     * Takes the next recorded started intent, consuming it. An explicit intent gives its class
     * name, an implicit one its data string such as the market URI, and no start gives null.
     * Successive calls therefore see the intents in launch order.
     */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    /**
     * The view must exist and be a TextView, or this throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The order matters: child 1 of the exit grid is "Ad Two" with package com.two, and the
     * rotation test maps a shown name back to its id.
     */
    static void ads() {
        AdClient.ads.add(new AdItem("a1", "Ad One", "first", "com.one", "i1", "b1"));
        AdClient.ads.add(new AdItem("a2", "Ad Two", "second", "com.two", "i2", "b2"));
    }

    @Test
    public void startShowsButtons() throws Exception {
        Activity a = start();
        assertTrue(a instanceof TrinityMainActivity);
        // isShown also needs every ancestor to be visible, not just the view itself.
        for (int id : new int[]{R.id.btn_photo_frame, R.id.btn_my_work, R.id.btn_rate, R.id.btn_setting})
            assertTrue(a.findViewById(id).isShown());
    }

    @Test
    public void createAndMyWorkOpenTheirScreens() throws Exception {
        Activity a = start();
        click(a, R.id.btn_photo_frame);
        assertEquals(TrinityMuiltPhotoSelectActivity.class.getName(), started(a));
        click(a, R.id.btn_my_work);
        assertEquals(TrinityMyWorkActivity.class.getName(), started(a));
    }

    @Test
    public void settingsReachableOverAdsAboutAndShare() throws Exception {
        ads();
        Activity a = start();
        // the button column scrolls Settings fully into view above the ad block
        View s = a.findViewById(R.id.btn_setting);
        // With immediate set to true the scroll happens at once. A visible rect as tall as the
        // view then proves that the ad block does not clip Settings.
        s.requestRectangleOnScreen(new Rect(0, 0, s.getWidth(), s.getHeight()), true);
        Rect r = new Rect();
        assertTrue(s.getGlobalVisibleRect(r) && r.height() == s.getHeight());
        // Settings is clicked again for each item. The item is fed straight into the latest
        // popup's listener, so about_us runs first and share second.
        for (int item : new int[]{R.id.about_us, R.id.share}) {
            click(a, R.id.btn_setting);
            PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(item));
            idle();
        }
        // Index 0 is the About dialog, because about_us ran before share.
        Dialog about = ShadowDialog.getShownDialogs().get(0);
        assertEquals("V 1.0", text(about.getWindow().getDecorView(), R.id.txt_version));
        about.findViewById(R.id.txt_dialog_ok).performClick();
        idle();
        assertFalse(about.isShowing());
        // Share started a chooser whose EXTRA_INTENT is the real ACTION_SEND intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=" + a.getPackageName()));
    }

    @Test
    public void rateOpensStore() throws Exception {
        Activity a = start();
        click(a, R.id.btn_rate);
        assertEquals(STORE + a.getPackageName(), started(a));
    }

    @Test
    public void backShowsExitDialogWithAds() throws Exception {
        ads();
        Activity a = start();
        a.onBackPressed();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        GridView grid = d.findViewById(R.id.lv_app);
        assertTrue(grid.isShown());
        // One grid cell for each of the two ads.
        assertEquals(2, grid.getChildCount());
        assertEquals("Ad Two", text(grid.getChildAt(1), R.id.txt_name));
        grid.getChildAt(1).performClick();
        // Exactly one tracked click, for the second ad.
        assertEquals(Arrays.asList("a2"), AdClient.clicks);
        assertEquals(STORE + "com.two", started(a));
        // No only dismisses the dialog. The second back press builds a new dialog, and its OK
        // finishes the activity.
        d.findViewById(R.id.txt_no).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void adBlockRotatesAndInstallOpensAdStore() throws Exception {
        ads();
        Activity a = start();
        assertTrue(a.findViewById(R.id.rl_ads).isShown());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each pass moves the clock on by 3 s, so names are read at 3, 6 and 9 s. A change
            // followed by a return is what the test expects from two ads alternating.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            names[i] = text(a.getWindow().getDecorView(), R.id.txt_name);
        }
        assertNotEquals(names[0], names[1]);
        assertEquals(names[0], names[2]);
        click(a, R.id.img_install);
        // The ad on screen at 9 s decides which id and package the install click must report.
        String id = names[2].equals("Ad One") ? "a1" : "a2";
        assertEquals(Arrays.asList(id), AdClient.clicks);
        assertEquals(STORE + (id.equals("a1") ? "com.one" : "com.two"), started(a));
        // a closed home screen rotates no more
        ActivityController<TrinityMainActivity> c = Robolectric.buildActivity(TrinityMainActivity.class).setup();
        String shown = text(c.get().getWindow().getDecorView(), R.id.txt_name);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(shown, text(c.get().getWindow().getDecorView(), R.id.txt_name));
    }

    @Test
    public void revenueSettingDecidesBannerOnNextStart() throws Exception {
        // The stub copies this list when the request is made, so each change below only affects
        // the next start.
        AdClient.revenueSettings.add(new RevenueSetting("0"));
        assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());
        AdClient.revenueSettings.set(0, new RevenueSetting("1"));
        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
        // An empty list makes the stub call onError instead of onRevenueSettingLoaded, and the
        // banner is then expected to be visible.
        AdClient.revenueSettings.clear();
        assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void offlineWithoutAdsSkipsBannerAndAdListButOpensScreens() throws Exception {
        // A null active network makes the device look offline. No ads are added in this test
        // either.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_ads).getVisibility());
        click(a, R.id.btn_photo_frame);
        assertEquals(TrinityMuiltPhotoSelectActivity.class.getName(), started(a));
        a.onBackPressed();
        idle();
        // The exit dialog still opens, but its ad list is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_ad_list).getVisibility());
    }

    @Test
    public void ratePromptShowsOnSecondLaunchAndRateOpensStore() throws Exception {
        start();
        // The first launch shows no prompt, so null is expected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // No neutral button is offered.
        assertNotEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE + a.getPackageName(), started(a));
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Clicks the given dialog button and then idles, so the intent the click starts is already
     * recorded when the test reads it.
     */
    static void press(AlertDialog d, int b) {
        d.getButton(b).performClick();
        idle();
    }
}
