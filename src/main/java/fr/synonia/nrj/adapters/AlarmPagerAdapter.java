/*
 * Supplies the two pages of the alarm screen, the alarm page and the sleep page, to a view pager,
 * with upper-cased tab titles read from string resources. Both fragments are created once in the
 * constructor, and that same instance is returned each time its position is requested.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import fr.synonia.nrj.R;
import fr.synonia.nrj.fragments.AlarmPageFragment;
import fr.synonia.nrj.fragments.SleepPageFragment;

import java.util.ArrayList;

public class AlarmPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;
    private Context context;

    public AlarmPagerAdapter(Context context, FragmentManager mgr) {
        super(mgr);
        this.context = context;
        fragments = new ArrayList<>();
        fragments.add(AlarmPageFragment.newInstance());
        fragments.add(SleepPageFragment.newInstance());
    }

    @Override
    public int getCount() {
        // Fixed at two to match the two fragments added in the constructor.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return fragments.get(0);
            case 1:
                return fragments.get(1);
            default:
                // Positions other than 0 and 1 fall back to the alarm page.
                return fragments.get(0);
        }

    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged, so each page is requested again from getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return context.getString(R.string.alarm_tab_title).toUpperCase();
            case 1:
                return context.getString(R.string.sleep_tab_title).toUpperCase();
            default:
                return "";
        }
    }
}
