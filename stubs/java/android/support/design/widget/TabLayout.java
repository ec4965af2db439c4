package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's TabLayout (no registry serves it): a scrolling row of text
 * tabs with an indicator line under the selected one. Joined to a support-v4 ViewPager, it shows
 * one tab per page title, a tap on a tab turns the pager and turning the pager selects the tab.
 */
public class TabLayout extends HorizontalScrollView {

    public static final int MODE_SCROLLABLE = 0;
    public static final int GRAVITY_CENTER = 1;

    public class Tab {
        private final TextView view;

        Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, 0, pad, 0);
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    /**
     * This starts at 0, so no indicator line is drawn until setSelectedTabIndicatorHeight is
     * called. The design library's TabLayout draws a 2dp line by default.
     */
    private int indicatorHeight;
    /**
     * This stub uses fixed grey and black text colors, whereas the design library's TabLayout
     * takes its tab text colors from its style and theme.
     */
    private int textColor = 0xff666666, selectedTextColor = 0xff000000;
    private int selected;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (selected < getChildCount()) {
                    View v = getChildAt(selected);
                    canvas.drawRect(v.getLeft(), getHeight() - indicatorHeight, v.getRight(), getHeight(), indicator);
                }
            }
        };
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicator.setColor(color);
        strip.invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        strip.invalidate();
    }

    public void setTabGravity(int gravity) {
        strip.setGravity(gravity == GRAVITY_CENTER ? Gravity.CENTER : Gravity.START);
    }

    public void setTabMode(int mode) {
        setFillViewport(mode != MODE_SCROLLABLE);
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        textColor = normalColor;
        selectedTextColor = selectedColor;
        select(selected);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(final Tab tab) {
        final int index = tabs.size();
        tabs.add(tab);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
                if (viewPager != null) viewPager.setCurrentItem(index);
            }
        });
        strip.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        select(selected);
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setTextColor(i == index ? selectedTextColor : textColor);
        }
        strip.invalidate();
    }
}
