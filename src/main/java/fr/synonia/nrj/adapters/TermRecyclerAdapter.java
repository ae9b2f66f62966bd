/*
 * Lists terms-of-use entries by label. On a tap it sends an analytics tag for that entry and opens
 * InformationsActivity with the entry's URL and label through the given activity, expecting a
 * result back.
 */
package fr.synonia.nrj.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;
import fr.synonia.nrj.activities.InformationsActivity;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Term;

import java.util.ArrayList;

/**
 * Adaptateur pour les entrées des menus de conditions d'utilisation
 */
public class TermRecyclerAdapter extends RecyclerView.Adapter<TermRecyclerAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied, so changes the owner makes show up after a
     * refresh.
     */
    private ArrayList<Term> terms;
    private Activity activity;

    public TermRecyclerAdapter(ArrayList<Term> _terms, Activity _activity) {
        terms = _terms;
        this.activity = _activity;
    }

    @Override
    public int getItemCount() {
        return terms.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemsettingInfoTitle.setText(terms.get(position).getLabel());

        // The click lambda reads terms at the bound position, so the list must still hold that
        // index when the user taps.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), InformationsActivity.class);

            Tag.create().setLevel2(R.integer.NRJLevelSettings).setPage(terms.get(position).getXitiTag()).send();

            intent.putExtra("url", terms.get(position).getUrl());
            intent.putExtra("label", terms.get(position).getLabel());
            // Started from the stored activity, so the result with request code 6766 goes back to
            // that activity.
            activity.startActivityForResult(intent, 6766);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_setting_term, parent, false);
        return new ViewHolder(inflate);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemsettingInfoTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            itemsettingInfoTitle = (TextView) itemView.findViewById(R.id.itemsettingInfoTitle);
        }
    }
}
