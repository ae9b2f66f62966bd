/*
 * Shows one podcast's episodes in a list grouped under day headers and plays an episode when it is
 * tapped. The podcast, its episodes and an optional episode id to auto-play come in through the
 * arguments built by newInstance; onCreateView reads them before onViewCreated builds the adapter,
 * the section headers and the click handlers. A tap goes through playEpisode, which may first ask
 * the user to log in and may open FormActivity. The answer to that form returns through
 * onActivityResult. Player events from the bus refresh every row so the list shows the current
 * playing state.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.FormActivity;
import fr.synonia.nrj.adapters.PodcastEpisodesListAdapter;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.decorators.RecyclerSectionItemDecoration;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Fragment displaying the episodes of a podcast.
 *
 * A header is displayed above the list of episodes to display the image of the podcast.
 *
 * When an episode is tapped, it is started in the Player.
 */
public class PodcastEpisodesListFragment extends AbstractFragment {

  /**
   * Optional binding: this view may be absent from the inflated layout, in which case the field
   * stays null.
   */
  @BindView(R.id.podcast_image_container)
  @Nullable
  ConstraintLayout podcastsRootView;

  @BindView(R.id.podcastsRecyclerView)
  RecyclerView podcastsRecyclerView;

  @BindView(R.id.podcastBlurView)
  @Nullable
  View podcastImageContainer;

  @BindView(R.id.podcastHeaderImageView)
  @Nullable
  ImageView podcastImage;

  @BindView(R.id.podcast_name_tv)
  @Nullable
  TextView podcastNameTv;

  private PodcastEpisodesListAdapter adapter;
  private ArrayList<PodcastEpisode> episodes;
  private Podcast podcast;
  /**
   * Stays -1 unless the arguments supply an episode id; -1 means no episode is played
   * automatically.
   */
  private Integer episodeIdToPlay = -1;

  /**
   * Remembered so that a second tap on the same episode does not restart it for a logged-in user.
   */
  private PodcastEpisode currentEpisode;

  /**
   * Target receiving a loaded picture and putting it in the background field and header image if they exist
   */
  private Target picassoTarget = new Target() {
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      // set the animation of transition between the old and the new image
      if (podcastsRootView != null) {
        // Started before the views change, so the changes below are animated as one transition.
        TransitionManager.beginDelayedTransition(podcastsRootView);
      }

      // set the new image to background of the podcast
      if (podcastImageContainer != null) {
        podcastImageContainer.setBackground(new BitmapDrawable(BaseApplication.Companion.getContext().getResources(), PodcastEpisodesListAdapter.blur(getContext(), bitmap)));
      }

      // set the new header image of the podcast
      if (podcastImage != null) {
        podcastImage.setImageBitmap(bitmap);
      }

      if (podcastImageContainer != null) {
        // Must follow setBackground, because getBackground returns the blurred drawable just set
        // there. 200 out of 255 leaves the blurred picture slightly see-through.
        podcastImageContainer.getBackground().setAlpha(200);
      }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
  };

  /**
   * Opens FormActivity only when all of these hold: a form exists, the infos are loaded, the form
   * is enabled, the saved capping time has passed, and the form was not yet validated. Otherwise
   * it does nothing, and the caller plays the episode anyway.
   */
  private void launchForm(PodcastEpisode podcast) {
    if (BaseApplication.Companion.getForm() != null) {
      if (BaseApplication.getInfos() != null) {
        if (BaseApplication.getInfos().isFormEnabled()) {
          // check if saved capping time is over and the form has not been validated
          Calendar calendar = Calendar.getInstance();
          if ((SharedUtils.getInstance(getActivity()).getLastCapping().before(calendar.getTime())) && !SharedUtils.getInstance(getActivity()).hasValidateForm()) {
            // go to form activity
            Intent intent = new Intent(getActivity(), FormActivity.class);
            intent.putExtra("PODCAST", podcast);
            // The result arrives in onActivityResult under the same request code, 2364.
            startActivityForResult(intent, 2364);
          }
        }
      }
    }
  }

