/*
 * Builds the splash screen for one GameInfo in three layouts and gives Chinese text for every
 * status message the base class shows. buildLayout picks the layout. A product that needs no unzip
 * gets a weighted top image over a white logo strip. A compact product that needs unzip gets a
 * credits page with two columns side by side, and any other product gets an icon, title and
 * contact page. Each layout stacks rows at their natural height between height-0 spacers whose
 * weights share out the rest, with separate weights for portrait and landscape. When a callback is
 * passed, each layout adds a status line and stores it in statusView for the base class to write
 * into.
 */
package com.talvovo.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovo.model.GameInfo;
import com.talvovo.activity.InstallCallback;
import com.talvovo.bitmap.AssetUtil;
import com.talvovo.bitmap.BitmapUtils;

public class ProductSplash extends UnzipSplash {

    /**
     * Both values pass straight to the base constructor, which also opens the default shared
     * preferences through context, so context must not be null here.
     */
    public ProductSplash(Context context, GameInfo productInfo) {
        super(context, productInfo);
    }

    /**
     * Builds one credit column: a square 83.5 dp icon, the name, then a label chosen by producer.
     */
    private View createItem(Context context, Bitmap image, String name, boolean producer) {
        // A vertical column whose children are centred horizontally, so the icon, name and label
        // share one centre line whatever their widths.
        LinearLayout item = new LinearLayout(context);

        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);

        {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(image);

            // Both sides use the same dp value, so the icon box stays square at every density.
            // With the ImageView's default scale type, an image of another shape is fitted inside
            // the box rather than cropped.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 83.5f), BitmapUtils.dpToPx(context, 83.5f));

            item.addView(imageView, layoutParams);
        }

        {
            TextView textView = new TextView(context);
            textView.setText(name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Color.parseColor("#333333"));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The name row wraps its text, so a longer name widens the whole column; 10.5 dp
            // separates it from the icon.
            layoutParams.topMargin = BitmapUtils.dpToPx(context, 10.5f);

            item.addView(textView, layoutParams);
        }

        {
            TextView textView = new TextView(context);
            // producer selects the first label and is passed for the studio item. The partner item
            // passes false.
            textView.setText(producer ? "出品" : "发布");
            // The label is smaller and lighter than the name (14 dp in 666666 against 16 dp in
            // 333333) and sits 12 dp below it.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(Color.parseColor("#666666"));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = BitmapUtils.dpToPx(context, 12);

            item.addView(textView, layoutParams);
        }

