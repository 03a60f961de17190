/*
 * Stand-in for the ad network's unit ids, which are not part of this project; AdBanner, its
 * stand-in, takes the id and shows no ad.
 */
package com.mivorio.dev554305.app760881.ads;

public final class AdUnitIds {
    public static final String CONTENT = "content";

    private AdUnitIds() {
    }
}
