/*
 * Keeps one process-wide flag in the app's default SharedPreferences, reached through a lazily
 * built singleton; isRevenueAd reads it and setRevenueAd writes it.
 */
package trinity.football.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreferences {
    private static AdPreferences instance;
    private String revenueAdKey = "is_revenew_ad";
    private SharedPreferences preferences;

    private AdPreferences(Context context){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public static AdPreferences getInstance(Context context){
        if(instance==null){
            instance = new AdPreferences(context);
        }
        return instance;
    }

    public void setRevenueAd(boolean isRevenueAd) {
        preferences.edit().putBoolean(revenueAdKey, isRevenueAd).commit();
    }

    public boolean isRevenueAd()
    {
        // An absent key yields true, so the flag reads as on until setRevenueAd(false) has been
        // committed.
        return preferences.getBoolean(revenueAdKey, true);
    }
}
