// Stand-in for the house-ad service's ad model: the fields the home screen reads.
package com.ads.model;

public class AdItem {
    private final String adId, name, shortDescription, packageName, iconName, bannerName;

    public AdItem(String adId, String name, String shortDescription, String packageName,
                  String iconName, String bannerName) {
        this.adId = adId;
        this.name = name;
        this.shortDescription = shortDescription;
        this.packageName = packageName;
        this.iconName = iconName;
        this.bannerName = bannerName;
    }

    public String getAdId() {
        return adId;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconName() {
        return iconName;
    }

    public String getBannerName() {
        return bannerName;
    }
}
