/*
 * Plain holder for the splash's texts and two flags, filled field by field; needsUnzip only
 * returns unzip.
 */
package com.talvovo.model;

/**
 * The product that the splash shows, filled from the app's resources.
 */
public class GameInfo {

    public String title;
    public String subtitle;
    public String partner;
    public boolean compact;
    public boolean unzip;

    public boolean needsUnzip() {
        return unzip;
    }
}
