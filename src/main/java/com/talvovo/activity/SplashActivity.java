/*
 * Builds the launcher screen in code as a white, vertical, horizontally centred layout that
 * ProductSplash fills. The splash's inputs come from a GameInfo read out of string and boolean
 * resources. The activity keeps one PermissionHelper, hands it to the splash and forwards every
 * permission result to it, so a request the splash starts through the helper comes back to that
 * request's callback.
 */
package com.talvovo.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bravilor.lurking.android.full.R;
import com.talvovo.bitmap.PermissionHelper;
import com.talvovo.model.GameInfo;
import com.talvovo.splash.ProductSplash;

/**
 * The launcher activity: shows the splash of the product that the resources describe.
 */
public class SplashActivity extends Activity {

    /**
     * Must be the same instance given to the splash and called from onRequestPermissionsResult; a
     * fresh instance has no callback and drops the result.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setBackgroundColor(Color.WHITE);

        Resources resources = getResources();
        // Rebuilt from resources on every onCreate; nothing is read from savedInstanceState.
        GameInfo gameInfo = new GameInfo();
        gameInfo.title = resources.getString(R.string.game_title);
        gameInfo.subtitle = resources.getString(R.string.game_subtitle);
        gameInfo.partner = resources.getString(R.string.game_partner);
        gameInfo.compact = resources.getBoolean(R.bool.game_compact);
        gameInfo.unzip = resources.getBoolean(R.bool.game_needs_unzip);

        ProductSplash splash = new ProductSplash(this, gameInfo);
        splash.setPermissionHelper(permissionHelper);
        splash.setupView(parent);

        setContentView(parent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results go straight to the helper, which passes them to the callback of its latest
        // request.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
