/*
 * Row holder for mood suggestions whose LinearLayout container is injected by ButterKnife.bind in
 * the constructor; the binding is required, so the layout must define moodRowContainer.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;

public class SuggestionMoodsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.moodRowContainer)
    public LinearLayout moodRowContainer;

    public SuggestionMoodsViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }
}