  /**
   * Marks a section start wherever an episode's day title differs from the title of the row above
   * it. For example, two episodes published on the same day give equal titles, so only the first
   * of them starts a section.
   */
  private RecyclerSectionItemDecoration.SectionCallback createSectionCallback(final List<PodcastEpisode> episodes) {
    return new RecyclerSectionItemDecoration.SectionCallback() {
      @Override
      public boolean isSection(int position) {
        int p = 0;
        // Positions past the end are clamped to the last index, so the decoration never reads
        // outside the list.
        if (position >= episodes.size()) {
          p = episodes.size() - 1;
        } else {
          p = position;
        }
        // Position 0 always starts a section, and the short-circuit keeps p - 1 from being read
        // there.
        boolean isSection = p == 0 || !(generatePodcastItemTitle(episodes.get(p).getPublicationDate()).equals(generatePodcastItemTitle(episodes.get(p - 1).getPublicationDate())));
        return isSection;
      }

      @Override
      public CharSequence getSectionHeader(int position) {
        if (position >= episodes.size()) {
          PodcastEpisode episode = episodes.get(episodes.size() - 1);
          return generatePodcastItemTitle(episode.getPublicationDate());
        } else {
          PodcastEpisode episode = episodes.get(position);
          return generatePodcastItemTitle(episode.getPublicationDate());
        }
      }
    };
  }

