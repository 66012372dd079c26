// Stand-in for the house-ad service's generic response; the home screen reads none of its fields.
package com.ads.model;

public class AdResponse {
}
