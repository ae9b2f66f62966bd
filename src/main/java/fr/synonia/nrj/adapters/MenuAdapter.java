/*
 * Shows menu items as a ListView of title rows. The list starts empty and is replaced as a whole
 * by updateItems, which refreshes the view; each row keeps its title TextView in a small holder
 * stored in the view tag.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.synonia.nrj.R;
import fr.synonia.nrj.models.MenuItem;

import java.util.ArrayList;

/**
 * Adapter for displaying menu list
 */
public class MenuAdapter extends BaseAdapter {

    private ArrayList<MenuItem> items;

    private final Context context;

    public MenuAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder viewHolder;
        View view;

        // The title view is looked up once per inflated row; a recycled row's tag is cast straight
        // to MenuItemViewHolder.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_menu, parent, false);
            viewHolder = new MenuItemViewHolder();
            viewHolder.titleTextView = (TextView) view.findViewById(butterknife.R.id.title);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (MenuItemViewHolder) view.getTag();
        }

        MenuItem item = (MenuItem) getItem(position);
        // A null title leaves whatever text the recycled row showed before.
        if (item.getTitle() != null) {
            viewHolder.titleTextView.setText(item.getTitle());
        }
        return view;
    }

    public void updateItems(ArrayList<MenuItem> items) {
        // The given list is stored rather than copied, so later changes to it by the caller appear
        // after the next refresh.
        this.items = items;
        notifyDataSetChanged();
    }

    private class MenuItemViewHolder {
        public TextView titleTextView;
    }
}