  /**
   * Runs only when the episode differs from the current one or the user is not logged in. A
   * repeated tap by a logged-in user is therefore ignored.
   */
  private void playEpisode(PodcastEpisode episode) {
    if (currentEpisode == null || !currentEpisode.equals(episode) || !SharedUtils.getInstance(getActivity()).isLoggedIn()) {
      currentEpisode = episode;

      // Load the thumbnail
      PicassoUtils.with(getContext())
          .load(currentEpisode.getThumbnail())
          .into(picassoTarget);

      Tag.create()
        .setLevel2(R.integer.NRJLevelPodcasts)
        .setChapter(R.string.NRJChapterPodcasts)
        .setSubChapter(String.format(Locale.getDefault(), "podcasts_%s", podcast.getTitle()))
        .setPage(currentEpisode.getTitle())
        .send();

      // When podcasts are restricted and the user is logged out, playback waits for the login
      // callback and starts only if that login succeeded.
      if (!SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn() && Objects.requireNonNull(BaseApplication.getInfos()).getPodcastRestricted()) {
        NRJAuth.INSTANCE.login((AppCompatActivity) requireActivity(), user -> {
          if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn()) {
            currentEpisode.setPodcast(podcast);
            launchForm(currentEpisode);
            NRJPlayer.getInstance().play(currentEpisode);
          }
          return null;
        });
      } else {
        currentEpisode.setPodcast(podcast);
        launchForm(currentEpisode);
        NRJPlayer.getInstance().play(currentEpisode);
      }
    }
  }

  /**
   * Keys must match the ones read in onCreateView. episodeId must not be null, since putInt
   * unboxes it.
   */
  public static PodcastEpisodesListFragment newInstance(Podcast podcast, ArrayList<PodcastEpisode> episode, Integer episodeId) {
    PodcastEpisodesListFragment fragment = new PodcastEpisodesListFragment();
    Bundle args = new Bundle();
    args.putParcelable("PODCAST", podcast);
    args.putInt("EPISODE_ID_TO_PLAY", episodeId);
    args.putParcelableArrayList("EPISODES", episode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public boolean registerBus() {
    return true;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_podcasts_list_tablet;
  }

  /**
   * Weekday indexes follow Calendar.DAY_OF_WEEK, 1 (Sunday) to 7. The array from getWeekdays
   * leaves index 0 empty, so the index is used directly. Anything outside that range yields
   * "wrong".
   */
  String getWeekdayName(int weekday) {
    String[] weekDays = new DateFormatSymbols().getWeekdays();

    if (weekday < 1 || weekday > 7) {
      return "wrong";
    } else {
      return weekDays[weekday];
    }
  }

  /**
   * Gets the month name
   *
   * @param month the index of the month
   * @return the month name
   */
  String getMonthName(int month) {
    String[] monthArray = new DateFormatSymbols().getMonths();
    // Month indexes follow Calendar.MONTH, 0 to 11, and match the array from getMonths.
    if (month < 0 || month > 11) {
      return "wrong";
    } else {
      return monthArray[month];
    }
  }

  /**
   * Generates a title according to the publication date
   *
   * @param dateString date as a string
   * @return a string for the title
   */
  public String generatePodcastItemTitle(String dateString) {
    if (dateString != null) {
      Calendar calendar = Calendar.getInstance();

      DateFormat df;
      df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

      // Read before setTime overwrites the calendar with the publication date.
      Integer currentYear = calendar.get(Calendar.YEAR);

      try {
        calendar.setTime(df.parse(dateString));
        // The year is appended only for dates outside the current year. Otherwise the title holds
        // just the weekday, day number and month, all upper-cased except the day number.
        if (currentYear != calendar.get(Calendar.YEAR)) {
          return String.format(getString(R.string.filter_podcast_title), getString(R.string.podcast_of_text), getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)).toUpperCase(), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), getMonthName(calendar.get(Calendar.MONTH)).toUpperCase() + " " + calendar.get(Calendar.YEAR));
        } else {
          return String.format(getString(R.string.filter_podcast_title), getString(R.string.podcast_of_text), getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)).toUpperCase(), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), getMonthName(calendar.get(Calendar.MONTH)).toUpperCase());
        }
      } catch (ParseException e) {
        return "";
      }
    } else {
      return "";
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if (requestCode == 2364) {
      // 2342 is accepted alongside RESULT_OK. Either way, the episode sent back under "PODCAST" is
      // played with the fragment's podcast attached.
      if (resultCode == Activity.RESULT_OK || resultCode == 2342) {
        // go to podcast when result ok
        if (intent.hasExtra("PODCAST")) {
          PodcastEpisode episode = intent.getParcelableExtra("PODCAST");
          episode.setPodcast(podcast);
          NRJPlayer.getInstance().play(episode);
        }
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    // Get the podcast from the arguments passed to the fragment
    if (getArguments() != null && getArguments().containsKey("PODCAST")) {
      // The podcast is needed below, because getTitle is called on it without a null check.
      podcast = getArguments().getParcelable("PODCAST");
    }

    // Get the episodes from the arguments passed to the fragment
    if (getArguments() != null && getArguments().containsKey("EPISODES")) {
      episodes = getArguments().getParcelableArrayList("EPISODES");
    }

    // Get the episode Id from the arguments passed to the fragment
    if (getArguments() != null && getArguments().containsKey("EPISODE_ID_TO_PLAY")) {
      episodeIdToPlay = getArguments().getInt("EPISODE_ID_TO_PLAY", -1);
    }

    // Sends the page view for the podcast itself. playEpisode sends a separate one for each
    // episode.
    Tag.create()
      .setLevel2(R.integer.NRJLevelPodcasts)
      .setChapter(R.string.NRJChapterPodcasts)
      .setSubChapter(String.format(Locale.getDefault(), "podcasts_%s", podcast.getTitle()))
      .setPage(podcast.getTitle())
      .send();

    return v;
  }

  /**
   * Method called when a new media is loaded in the player.
   * <p>
   * If the new media is a podcast episode or a mixtape, the rows of the list are refreshed.
   *
   * @param event event notifying changes
   */
  @Subscribe
  public void onMediaChangeEvent(final MediaChangeEvent event) {
    if (getActivity() == null) {
      return;
    }

    // Rows are refreshed on the UI thread whatever thread posted the event. The refresh only
    // happens when the player's current media is an episode or a mixtape.
    getActivity().runOnUiThread(() -> {
      Media media = NRJPlayer.getInstance().getCurrentMedia();
      if (media instanceof PodcastEpisode || media instanceof Mixtape) {

        /*
         * Force calling of onBindViewHolder() method of adapter for each element.
         */
        podcastsRecyclerView.getAdapter().notifyDataSetChanged();
      }
    });
  }

  @Subscribe
  public void onPlayingStaxteChangeEvent(final PlayingStateChangeEvent event) {
    if (getActivity() == null) {
      return;
    }

    // Redraws every row on any playing-state change so that the play indicators follow the player.
    getActivity().runOnUiThread(() -> podcastsRecyclerView.getAdapter().notifyDataSetChanged());
  }

  @Override
  public void onResume() {
    super.onResume();

    FirebaseCrashlytics.getInstance().log(PodcastEpisodesListFragment.class.getSimpleName());
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Set the list view as linear
    podcastsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    podcastsRecyclerView.setHasFixedSize(true);

    adapter = new PodcastEpisodesListAdapter(getActivity(), podcast);
    // An empty list skips the adapter fill entirely.
    if (episodes.size() > 0) {

      // A first entry without a title, such as the blank entry inserted below in portrait mode, is
      // dropped so it is not handed to the adapter as an episode.
      if (episodes.get(0).getTitle() == null) {
        episodes.remove(0);
      }

      /*
       * Add all the episodes to the adapter.
       */
      adapter.addAll(episodes);
    }

    // This local refers to the same list as the field, so the insertion below also changes the
    // field.
    ArrayList<PodcastEpisode> episodes = this.episodes;

    // In portrait, a blank entry is put at index 0 of the list that drives the section headers. In
    // landscape, the header views are filled instead, and the landscape layout must contain
    // podcastNameTv.
    if (getResources().getBoolean(R.bool.is_port)) {
      episodes.add(0, new PodcastEpisode());
    } else {

      podcastNameTv.setText(podcast.getTitle());

      PicassoUtils.with(getContext()).load(podcast.getPicture()).into(picassoTarget);
    }

    // The last argument is the header shown for the first row, or "--" when there are no entries.
    RecyclerSectionItemDecoration sectionItemDecoration = new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(
        R.dimen.recycler_section_header_height), true, createSectionCallback(episodes), episodes.size() > 0 ? generatePodcastItemTitle(episodes.get(0).getPublicationDate()) : "--");
    podcastsRecyclerView.addItemDecoration(sectionItemDecoration);
    podcastsRecyclerView.setAdapter(adapter);

    /*
     * Click listener to perform when an episode is tapped.
     */
    adapter.setOnItemClickListener((view1, position) -> {
      PodcastEpisode episode = adapter.getItem(position);
      // The selection is updated before playback, so the tapped row is highlighted even when
      // playEpisode returns early.
      adapter.updateSelectedEpisode(episode);

      playEpisode(episode);
    });

    if (episodeIdToPlay != -1) {
      // Matches against the podcast's own episode list, not the argument list, and plays each
      // episode whose id matches.
      for (PodcastEpisode currentEpisode : podcast.getEpisodes()) {
        if (episodeIdToPlay == currentEpisode.getId()) {
          playEpisode(currentEpisode);
        }
      }
    }

    /*
     * Long click listener toggling the read state of the episode.
     */
    adapter.setOnItemLongClickListener((view1, position) -> {
      // The podcast is attached before the toggle, and every row is then redrawn to show the new
      // read state.
      PodcastEpisode episode = adapter.getItem(position);
      episode.setPodcast(podcast);
      SharedUtils.getInstance(getActivity()).toggleReadedPodcast(episode);
      adapter.notifyDataSetChanged();
    });

  }
}
