/*
 * Converts density-independent pixels to pixels, and decodes PNG icons kept as class-path
 * resources beside this class.
 */
package com.talvovo.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Sizes in pixels, and the icons that ship beside this class as Java resources.
 */
public class BitmapUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 1 dp at density 2.75
        // gives 3 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static Bitmap loadResource(String name) {
        // The relative name resolves inside this class's package on the class path, not among
        // Android assets or res.
        return BitmapFactory.decodeStream(BitmapUtils.class.getResourceAsStream(name));
    }

    // The product icon
    public static Bitmap getDefaultIcon() {
        return loadResource("default_icon.png");
    }

    // The icon of the follow row
    public static Bitmap getFollowIcon() {
        return loadResource("follow_icon.png");
    }

    // The icon of the QQ group row
    public static Bitmap getQqIcon() {
        return loadResource("qq_icon.png");
    }
}
