// Stand-in for VolxFastScroll: a letter bar at the right edge of a FrameLayout that scrolls a RecyclerView.
package com.volcaniccoder.volxfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Volx {
    private final Builder b;
    private final float density;
    private final LinearLayout bar;
    private final TextView middle;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideMiddle;
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private int active = -1;

    private Volx(Builder builder) {
        b = builder;
        Context context = b.parentLayout.getContext();
        density = context.getResources().getDisplayMetrics().density;

        bar = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int height = (int) (MeasureSpec.getSize(heightMeasureSpec) * Math.min(1f, b.barHeightRatio));
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                post(Volx.this::applyTextSize);
            }
        };
        bar.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable barBackground = new GradientDrawable();
        barBackground.setColor(b.backgroundColor);
        barBackground.setStroke(dp(b.rightStrokeWidth), b.rightStrokeColor);
        bar.setBackground(barBackground);
        bar.setOnTouchListener(this::onBarTouch);
        b.parentLayout.addView(bar, new FrameLayout.LayoutParams(dp(b.barWidth),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        middle = new TextView(context);
        middle.setGravity(Gravity.CENTER);
        middle.setTextColor(b.middleTextColor);
        middle.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.middleTextSize);
        GradientDrawable middleBackground = new GradientDrawable();
        middleBackground.setShape(GradientDrawable.OVAL);
        middleBackground.setColor(b.middleBackgroundColor);
        middleBackground.setStroke(dp(b.middleStrokeWidth), b.middleStrokeColor);
        middle.setBackground(middleBackground);
        middle.setVisibility(View.GONE);
        b.parentLayout.addView(middle, new FrameLayout.LayoutParams(dp(b.middleLayoutSize),
                dp(b.middleLayoutSize), Gravity.CENTER));
        hideMiddle = () -> middle.setVisibility(View.GONE);

        notifyValueDataChanged();
    }

    /** Reads the adapter's list again and rebuilds the letters of the bar. */
    public void notifyValueDataChanged() {
        letters.clear();
        positions.clear();
        active = -1;
        bar.removeAllViews();
        RecyclerView.Adapter<?> adapter = b.recyclerView.getAdapter();
        List<?> list = adapter instanceof IVolxAdapter ? ((IVolxAdapter<?>) adapter).getList() : null;
        if (list != null && list.size() >= b.minItem) {
            Map<String, Integer> first = new LinkedHashMap<>();
            for (int i = 0; i < list.size(); i++) {
                String value = valueOf(list.get(i));
                if (value != null && !value.isEmpty()) {
                    String letter = value.substring(0, 1).toUpperCase(Locale.ROOT);
                    if (!first.containsKey(letter)) {
                        first.put(letter, i);
                    }
                }
            }
            letters.addAll(first.keySet());
            positions.addAll(first.values());
        }
        for (String letter : letters) {
            TextView text = new TextView(bar.getContext());
            text.setText(letter);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(b.textColor);
            text.setIncludeFontPadding(false);
            bar.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        bar.setVisibility(letters.isEmpty() ? View.GONE : View.VISIBLE);
        applyTextSize();
    }

    private static String valueOf(Object item) {
        if (item == null) {
            return null;
        }
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ValueArea.class)) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(item);
                        return value == null ? null : value.toString().trim();
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private void applyTextSize() {
        float px;
        if (b.textSize > 0) {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSize,
                    bar.getResources().getDisplayMetrics());
        } else {
            // Fit: the smaller of a letter cell's height and the bar's width, with some margin.
            float cell = letters.isEmpty() || bar.getHeight() == 0
                    ? dp(14) : (float) bar.getHeight() / letters.size();
            px = Math.max(1f, Math.min(cell * 0.75f, dp(b.barWidth) * 0.6f));
        }
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView text = (TextView) bar.getChildAt(i);
            if (text.getTextSize() != px) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        }
    }

    private boolean onBarTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (letters.isEmpty() || bar.getHeight() == 0) {
                return true;
            }
            v.getParent().requestDisallowInterceptTouchEvent(true);
            int index = (int) (event.getY() * letters.size() / bar.getHeight());
            index = Math.max(0, Math.min(letters.size() - 1, index));
            if (index != active) {
                setActive(index);
                RecyclerView.LayoutManager lm = b.recyclerView.getLayoutManager();
                if (lm != null) {
                    lm.scrollToPosition(positions.get(index));
                }
                middle.setText(letters.get(index));
            }
            middle.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideMiddle);
            handler.postDelayed(hideMiddle, b.delayMillis);
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setActive(-1);
            return true;
        }
        return false;
    }

    private void setActive(int index) {
        if (active >= 0 && active < bar.getChildCount()) {
            bar.getChildAt(active).setBackgroundColor(Color.TRANSPARENT);
        }
        active = index;
        if (active >= 0) {
            bar.getChildAt(active).setBackgroundColor(b.activeColor);
        }
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    public static class Builder {
        private RecyclerView recyclerView;
        private FrameLayout parentLayout;
        private int activeColor = Color.DKGRAY;
        private int backgroundColor = Color.GRAY;
        private int textColor = Color.WHITE;
        private int barWidth = 24;
        private float barHeightRatio = 1f;
        private int textSize = 0;
        private int middleTextSize = 16;
        private int middleLayoutSize = 48;
        private int middleBackgroundColor = Color.GRAY;
        private int middleTextColor = Color.WHITE;
        private int middleStrokeWidth = 0;
        private int middleStrokeColor = Color.WHITE;
        private int rightStrokeWidth = 0;
        private int rightStrokeColor = Color.TRANSPARENT;
        private int minItem = 0;
        private int delayMillis = 1000;

        public Builder setUserRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder setParentLayout(FrameLayout parentLayout) {
            this.parentLayout = parentLayout;
            return this;
        }

        public Builder setActiveColor(int color) {
            activeColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setBarWidth(int dp) {
            barWidth = dp;
            return this;
        }

        public Builder setBarHeightRatio(float ratio) {
            barHeightRatio = ratio;
            return this;
        }

        public Builder setTextSize(int sp) {
            textSize = sp;
            return this;
        }

        public Builder setMiddleTextSize(int sp) {
            middleTextSize = sp;
            return this;
        }

        public Builder setMiddleLayoutSize(int dp) {
            middleLayoutSize = dp;
            return this;
        }

        public Builder setMiddleBackgroundColor(int color) {
            middleBackgroundColor = color;
            return this;
        }

        public Builder setMiddleTextColor(int color) {
            middleTextColor = color;
            return this;
        }

        public Builder setMiddleStrokeWidth(int dp) {
            middleStrokeWidth = dp;
            return this;
        }

        public Builder setMiddleStrokeColor(int color) {
            middleStrokeColor = color;
            return this;
        }

        public Builder setRightStrokeWidth(int dp) {
            rightStrokeWidth = dp;
            return this;
        }

        public Builder setRightStrokeColor(int color) {
            rightStrokeColor = color;
            return this;
        }

        public Builder setMinItem(int count) {
            minItem = count;
            return this;
        }

        public Builder setDelayMillis(int millis) {
            delayMillis = millis;
            return this;
        }

        public Volx build() {
            if (recyclerView == null || parentLayout == null) {
                throw new IllegalStateException("Volx needs a RecyclerView and a parent FrameLayout");
            }
            return new Volx(this);
        }
    }
}
