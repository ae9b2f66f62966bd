/*
 * Row holder for a suggestions header whose title TextView is set by ButterKnife when the
 * constructor calls bind; the field is optional, so it stays null if the layout lacks that id.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;

public class SuggestionHeaderViewHolder extends RecyclerView.ViewHolder {

    @Nullable
    @BindView(R.id.suggestionsHeaderTitle)
    public TextView suggestionsHeaderTitleTextView;

    public SuggestionHeaderViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }
}
