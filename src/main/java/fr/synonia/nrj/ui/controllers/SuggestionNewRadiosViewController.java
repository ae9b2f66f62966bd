/*
 * Shows up to four suggested radios in the given root view, each slot with a logo, a favorite
 * badge and its own play/pause control. setNewRadios keeps only the ids that resolve through
 * BaseApplication.getRadioById and then rebuilds the slots; a tap goes to playRadio and a long
 * press goes to onRadioLongClick. The constructor registers the object on the application event
 * bus, so SuggestionEvent posts also start playback. destroy releases the play/pause controllers
 * and unregisters from the bus, so it must follow construction once the view is no longer used.
 * When the restricted menu or a favorite toggle requires login, both actions run the login flow
 * and retry only if the user is then logged in.
 */
package fr.synonia.nrj.ui.controllers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.SuggestionEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.ArrayList;

public class SuggestionNewRadiosViewController {

    /**
     * Read once from the fragment at construction and reused for resources, SharedUtils lookups,
     * dialogs and image loading.
     */
    private Context context;
    private Fragment fragment;
    /**
     * Null until setNewRadios is first called; updateRadioButtons returns early in that case. Once
     * set, it holds only ids that resolved to a radio at that moment, in the order they were
     * given.
     */
    private ArrayList<Integer> radioIds;

    private View rootView;

    /**
     * One controller per slot. Each rebuild destroys the previous controller for a slot before
     * creating a new one on the same layout.
     */
    private PlayPauseButtonController playPauseController1;
    private PlayPauseButtonController playPauseController2;
    private PlayPauseButtonController playPauseController3;
    private PlayPauseButtonController playPauseController4;

    /**
     * Registering here is what routes SuggestionEvent posts to onClickSuggestion; destroy performs
     * the matching unregister.
     */
    public SuggestionNewRadiosViewController(Fragment fragment,
                                             View rootView) {

        this.fragment = fragment;
        this.context = fragment.getContext();
        this.rootView = rootView;

        BaseApplication.Companion.getEventBus().register(this);

    }

    /**
     * Starts playing a suggested radio, or stops it if it is already playing.
     *
     * @param webRadios web radio
     */
    private void playRadio(WebRadios webRadios) {

        // The player is a shared singleton, so the check below compares against whatever media the
        // whole app is currently playing.
        NRJPlayer p = NRJPlayer.getInstance();

        // Is this radio currently playing?
        if (p.getCurrentMedia() != null && p.getCurrentMedia() instanceof WebRadios && ((WebRadios) p.getCurrentMedia()).getRadioId() == webRadios.getRadioId() && p.isPlaying()) {
            // The match is by radio id rather than by object, so a different WebRadios instance
            // with the same id still counts. Tapping a radio that is already playing therefore
            // stops it, which makes the slot act as a toggle.
            p.stop();
            return;
        } else if (BaseApplication.getInfos().hasThematicRestrictedMenu() && !SharedUtils.getInstance(context).isLoggedIn()) {
            // restricted menu
            NRJAuth.INSTANCE.login((AppCompatActivity) fragment.requireActivity(), (loginResult) -> {
                // The login state is checked again inside the callback, so playback starts only if
                // the user really is logged in once the login flow hands control back.
                if (SharedUtils.getInstance(context).isLoggedIn()) {
                    ArrayList<WebRadios> suggestionRadios = new ArrayList<>();
                    // The queue is rebuilt from radioIds at the moment of login rather than
                    // captured earlier, and ids that no longer resolve are skipped.
                    for (int rid : radioIds) {
                        WebRadios wr = BaseApplication.getRadioById(rid);
                        if (wr != null) {
                            suggestionRadios.add(wr);
                        }
                    }
                    // An empty queue is passed as null, not as an empty list. For example, if no
                    // id resolves any more, the player gets the radio with a null list.
                    p.play(webRadios, true, suggestionRadios.size() == 0 ? null : suggestionRadios);
                }

                // The callback type expects a return value; nothing is needed from it.
                return null;
            });
            // This return keeps the unauthenticated path from also reaching the unconditional play
            // below before login has finished.
            return;
        }

        // Play this radio, and also send the list of all suggested radios to the player.
        ArrayList<WebRadios> suggestionRadios = new ArrayList<>();
        for (int rid : radioIds) {
            WebRadios wr = BaseApplication.getRadioById(rid);
            if (wr != null) {
                suggestionRadios.add(wr);
            }
        }
        // Example: with radioIds [5, 12], tapping radio 12 plays 12 and hands the player the queue
        // [radio 5, radio 12], in radioIds order.
        p.play(webRadios, true, suggestionRadios.size() == 0 ? null : suggestionRadios);

    }

