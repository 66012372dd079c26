/*
 * Decides when to show a rating dialog from counters kept in a private SharedPreferences file. The
 * app calls from() and the setters to set thresholds, monitor() on each launch to record the
 * install time and count launches, and showDialogIfNeeded() to test every condition and show the
 * dialog. The button handler writes either a remind time or the stop flag back to the same
 * preferences, then reports the button to the listener.
 */
package rating.dialog.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Asks for a rating once the app has been launched launchTimes times and installed installDays
 * days. "Later" waits remindInterval days; rating or declining ends the prompts for good.
 */
public class RatePrompt {
    /**
     * One day in milliseconds, held as a long so that multiplying it by an int count of days does
     * not overflow.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String PREFS = "rate_prompt";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_AGREE_SHOW = "agree_show";
    /**
     * The latest configuration; the static showDialogIfNeeded reads its thresholds, listener and
     * preferences from here.
     */
    private static RatePrompt instance;

    private final SharedPreferences prefs;
    /**
     * These thresholds default to 0, which makes their condition pass at once.
     */
    private int installDays;
    private int launchTimes;
    private int remindInterval;
    private boolean showNeutralButton = true;
    private OnRateButtonClickListener listener;

    private RatePrompt(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call starts a fresh setup; showDialogIfNeeded uses the latest one.
     */
    public static RatePrompt from(Context context) {
        instance = new RatePrompt(context.getApplicationContext());
        return instance;
    }

    public RatePrompt setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public RatePrompt setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public RatePrompt setRemindInterval(int days) {
        remindInterval = days;
        return this;
    }

    public RatePrompt setShowNeutralButton(boolean show) {
        showNeutralButton = show;
        return this;
    }

    public RatePrompt setOnButtonClickListener(OnRateButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Counts this launch; the first call also keeps the install date.
     */
    public void monitor() {
        SharedPreferences.Editor editor = prefs.edit();
        // Written only when absent, so the install date stays at the first monitored launch.
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // Both edits go out together in one asynchronous apply.
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static void showDialogIfNeeded(Activity activity) {
        final RatePrompt p = instance;
        long now = System.currentTimeMillis();
        // All four conditions must hold: the app was not yet rated or declined, there were enough
        // launches, installDays have passed since install, and remindInterval days have passed
        // since the last "later". An install date that was never stored reads as now, giving 0
        // elapsed. A missing remind date reads as 0, so elapsed time is counted from the epoch.
        // For example, installDays 3 needs 259,200,000 ms.
        if (p.prefs.getBoolean(KEY_AGREE_SHOW, true)
                && p.prefs.getInt(KEY_LAUNCH_TIMES, 0) >= p.launchTimes
                && now - p.prefs.getLong(KEY_INSTALL_DATE, now) >= p.installDays * DAY
                && now - p.prefs.getLong(KEY_REMIND_DATE, 0) >= p.remindInterval * DAY) {
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        // "Later" only restarts the remindInterval wait; the launch and install
                        // checks stay met.
                        p.prefs.edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
                    } else {
                        // Both the positive and the negative button end the prompts for good, by
                        // clearing the flag that is checked first.
                        p.prefs.edit().putBoolean(KEY_AGREE_SHOW, false).apply();
                    }
                    p.listener.onButtonClick(which);
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy this app, would you mind rating it?")
                    .setPositiveButton("Rate it now", click)
                    .setNegativeButton("No, thanks", click);
            // Without the neutral button the dialog offers no way to postpone.
            if (p.showNeutralButton) {
                builder.setNeutralButton("Remind me later", click);
            }
            builder.show();
        }
    }
}
