/*
 * Builds and styles a 20 dp strip laid over an activity. generateBar adds a hidden full-width bar
 * holding a horizontal ProgressBar with a TextView on top. show makes it visible and applies a
 * Params snapshot of colours, progress, text, alignment and an optional icon. A Bar must come from
 * generateBar before show, since show relies on its views and activity.
 */
package com.zalrevio.plugin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalrevio.core.utils.DimenConvert;

public class TopWidget {

    public static class Params {
        public String imagePath;
        public String text;
        /**
         * Colour strings go to Color.parseColor in show, which throws IllegalArgumentException for
         * a malformed value.
         */
        public String textColor = "#FFFFFF";
        /**
         * 0靠左，1居中， 2靠右
         */
        public String textAlignment = "1";
        public String backgroundColor = "#0099ff";
        public String progressColor = "#2162BD";
        /**
         * A fraction, not a percentage: show multiplies it by the max of 100 and truncates, so
         * 0.375 shows 37.
         */
        public float progress = 0f;
        /**
         * False makes AppInitImpl hide existing bars instead of calling show.
         */
        public boolean show = true;
    }

    public static class Bar {
        public Activity activity;
        public FrameLayout layout;
        public TextView textView;
        public ProgressBar progressBar;
    }

    public static Bar generateBar(Activity activity) {
        Bar topWidget = new Bar();
        topWidget.layout = new FrameLayout(activity);
        // Starts hidden; show makes it visible.
        topWidget.layout.setVisibility(View.GONE);

        topWidget.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        topWidget.progressBar.setMax(100);
        topWidget.progressBar.setMinimumHeight(DimenConvert.dp2px(20));
        // The progress bar fills the whole strip and so acts as its background, with the text view
        // added after it drawn on top.
        topWidget.layout.addView(topWidget.progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        topWidget.textView = new TextView(activity);
        topWidget.textView.setTextSize(11f);
        topWidget.textView.setGravity(Gravity.CENTER);
        topWidget.layout.addView(topWidget.textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        topWidget.activity = activity;
        // addContentView lays the strip over the existing content instead of replacing it.
        activity.addContentView(topWidget.layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenConvert.dp2px(20)));
        return topWidget;
    }

    public static void show(@NonNull final Bar bar, @NonNull Params params) {
        bar.layout.setVisibility(View.VISIBLE);
        // The ids mark layer 0 as the background and layer 1 as the progress layer, which
        // ProgressBar clips horizontally from the start edge. A fresh drawable is built on every
        // call, so both colours can change between calls.
        bar.progressBar.setProgressDrawable(new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.parseColor(params.backgroundColor)),
                new ClipDrawable(new ColorDrawable(Color.parseColor(params.progressColor)), Gravity.START, ClipDrawable.HORIZONTAL)
        }) {
            {
                setId(0, android.R.id.background);
                setId(1, android.R.id.progress);
            }
        });
        bar.progressBar.setProgress((int) (bar.progressBar.getMax() * params.progress));
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bar.textView.getLayoutParams();
        // 0 aligns to the start and 2 to the end; any other value, including the default 1,
        // centres the text.
        switch (params.textAlignment) {
            case "0":
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                break;
            case "2":
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
            default:
                layoutParams.gravity = Gravity.CENTER;
                break;
        }
        bar.textView.setLayoutParams(layoutParams);
        bar.textView.setTextColor(Color.parseColor(params.textColor));
        bar.textView.setText(params.text);
        // An empty path clears any icon left by an earlier call. Otherwise the icon loads
        // asynchronously and is placed at the start of the text, with 2 dp padding, once ready.
        if (TextUtils.isEmpty(params.imagePath)) {
            bar.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Glide.with(bar.activity).load(params.imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    bar.textView.setCompoundDrawablePadding(DimenConvert.dp2px(2));
                    bar.textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bar.activity.getResources(), resource), null, null, null);
                }
            });
        }
    }
}
