/*
 * Row holder for new-radio suggestions: ButterKnife binds the divider, the constructor then shows
 * or hides it from the is_tablet boolean resource, and a controller supplied later by the caller
 * is kept for retrieval.
 */
package fr.synonia.nrj.models.holders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;
import fr.synonia.nrj.ui.controllers.SuggestionNewRadiosViewController;

public class SuggestionNewRadiosViewHolder extends RecyclerView.ViewHolder {

    /**
     * The constructor does not set this, so getController returns null until setController is
     * called.
     */
    private SuggestionNewRadiosViewController controller;

    @BindView(R.id.suggestionNewRadiosDivider)
    View divider;

    public SuggestionNewRadiosViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);

        // The divider is hidden on tablets
        Context context = v.getContext();
        // Read once when the holder is built, from the resources of the view's context.
        boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);

        if (isTablet) {

            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    public SuggestionNewRadiosViewController getController() {
        return controller;
    }

    public void setController(SuggestionNewRadiosViewController controller) {
        this.controller = controller;
    }

}