    /**
     * Adds (or removes) a radio from the user's favorites after a long click.
     *
     * @param webRadios web radio
     */
    private boolean onRadioLongClick(final WebRadios webRadios) {

        // Premium radios don't toggle
        if (webRadios.isPremium()) {
            // Premium radios never change favorite state, but the long press is still reported as
            // consumed, so no click is dispatched after it.
            return true;
        }

        final Context fContext = this.context;

        // Ensure that the user wants to remove the radio from their favorites
        if (SharedUtils.getInstance(context).isFavorite(webRadios)) {
            // Removing a favorite needs confirmation, while adding one, further down, toggles at
            // once without a dialog.
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
            dialogBuilder
                    .title(R.string.confirm_remove_fav_title)
                    .content(fContext.getString(R.string.confirm_remove_fav, webRadios.getName()))
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The removal click is tagged only after the user confirms, so
                            // cancelled dialogs send no analytics.
                            Tag.create()
                                    .setLevel2(R.integer.NRJLevelMiscLinks)
                                    .setChapter(R.string.NRJClickChapterFavoriteRemove)
                                    .setSubChapter("suggestions")
                                    .sendClick(webRadios.getName());
                            // A false result from toggleFavorite leads to the login flow. After
                            // login the toggle is retried only if the user is then logged in.
                            if (!SharedUtils.getInstance(context).toggleFavorite(webRadios)) {
                                NRJAuth.INSTANCE.login((AppCompatActivity) fragment.requireActivity(), (loginResult) -> {
                                    if (SharedUtils.getInstance(context).isLoggedIn()) {
                                        SharedUtils.getInstance(context).toggleFavorite(webRadios);
                                    }
                                    return null;
                                });
                            }
                        }

                        // Cancelling leaves the favorite unchanged and sends no tag.
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    });
            // Any exception while showing the dialog is swallowed. The long press is still
            // reported as consumed, and the favorite stays as it was.
            try {
                dialogBuilder.show();
            } catch (Exception e) {
                // the dialog may fail to show; ignore
            }
            // The confirmation path reports the long press as consumed (true), like the add path
            // below.
            return true;
        }

        // The add click is tagged before the toggle is tried, so it is recorded even when the
        // toggle then has to wait for login.
        Tag.create()
                .setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterFavoriteAdd)
                .setSubChapter("suggestions")
                .sendClick(webRadios.getName());
        // Same fallback as the removal path: when the toggle fails, login is requested and the
        // toggle is retried only once the user is logged in.
        if (!SharedUtils.getInstance(context).toggleFavorite(webRadios)) {
            NRJAuth.INSTANCE.login((AppCompatActivity) fragment.requireActivity(), (loginResult) -> {
                if (SharedUtils.getInstance(context).isLoggedIn()) {
                    SharedUtils.getInstance(context).toggleFavorite(webRadios);
                }
                return null;
            });
        }

        return true;

    }

    /**
     * Update suggested radio buttons to match current radioIds.
     */
    private void updateRadioButtons() {
        // rootView comes from the constructor; radioIds is null until setNewRadios has run.
        if (radioIds == null || rootView == null) {
            // data is empty, do nothing.
            return;
        }
        // Update first suggestion button
        if (radioIds.size() >= 1) {
            // Find the properties of the radio matching this suggestion
            final WebRadios radio1 = BaseApplication.getRadioById(radioIds.get(0));
            if (radio1 != null) {
                // Slots 1 to 3 follow the same steps; slot 4 adds a layout check. Unlike slots 2
                // to 4, slot 1 has no else branch, so with an empty id list it keeps its previous
                // content and visibility. The same holds whenever a slot's id no longer resolves.
                FrameLayout playPauseControlLayout1 = (FrameLayout) rootView.findViewById(R.id.playPauseControlLayout1);
                // The old controller is released before a new one is bound to the same layout.
                if (playPauseController1 != null) {
                    playPauseController1.destroy();
                    playPauseController1 = null;
                }
                playPauseController1 = new PlayPauseButtonController(context, playPauseControlLayout1, radio1, R.drawable.ic_play_small, R.drawable.ic_pause_small, true);
                // A resource flag turns tinting on or off. A radio color of -1 is treated as
                // having no color, and the app default is used instead. SRC_ATOP tints the
                // background's drawn pixels and keeps its transparency.
                if (context.getResources().getBoolean(R.bool.has_suggestion_play_pause_color)) {
                    if (radio1.getColor() != -1) {
                        playPauseControlLayout1.getBackground().setColorFilter(radio1.getColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        playPauseControlLayout1.getBackground().setColorFilter(BaseApplication.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Set this radio to the first suggestion button
                RelativeLayout buttonSugg1 = (RelativeLayout) rootView.findViewById(R.id.newRadiosButton1);

                // Genre image view
                ImageView genreImage1 = (ImageView) buttonSugg1.findViewById(R.id.genreImageView1);
                // The logo URL is built from the radio's logo value, and Picasso loads it into the
                // image view asynchronously.
                PicassoUtils.with(context).load(BaseApplication.Companion.getRadioPicsurl(radio1.getLogo())).into(genreImage1);

                // Favorite image view
                ImageView favoriteImageView1 = (ImageView) buttonSugg1.findViewById(R.id.favoriteImageView1);
                // The badge is computed only during a rebuild. A long-press toggle does not rerun
                // this method, so the badge stays as it was until the next setNewRadios call.
                favoriteImageView1.setVisibility(SharedUtils.getInstance(context).isFavorite(radio1) ? View.VISIBLE : View.GONE);

                // This is set explicitly because slots left without a suggestion are made
                // INVISIBLE, and a later rebuild must show them again.
                buttonSugg1.setVisibility(View.VISIBLE);
                // The listeners capture this slot's final local radio. Each rebuild replaces them,
                // so a slot always acts on the radio it currently shows.
                buttonSugg1.setOnClickListener((view) -> playRadio(radio1));
                buttonSugg1.setOnLongClickListener((view) -> (onRadioLongClick(radio1)));
            }
        }

        // Update second suggestion button
        if (radioIds.size() >= 2) {

            // Find the properties of the radio matching this suggestion
            final WebRadios radio2 = BaseApplication.getRadioById(radioIds.get(1));

            // Same steps as slot 1, using the second filtered id.
            if (radio2 != null) {
                FrameLayout playPauseControlLayout2 = (FrameLayout) rootView.findViewById(R.id.playPauseControlLayout2);
                if (playPauseController2 != null) {
                    playPauseController2.destroy();
                    playPauseController2 = null;
                }
                playPauseController2 = new PlayPauseButtonController(context, playPauseControlLayout2, radio2, R.drawable.ic_play_small, R.drawable.ic_pause_small, true);
                if (context.getResources().getBoolean(R.bool.has_suggestion_play_pause_color)) {
                    if (radio2.getColor() != -1) {
                        playPauseControlLayout2.getBackground().setColorFilter(radio2.getColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        playPauseControlLayout2.getBackground().setColorFilter(BaseApplication.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Set this radio to the second suggestion button
                RelativeLayout buttonSugg2 = (RelativeLayout) rootView.findViewById(R.id.newRadiosButton2);

                // Genre image view
                ImageView genreImage2 = (ImageView) buttonSugg2.findViewById(R.id.genreImageView2);

                // Favorite image view
                ImageView favoriteImageView2 = (ImageView) buttonSugg2.findViewById(R.id.favoriteImageView2);
                favoriteImageView2.setVisibility(SharedUtils.getInstance(context).isFavorite(radio2) ? View.VISIBLE : View.GONE);

                PicassoUtils.with(context).load(BaseApplication.Companion.getRadioPicsurl(radio2.getLogo())).into(genreImage2);

                buttonSugg2.setVisibility(View.VISIBLE);

                buttonSugg2.setOnClickListener((view) -> playRadio(radio2));
                buttonSugg2.setOnLongClickListener((view) -> (onRadioLongClick(radio2)));
            }
        } else {
            // With fewer than two ids, the slot's controller is released and the button is made
            // INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (playPauseController2 != null) {
                playPauseController2.destroy();
                playPauseController2 = null;
            }
            rootView.findViewById(R.id.newRadiosButton2).setVisibility(View.INVISIBLE);
        }

        if (radioIds.size() >= 3) {

            // Find the properties of the radio matching this suggestion
            final WebRadios radio3 = BaseApplication.getRadioById(radioIds.get(2));

            // Same steps as slot 1, using the third filtered id.
            if (radio3 != null) {
                FrameLayout playPauseControlLayout3 = (FrameLayout) rootView.findViewById(R.id.playPauseControlLayout3);
                if (playPauseController3 != null) {
                    playPauseController3.destroy();
                    playPauseController3 = null;
                }
                playPauseController3 = new PlayPauseButtonController(context, playPauseControlLayout3, radio3, R.drawable.ic_play_small, R.drawable.ic_pause_small, true);
                if (context.getResources().getBoolean(R.bool.has_suggestion_play_pause_color)) {
                    if (radio3.getColor() != -1) {
                        playPauseControlLayout3.getBackground().setColorFilter(radio3.getColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        playPauseControlLayout3.getBackground().setColorFilter(BaseApplication.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Set this radio to the third suggestion button
                RelativeLayout buttonSugg3 = (RelativeLayout) rootView.findViewById(R.id.newRadiosButton3);

                // Genre image view
                ImageView genreImage3 = (ImageView) buttonSugg3.findViewById(R.id.genreImageView3);

                // Favorite image view
                ImageView favoriteImageView3 = (ImageView) buttonSugg3.findViewById(R.id.favoriteImageView3);
                favoriteImageView3.setVisibility(SharedUtils.getInstance(context).isFavorite(radio3) ? View.VISIBLE : View.GONE);

                PicassoUtils.with(context).load(BaseApplication.Companion.getRadioPicsurl(radio3.getLogo())).into(genreImage3);

                buttonSugg3.setVisibility(View.VISIBLE);

                buttonSugg3.setOnClickListener((view) -> playRadio(radio3));
                buttonSugg3.setOnLongClickListener((view) -> (onRadioLongClick(radio3)));
            }
        } else {
            // With fewer than three ids, this mirrors the slot 2 case: the controller is released
            // and the button becomes INVISIBLE.
            if (playPauseController3 != null) {
                playPauseController3.destroy();
                playPauseController3 = null;
            }
            rootView.findViewById(R.id.newRadiosButton3).setVisibility(View.INVISIBLE);
        }

        // The fourth slot may be absent from the inflated layout. Its button is looked up first so
        // that layouts with only three slots skip it.
        if (radioIds.size() >= 4 && rootView.findViewById(R.id.newRadiosButton4) != null) {

            // Find the properties of the radio matching this suggestion
            final WebRadios radio4 = BaseApplication.getRadioById(radioIds.get(3));

            // Same steps as slot 1, using the fourth filtered id.
            if (radio4 != null) {
                FrameLayout playPauseControlLayout4 = (FrameLayout) rootView.findViewById(R.id.playPauseControlLayout4);
                if (playPauseController4 != null) {
                    playPauseController4.destroy();
                    playPauseController4 = null;
                }
                playPauseController4 = new PlayPauseButtonController(context, playPauseControlLayout4, radio4, R.drawable.ic_play_small, R.drawable.ic_pause_small, true);
                if (context.getResources().getBoolean(R.bool.has_suggestion_play_pause_color)) {
                    if (radio4.getColor() != -1) {
                        playPauseControlLayout4.getBackground().setColorFilter(radio4.getColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        playPauseControlLayout4.getBackground().setColorFilter(BaseApplication.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Set this radio to the fourth suggestion button
                RelativeLayout buttonSugg4 = (RelativeLayout) rootView.findViewById(R.id.newRadiosButton4);

                // Genre image view
                ImageView genreImage4 = (ImageView) buttonSugg4.findViewById(R.id.genreImageView4);

                // Favorite image view
                ImageView favoriteImageView4 = (ImageView) buttonSugg4.findViewById(R.id.favoriteImageView4);
                favoriteImageView4.setVisibility(SharedUtils.getInstance(context).isFavorite(radio4) ? View.VISIBLE : View.GONE);

                PicassoUtils.with(context).load(BaseApplication.Companion.getRadioPicsurl(radio4.getLogo())).into(genreImage4);

                buttonSugg4.setVisibility(View.VISIBLE);

                buttonSugg4.setOnClickListener((view) -> playRadio(radio4));
                buttonSugg4.setOnLongClickListener((view) -> (onRadioLongClick(radio4)));
            }
        } else if (rootView.findViewById(R.id.newRadiosButton4) != null) {
            rootView.findViewById(R.id.newRadiosButton4).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The controller fields are released but not cleared. Otto rejects unregistering an object
     * that is not registered, so this should run only once for each construction.
     */
    public void destroy() {
        if (playPauseController1 != null) {
            playPauseController1.destroy();
        }
        if (playPauseController2 != null) {
            playPauseController2.destroy();
        }
        if (playPauseController3 != null) {
            playPauseController3.destroy();
        }
        if (playPauseController4 != null) {
            playPauseController4.destroy();
        }
        BaseApplication.Companion.getEventBus().unregister(this);
    }

    /**
     * Plays the radio carried by a suggestion event.
     */
    @Subscribe
    public void onClickSuggestion(SuggestionEvent ev) {

        // A null event, or one without a radio, is ignored; otherwise it follows the same play,
        // stop and login rules as a tap on a slot.
        if (ev != null && ev.getWebRadio() != null) {
            playRadio(ev.getWebRadio());
        }

    }

    /**
     * Keeps only ids that resolve to a radio now, in their original order. Slots are filled by
     * position in the filtered list. For example, ids [5, 9, 12] where 9 is unknown give radioIds
     * [5, 12], so slot 1 shows 5, slot 2 shows 12, and slot 3 is hidden.
     */
    public void setNewRadios(ArrayList<Integer> ids) {
        // validate radios
        radioIds = new ArrayList<>();
        for (Integer id : ids) {
            WebRadios wr = BaseApplication.getRadioById(id);
            if (wr != null) {
                radioIds.add(id);
            }
        }

        // Each call replaces the whole list and rebuilds every slot right away from the filtered
        // ids.
        updateRadioButtons();
    }
}
