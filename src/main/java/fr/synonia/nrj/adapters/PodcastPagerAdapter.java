/*
 * Provides one pager page per podcast; each page is an episode list fragment built from that
 * podcast and the shared list of all episodes. setPodcasts replaces both lists by copying into the
 * adapter's own lists, then notifies the pager. Because getItemPosition returns POSITION_NONE,
 * every existing page is then recreated rather than reused.
 */
package fr.synonia.nrj.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import fr.synonia.nrj.fragments.PodcastEpisodesListFragment;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;

import java.util.ArrayList;

public class PodcastPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Podcast> podcasts = new ArrayList<>();
    private ArrayList<PodcastEpisode> episodes = new ArrayList<>();

    public PodcastPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return podcasts.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets the full episode list held by the adapter, and the third argument is
        // always null here.
        return PodcastEpisodesListFragment.newInstance(podcasts.get(position), episodes, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return podcasts.get(position).getTitle();
    }

    public void setPodcasts(ArrayList<Podcast> podcasts, ArrayList<PodcastEpisode> episodes) {
        this.podcasts.clear();
        this.podcasts.addAll(podcasts);

        this.episodes.clear();
        this.episodes.addAll(episodes);

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
