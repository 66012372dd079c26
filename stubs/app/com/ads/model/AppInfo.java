// Stand-in for the house-ad service's app-list entry; the home screen reads none of its fields.
package com.ads.model;

public class AppInfo {
}
