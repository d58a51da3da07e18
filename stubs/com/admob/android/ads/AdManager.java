/*
 * Stand-in for the AdMob SDK's AdManager. There is no ad service, so the publisher id goes nowhere.
 */
package com.admob.android.ads;

public class AdManager {

    public static void setPublisherId(String id) {
    }
}
