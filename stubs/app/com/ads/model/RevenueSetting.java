// Stand-in for the house-ad service's revenue setting: "0" turns revenue ads off.
package com.ads.model;

public class RevenueSetting {
    private final String value;

    public RevenueSetting(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