        // The caller adds this column without params, so inside its horizontal row it wraps to the
        // widest of its three children.
        return item;
    }

    /**
     * Adds two weighted rows to parent: a cropped top image and a white strip with the bottom
     * logo. The image row gets 1416 of 1726 weight parts in portrait, about 82 percent of the free
     * height, and 810 of 1080, exactly 75 percent, in landscape.
     */
    private void buildBannerLayout(LinearLayout parent, boolean portrait, InstallCallback callback) {
        {
            // A RelativeLayout lets the status line lie over the bottom of the image instead of
            // taking a row of its own.
            RelativeLayout container = new RelativeLayout(context);

            {
                ImageView imageView = new ImageView(context);

                // These LinearLayout params are for the container, which is the child of parent;
                // the ImageView gets its own RelativeLayout params below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

                Bitmap bitmap;
                if (portrait) {
                    // Portrait and landscape load different top images, so the picture suits the
                    // shape of the row it fills.
                    layoutParams.weight = 1416;
                    bitmap = AssetUtil.loadTopPortraitImage(context);
                } else {
                    layoutParams.weight = 810;
                    bitmap = AssetUtil.loadTopLandscapeImage(context);
                }

                imageView.setImageBitmap(bitmap);

                parent.addView(container, layoutParams);

                // CENTER_CROP fills the whole row and trims the overflow, so the weighted height
                // never leaves empty bands; the grey background shows wherever the bitmap does not
                // paint.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(Color.GRAY);

                container.addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            // The status line exists only when setupView found data.zip and passed a callback;
            // otherwise statusView stays null and the base class skips its status writes.
            if (callback != null) {
                TextView textView = new TextView(context);
                textView.setText("XXXXXX");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(Color.parseColor("#333333"));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Bottom-aligned, centred and lifted 10 dp, the text sits over the lower edge of
                // the image.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = BitmapUtils.dpToPx(context, 10);

                container.addView(textView, layoutParams);

                // Handing the view to statusView lets the base class replace this starting text
                // with progress, done or error messages.
                statusView = textView;
            }
        }

        {
            LinearLayout container = new LinearLayout(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

            if (portrait) {
                // These weights pair with 1416 and 810 for the image row above; change both
                // together to keep the split.
                layoutParams.weight = 310;
            } else {
                layoutParams.weight = 270;
            }

            container.setBackgroundColor(Color.WHITE);

            parent.addView(container, layoutParams);

            // CENTER gravity puts the logo, added at its own bitmap size, in the middle of the
            // white strip.
            container.setGravity(Gravity.CENTER);

            {
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(AssetUtil.loadBottomLogo(context));

                container.addView(imageView);
            }
        }
    }

    /**
     * Stacks the default icon, an optional status line, the title, a blank line, the subtitle and
     * two contact lines, each at natural height, with a weighted spacer between neighbours.
     * Without the status line, the spacer weights add to 873 in portrait, so the first spacer
     * takes 264/873, about 30 percent, of the free height. In landscape they add to 384. The
     * status block adds 118 and 127 in portrait, for 1118, and 27 and 22 in landscape, for 433.
     */
    private void buildInfoLayout(LinearLayout parent, boolean portrait, InstallCallback callback) {
        {
            View view = new View(context);

            // A spacer has no background, so only its height matters. Height 0 with a weight gives
            // it a share of the free height rather than a size of its own.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 264;
            } else {
                layoutParams.weight = 110;
            }

            parent.addView(view, layoutParams);
        }

        {
            ImageView imageView = new ImageView(context);
            // Added at bitmap size with no weight, the icon keeps its size while the spacers
            // around it stretch or shrink.
            imageView.setImageBitmap(BitmapUtils.getDefaultIcon());

            parent.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 246;
            } else {
                layoutParams.weight = 92;
            }

            parent.addView(view, layoutParams);
        }

        // The status line and its two spacers appear only with a callback. The other weights stay
        // the same either way, so adding it takes height from every gap in proportion.
        if (callback != null) {
            {
                View view = new View(context);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

                if (portrait) {
                    layoutParams.weight = 118;
                } else {
                    layoutParams.weight = 27;
                }

                parent.addView(view, layoutParams);
            }

            {
                TextView textView = new TextView(context);
                // It starts blank; the base class fills it in once progress, a finish or an error
                // is reported.
                textView.setText("");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(Color.parseColor("#333333"));

                parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                statusView = textView;
            }

            {
                View view = new View(context);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

                if (portrait) {
                    layoutParams.weight = 127;
                } else {
                    layoutParams.weight = 22;
                }

                parent.addView(view, layoutParams);
            }
        }

        {
            TextView textView = new TextView(context);
            // productInfo must not be null here; a null title only leaves this line empty.
            textView.setText(productInfo.title);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

            textView.setTextColor(Color.parseColor("#333333"));

            parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 44;
            } else {
                layoutParams.weight = 32;
            }

            parent.addView(view, layoutParams);
        }

        {
            TextView textView = new TextView(context);
            // Even with empty text, a TextView measures one line at its 16 dp size, so this row
            // keeps a fixed height between the title and the subtitle.
            textView.setText("");

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            textView.setTextColor(Color.parseColor("#666666"));

            parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 24;
            } else {
                layoutParams.weight = 20;
            }

            parent.addView(view, layoutParams);
        }

        {
            TextView textView = new TextView(context);
            textView.setText(productInfo.subtitle);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            // The subtitle's orange sets it apart from the dark and grey text around it.
            textView.setTextColor(Color.parseColor("#E58D27"));

            parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 233;
            } else {
                layoutParams.weight = 80;
            }

            parent.addView(view, layoutParams);
        }

        {
            LinearLayout container = new LinearLayout(context);

            // A LinearLayout is horizontal by default, so only portrait needs this switch: there
            // the two contact lines stack, while in landscape they sit side by side.
            if (portrait) {
                container.setOrientation(LinearLayout.VERTICAL);
            }

            {
                TextView textView = new TextView(context);

                // The icon is drawn at its intrinsic size left of the text with 12 dp between
                // them; CENTER_VERTICAL lines the text up with the middle of the icon.
                textView.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));

                Drawable drawable = new BitmapDrawable(context.getResources(), BitmapUtils.getQqIcon());

                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                textView.setText("QQ群：100000001");

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(Color.parseColor("#333333"));

                textView.setGravity(Gravity.CENTER_VERTICAL);

                container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            {
                TextView textView = new TextView(context);

                textView.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));

                Drawable drawable = new BitmapDrawable(context.getResources(), BitmapUtils.getFollowIcon());

                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                textView.setText("关注：示例工作室（example_studio）");

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(Color.parseColor("#333333"));

                textView.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Portrait puts 10 dp above the second line; landscape instead puts 128 dp to its
                // left, the gap between the two lines in one row.
                if (portrait) {
                    layoutParams.topMargin = BitmapUtils.dpToPx(context, 10);
                } else {
                    layoutParams.leftMargin = BitmapUtils.dpToPx(context, 128);
                }

                container.addView(textView, layoutParams);
            }

            // The row wraps its content, so in portrait it is as wide as the longer line, and in
            // landscape as wide as both lines plus 128 dp.
            parent.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                // The last spacer, 62 or 50, keeps a gap between the contact lines and the bottom
                // edge.
                layoutParams.weight = 62;
            } else {
                layoutParams.weight = 50;
            }

            parent.addView(view, layoutParams);
        }
    }

    /**
     * Lays out a heading between two short rules, the two credit columns, an optional status line,
     * then the title, subtitle and contact lines, again with weighted height-0 spacers between
     * rows. The spacer weights add to 843 in portrait and 341 in landscape, or 1088 and 390 with
     * the status block. The 21 above the subtitle is the same in both orientations, so in portrait
     * it gets 21/843, about 2.5 percent, of the free height.
     */
    private void buildTeamLayout(LinearLayout parent, boolean portrait, InstallCallback callback) {
        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 252;
            } else {
                layoutParams.weight = 98;
            }

            parent.addView(view, layoutParams);
        }

        {
            LinearLayout container = new LinearLayout(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // CENTER_VERTICAL centres the 1 dp rules on the heading's text height, so they read as
            // lines through its middle.
            container.setGravity(Gravity.CENTER_VERTICAL);

            parent.addView(container, layoutParams);

            {
                View view = new View(context);

                view.setBackgroundColor(Color.parseColor("#666666"));

                // Each rule is 25 dp wide and 1 dp tall and shows only through its background
                // colour.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 25), BitmapUtils.dpToPx(context, 1));

                container.addView(view, p);
            }

            {
                TextView textView = new TextView(context);
                textView.setText("联合首发");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Color.parseColor("#333333"));

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Equal 10 dp margins keep the heading evenly spaced from both rules.
                p.leftMargin = BitmapUtils.dpToPx(context, 10);
                p.rightMargin = BitmapUtils.dpToPx(context, 10);

                container.addView(textView, p);
            }

            {
                View view = new View(context);

                view.setBackgroundColor(Color.parseColor("#666666"));

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 25), BitmapUtils.dpToPx(context, 1));

                container.addView(view, p);
            }
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 87;
            } else {
                layoutParams.weight = 44;
            }

            parent.addView(view, layoutParams);
        }

        {
            LinearLayout container = new LinearLayout(context);

            // This row is horizontal by default, so the two credit columns sit side by side with
            // the gap view between them.
            parent.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            {
                View item = createItem(context, AssetUtil.loadStudioLogo(context), "示例工作室", true);

                container.addView(item);
            }

            {
                View view = new View(context);

                LinearLayout.LayoutParams p;

                if (portrait) {
                    // The gap between the columns is 59 dp in portrait and 99 dp in landscape; its
                    // 1 pixel height shows nothing, since the view draws nothing.
                    p = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 59), 1);
                } else {
                    p = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 99), 1);
                }

                container.addView(view, p);
            }

            {
                // A null partner name leaves the middle line of this column empty, while the icon
                // and label still show.
                View item = createItem(context, AssetUtil.loadChannelImage(context), productInfo.partner, false);
                container.addView(item);
            }
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 270;
            } else {
                layoutParams.weight = 74;
            }

            parent.addView(view, layoutParams);
        }

        // The same optional status block as on the info page, with the same weights, placed here
        // between the credits and the title.
        if (callback != null) {
            {
                View view = new View(context);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

                if (portrait) {
                    layoutParams.weight = 118;
                } else {
                    layoutParams.weight = 27;
                }

                parent.addView(view, layoutParams);
            }

            {
                TextView textView = new TextView(context);
                textView.setText("");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setTextColor(Color.parseColor("#333333"));

                parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                statusView = textView;
            }

            {
                View view = new View(context);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

                if (portrait) {
                    layoutParams.weight = 127;
                } else {
                    layoutParams.weight = 22;
                }

                parent.addView(view, layoutParams);
            }
        }

        {
            TextView textView = new TextView(context);
            textView.setText(productInfo.title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTextColor(Color.parseColor("#333333"));

            parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);
            // Unlike the other spacers, this weight does not change with orientation.
            layoutParams.weight = 21;

            parent.addView(view, layoutParams);
        }

        {
            TextView textView = new TextView(context);
            textView.setText(productInfo.subtitle);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(Color.parseColor("#E58D27"));

            parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                layoutParams.weight = 152;
            } else {
                layoutParams.weight = 56;
            }

            parent.addView(view, layoutParams);
        }

        {
            LinearLayout container = new LinearLayout(context);

            if (portrait) {
                // As on the info page, only portrait needs the vertical switch to stack the two
                // contact lines.
                container.setOrientation(LinearLayout.VERTICAL);
            }

            {
                TextView textView = new TextView(context);

                textView.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));

                Drawable drawable = new BitmapDrawable(context.getResources(), BitmapUtils.getQqIcon());

                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                textView.setText("QQ群：100000002");

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(Color.parseColor("#333333"));

                textView.setGravity(Gravity.CENTER_VERTICAL);

                container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            {
                TextView textView = new TextView(context);

                textView.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));

                Drawable drawable = new BitmapDrawable(context.getResources(), BitmapUtils.getFollowIcon());

                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                textView.setText("关注：示例工作室（example_studio）");

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(Color.parseColor("#333333"));

                textView.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (portrait) {
                    layoutParams.topMargin = BitmapUtils.dpToPx(context, 10);
                } else {
                    // In landscape, 128 dp separates the two lines in one row.
                    layoutParams.leftMargin = BitmapUtils.dpToPx(context, 128);
                }

                container.addView(textView, layoutParams);
            }

            parent.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        {
            View view = new View(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 0);

            if (portrait) {
                // Bottom spacer: 61 in portrait, 48 in landscape.
                layoutParams.weight = 61;
            } else {
                layoutParams.weight = 48;
            }

            parent.addView(view, layoutParams);
        }
    }

    @Override
    protected String getUnzippingText() {
        // The trailing space separates this text from the percent the base class appends, giving
        // for example 数据解压中... 25%.
        return "数据解压中... ";
    }

    @Override
    protected void buildLayout(LinearLayout parent, boolean portrait, InstallCallback callback) {
        // needsUnzip and compact pick the layout: both true gives the credits page, needsUnzip
        // alone gives the info page, and needsUnzip false gives the banner whatever compact holds.
        if (productInfo.needsUnzip()) {
            if (productInfo.compact) {
                buildTeamLayout(parent, portrait, callback);
            } else {
                buildInfoLayout(parent, portrait, callback);
            }
        } else {
            buildBannerLayout(parent, portrait, callback);
        }
    }

    @Override
    protected String getDoneText() {
        return "数据解压完成";
    }

    @Override
    protected String getFailText() {
        // Shown after an extraction error; a tap on the status line then runs the extraction
        // again.
        return "数据解压失败，请点击重试！";
    }

    @Override
    protected String getPermissionText() {
        // Returned as the rationale message to the permission helper for the storage request.
        return "未开启存储权限会对您的存档使用造成影响，您可以在【应用权限管理】中手动开启存储权限~";
    }

    @Override
    protected String getNoSdcardText() {
        // Shown when StorageUtil reports no external storage; the base class also sets hasError,
        // so a tap starts again from the permission request.
        return "请确认是否有SDCard！";
    }

    @Override
    protected String getNoSpaceText() {
        // Shown when the data.zip asset is longer than the space StorageUtil reports as available.
        return "请确认SDCard空间是否足够！";
    }

    @Override
    protected String getNoPermissionText() {
        // Shown when the storage permission is denied or the request is cancelled.
        return "请确认权限是否允许！";
    }
}
