/*
 * Hosts the alarm screen as tabbed pages: an AlarmPagerAdapter fills a pager whose tabs come from
 * a PagerSlidingTabStrip. The ARG_IS_EMBEDDED argument set by newInstance decides in onResume
 * whether the fragment restyles the action bar and pushes its container below it. The selected tab
 * index is tracked by the page listener, saved in onSaveInstanceState and restored in
 * onViewCreated.
 */
package fr.synonia.nrj.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.astuetz.PagerSlidingTabStrip;

import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.AlarmPagerAdapter;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.ui.views.PageStripViewPager;

public class AlarmFragment extends AbstractFragment {

    // UI
    @BindView(R.id.alarmMainContainer)
    FrameLayout alarmContainer;

    @BindView(R.id.pager)
    PageStripViewPager pager;
    AlarmPagerAdapter pagerAdapter;
    @BindView(R.id.tabs)
    PagerSlidingTabStrip tabs;

    // Vars
    private int selectedPage = 0;

    // Constructor
    public static AlarmFragment newInstance(boolean isEmbededPlayer) {
        // The flag goes into the arguments bundle so it survives the fragment being recreated by
        // the system.
        AlarmFragment fragment = new AlarmFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_IS_EMBEDDED", isEmbededPlayer);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * lifecycle
     */

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (null != actionBar) {
            boolean isEmbededPlayer = false;
            // Missing arguments or a missing key count as not embedded.
            if (null != getArguments() && getArguments().containsKey("ARG_IS_EMBEDDED")) {
                isEmbededPlayer = getArguments().getBoolean("ARG_IS_EMBEDDED", false);
            }

            if (!isEmbededPlayer) {
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.alarm_primary));
                actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);
                actionBar.setTitle("");
            }

            if (!isEmbededPlayer) {
                // The cast requires the container's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) alarmContainer.getLayoutParams();

                // actionBarHeight keeps its previous value when the bar reports 0, so a resume
                // before the bar has a height still uses the last known one. E.g. a bar of 168 px
                // gives the container a 168 px top margin, with its other margins kept.
                if (actionBar.getHeight() != 0) {
                    actionBarHeight = actionBar.getHeight();
                }
                layoutParams.setMargins(layoutParams.leftMargin, actionBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin);
                alarmContainer.setLayoutParams(layoutParams);
            }
        }

        ADBMobileService.getmInstance().setScreenName("Réveil");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPage", selectedPage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagerAdapter = new AlarmPagerAdapter(getActivity(), getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabs.setTextSize((int) getResources().getDimension(R.dimen.pager_strip_textsize));
        // The adapter must be set before setViewPager, since the strip reads the pager's adapter
        // to build its tabs.
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                // Position 1 is the second tab; only selecting it sends a page tag.
                if (position == 1) {
                    Tag.create().setLevel2(R.integer.NRJLevelAlarm).setPage(R.string.NRJPageAlarmSleep).send();
                }
            }
        });

        // A saved index replaces the default 0, so recreation returns to the same tab; without
        // saved state the first tab opens.
        if (null != savedInstanceState && savedInstanceState.containsKey("selectedPage"))
            selectedPage = savedInstanceState.getInt("selectedPage", 0);
        pager.setCurrentItem(selectedPage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm;
    }
}
