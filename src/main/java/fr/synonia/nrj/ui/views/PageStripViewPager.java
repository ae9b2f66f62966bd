package fr.synonia.nrj.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the alarm and sleep-timer pages, under their tab strip.
 */
public class PageStripViewPager extends ViewPager {

    public PageStripViewPager(Context context) {
        super(context);
    }

    public PageStripViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
