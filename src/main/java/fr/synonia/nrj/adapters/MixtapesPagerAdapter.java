/*
 * Supplies a two-page pager: saved mixtapes at position 0 and available mixtapes at position 1,
 * with titles taken from each fragment class. getItemPosition returns POSITION_NONE, so each page
 * is rebuilt whenever notifyDataSetChanged is called.
 */
package fr.synonia.nrj.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import fr.synonia.nrj.fragments.MixtapesAvailableFragment;
import fr.synonia.nrj.fragments.MixtapesSavedFragment;

public class MixtapesPagerAdapter extends FragmentStatePagerAdapter {
    public MixtapesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 are reached, because getCount returns 2.
        switch (position) {
            case 0:
                return MixtapesSavedFragment.newInstance();

            case 1:
                return MixtapesAvailableFragment.newInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return MixtapesSavedFragment.getTitle();

            case 1:
                return MixtapesAvailableFragment.getTitle();
        }
        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
