/*
 * Keeps the items a RecyclerView shows in one list that subclasses read through getItem and
 * getItemCount; every change through addAll, clear or remove redraws the whole list with
 * notifyDataSetChanged.
 */
package fr.synonia.nrj.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter backed by a list of items.
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final List<T> items = new ArrayList<>();

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item equal to item; when none matches, nothing is removed but the
     * list is still redrawn.
     */
    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }
}
