/*
 * Stand-in for the AdMob SDK's AdManager. It only keeps the publisher id; there is no ad service.
 */
package com.admob.android.ads;

public class AdManager {

    private static String publisherId;

    public static void setPublisherId(String id) {
        publisherId = id;
    }
}
