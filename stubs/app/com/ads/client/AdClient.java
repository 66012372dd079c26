// Stand-in for the house-ad service's client: it answers on the main thread with what a test put in
// its static lists (empty at first) and records each trackClick's ad id in clicks.
package com.ads.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.model.AdItem;
import com.ads.model.AdResponse;
import com.ads.model.AppInfo;
import com.ads.model.RevenueSetting;

import java.util.ArrayList;

public class AdClient {
    public interface Listener {
        void onAdListLoaded(String appId, ArrayList<AdItem> ads);

        void onAppListLoaded(String appId, ArrayList<AppInfo> apps, String message);

        void onRevenueSettingLoaded(String appId, ArrayList<RevenueSetting> settings);

        void onResponse(String appId, AdResponse response, String message);

        void onError(String message);

        void onLoadingChanged(boolean loading);

        void onMessage(String message);
    }

    public static final ArrayList<AdItem> ads = new ArrayList<>();
    public static final ArrayList<AppInfo> apps = new ArrayList<>();
    public static final ArrayList<RevenueSetting> revenueSettings = new ArrayList<>();
    public static final ArrayList<String> clicks = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public AdClient(Context context, Listener listener) {
        this.listener = listener;
    }

    public void requestAdList(final String appId) {
        final ArrayList<AdItem> held = new ArrayList<>(ads);
        handler.post(new Runnable() {
            public void run() {
                listener.onAdListLoaded(appId, held);
            }
        });
    }

    public void requestAppList(final String appId) {
        final ArrayList<AppInfo> held = new ArrayList<>(apps);
        handler.post(new Runnable() {
            public void run() {
                listener.onAppListLoaded(appId, held, "");
            }
        });
    }

    public void requestRevenueSetting(final String appId) {
        final ArrayList<RevenueSetting> held = new ArrayList<>(revenueSettings);
        handler.post(new Runnable() {
            public void run() {
                if (held.isEmpty()) {
                    listener.onError("no revenue setting");
                } else {
                    listener.onRevenueSettingLoaded(appId, held);
                }
            }
        });
    }

    public void trackClick(String appId, String adId, String type) {
        clicks.add(adId);
    }
}
