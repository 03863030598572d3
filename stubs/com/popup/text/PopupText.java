// Stand-in for the text-popup library: a short message shown over a view for a while.
package com.popup.text;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupText {

    private final TextView textView;
    private long animationDuration;
    private long duration;

    public PopupText(Context context) {
        textView = new TextView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xDD212121);
        background.setCornerRadius(dp(8));
        textView.setBackground(background);
        int pad = dp(8);
        textView.setPadding(2 * pad, pad, 2 * pad, pad);
    }

    /** The text, its colour (an ARGB int; -1 is white) and its size in sp. */
    public void setText(String text, int color, int sizeSp) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /** How long the fade in and the fade out each take, in milliseconds. */
    public void setAnimationDuration(long millis) {
        animationDuration = millis;
    }

    /** How long the text stays before it fades out, in milliseconds. */
    public void setDuration(long millis) {
        duration = millis;
    }

    /** Shows the text centred over the anchor, then fades it out and dismisses it. */
    public void show(View anchor) {
        final PopupWindow popup = new PopupWindow(textView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        int y = location[1] + (anchor.getHeight() - textView.getMeasuredHeight()) / 2;
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        textView.setAlpha(0f);
        textView.animate().alpha(1f).setDuration(animationDuration);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.animate().alpha(0f).setDuration(animationDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (popup.isShowing()) popup.dismiss();
                    }
                });
            }
        }, animationDuration + duration);
    }

    private int dp(int value) {
        return Math.round(value * textView.getResources().getDisplayMetrics().density);
    }
}
