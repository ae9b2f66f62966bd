/*
 * Lays out a genre grid with a header at position 0, one cell per genre and a footer at the end
 * that can show a mixtape title and button. Genres live in the inherited items list, and getItem
 * shifts positions by one for the header. Header text and footer mixtape content come from
 * BaseApplication.getInfos(), and taps are passed to a listener set through setListener.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.holders.GenreFooterViewHolder;
import fr.synonia.nrj.models.holders.GenreHeaderViewHolder;
import fr.synonia.nrj.models.holders.GenreViewHolder;
import fr.synonia.nrj.utils.PicassoUtils;

public class WallGenreAdapter extends RecyclerArrayAdapter<Genre, RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Read at bind time, so holders bound before setListener get no click handlers until they are
     * bound again.
     */
    private OnItemClick listener;

    /**
     * The positions handed out are adapter positions, which count the header, so the genre index
     * is position − 1.
     */
    public interface OnItemClick {
        void OnItemClickListener(View v, int position);
        void OnMixtapeButtonClickListener();
        void OnAllRadioButtonClickListener(View v, int position);
    }

    public WallGenreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Example: 5 genres give 7 items, where positions 1 to 5 are genres and 6 is the footer.
     */
    @Override
    public int getItemCount() {
        // 2 Headers : header + footer
        return items.size() + 2;
    }

    /**
     * These numbers must match onCreateViewHolder: 0 header, 1 footer, 2 genre. With no genres the
     * count is 2 and position 1 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // ViewHeader
            return 0;
        } else if (position == getItemCount() - 1) {
            // ViewFooter
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GenreHeaderViewHolder) {
            // ViewHeader
            GenreHeaderViewHolder genreHeaderViewHolder = (GenreHeaderViewHolder) holder;
            // When infos or its label is missing, the header keeps its layout text.
            if (null != BaseApplication.getInfos() && null != BaseApplication.getInfos().getGenreSelectionLabel()) {
                genreHeaderViewHolder.wallGenreTitle.setText(BaseApplication.getInfos().getGenreSelectionLabel());
            }
        } else if (holder instanceof GenreViewHolder) {
            // ViewCell
            Genre currentGenre = getItem(position);
            GenreViewHolder genreViewHolder = (GenreViewHolder) holder;

            if (listener != null) {
                // Both the card and the text report the whole item view and the adapter position.
                genreViewHolder.genreCardView.setOnClickListener(v -> listener.OnItemClickListener(holder.itemView, position));
                genreViewHolder.genreTextView.setOnClickListener(v -> listener.OnItemClickListener(holder.itemView, position));
            }

            // Genre Name
            if (!TextUtils.isEmpty(currentGenre.getName())) {
                genreViewHolder.genreTextView.setText(currentGenre.getName());
            } else {
                genreViewHolder.genreTextView.setText("");
            }

            // Genre Color
            if (!TextUtils.isEmpty(currentGenre.getColor())) {
                // Colors are stored without '#', so it is added before parsing; an empty color
                // falls back to white.
                genreViewHolder.genreTextView.setTextColor(Color.parseColor("#" + currentGenre.getColor()));
            } else {
                genreViewHolder.genreTextView.setTextColor(Color.WHITE);
            }

            // Genre Image
            if (!TextUtils.isEmpty(currentGenre.getImage())) {
                PicassoUtils.with(context).load(currentGenre.getImage()).into(genreViewHolder.genreImageView);
            } else {
                // A null path cancels any pending load for this view and clears its image.
                PicassoUtils.with(context).load((String) null).into(genreViewHolder.genreImageView);
            }

        } else if (holder instanceof GenreFooterViewHolder) {
            // ViewFooter
            GenreFooterViewHolder genreFooterViewHolder = (GenreFooterViewHolder) holder;
            // The layout is hidden first; either block below can make it visible again, and both
            // require hasMixtapeMenu.
            genreFooterViewHolder.genreMixtapeLayout.setVisibility(View.GONE);

            AppInfos infos = BaseApplication.getInfos();

            // Mixtape Title ~ Button
            if (null != infos && null != infos.getMixtapeLabel() && infos.hasMixtapeMenu()) {
                genreFooterViewHolder.genreMixtapeLayout.setVisibility(View.VISIBLE);
                genreFooterViewHolder.genreMixtapeTitle.setVisibility(View.VISIBLE);

                // The label is non-null here but may be empty, in which case the title keeps
                // whatever text it had.
                if (!TextUtils.isEmpty(infos.getMixtapeLabel())) {
                    genreFooterViewHolder.genreMixtapeTitle.setText(infos.getMixtapeLabel());
                }
                if (!TextUtils.isEmpty(infos.getMixtapeLabelColor())) {
                    genreFooterViewHolder.genreMixtapeTitle.setTextColor(Color.parseColor("#" + infos.getMixtapeLabelColor()));
                } else {
                    genreFooterViewHolder.genreMixtapeTitle.setTextColor(Color.WHITE);
                }
            } else {
                genreFooterViewHolder.genreMixtapeTitle.setVisibility(View.GONE);
            }

            // Mixtape Button
            if (null != infos && !TextUtils.isEmpty(infos.getMixtapeImageUrl()) && infos.hasMixtapeMenu()) {
                genreFooterViewHolder.genreMixtapeLayout.setVisibility(View.VISIBLE);
                genreFooterViewHolder.genreMixtapeButton.setVisibility(View.VISIBLE);
                PicassoUtils.with(context).load(infos.getMixtapeImageUrl()).into(genreFooterViewHolder.genreMixtapeButton);
            } else {
                genreFooterViewHolder.genreMixtapeButton.setVisibility(View.GONE);
            }

            // Listener
            if (listener != null) {
                genreFooterViewHolder.genreMixtapeLayout.setOnClickListener(v -> listener.OnMixtapeButtonClickListener());
                // The all-radios callback receives the footer's own position.
                genreFooterViewHolder.wallGenreAllRadiosButton.setOnClickListener(v -> listener.OnAllRadioButtonClickListener(holder.itemView, position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // ViewCell
            View genreItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_genre, parent, false);
            GenreViewHolder genreViewHolder = new GenreViewHolder(genreItemView);
            return genreViewHolder;
        } else if (viewType == 0) {
            // ViewHeader
            View genreHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_genre_header, parent, false);
            GenreHeaderViewHolder genreHeaderViewHolder = new GenreHeaderViewHolder(genreHeaderView);
            return genreHeaderViewHolder;
        } else if (viewType == 1) {
            // ViewFooter
            View genreFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_genre_footer, parent, false);
            GenreFooterViewHolder genreFooterViewHolder = new GenreFooterViewHolder(genreFooterView);
            return genreFooterViewHolder;
        }
        return null;
    }

    public void setListener(OnItemClick listener) {
        this.listener = listener;
    }

    /**
     * Position 1 returns items[0]; the header and footer are never looked up here.
     */
    @Override
    public Genre getItem(int position) {
        // Offset for the header row
        return items.get(position - 1);
    }

    /**
     * The position serves as the id, so ids shift when genres are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
