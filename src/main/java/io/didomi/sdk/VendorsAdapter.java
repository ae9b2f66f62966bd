/*
 * Shows the view model's required vendors as RecyclerView rows. Each row has a title with a
 * pre-drawn tag image, an optional three-state switch and a detail arrow. The vendor list, item
 * count, stable ids and each row's switch status are read from the view model on every call, so
 * the adapter holds no copy of the list. A switch change goes to the Listener and then tells the
 * view model a toggle happened. A click on the title or arrow sets the selected vendor and its
 * states in the view model before the Listener is told to open the details.
 */
package io.didomi.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import io.didomi.sdk.switchlibrary.RMTristateSwitch;
import io.didomi.sdk.vendors.VendorsViewModel;

class VendorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private VendorsViewModel viewModel;
    /**
     * Both bitmaps are built once in the constructor and passed to the view model for every row
     * title, so rows never inflate the tag layout themselves.
     */
    private Bitmap spacerBitmap;
    private Bitmap tagBitmap;
    private Listener listener;

    VendorsAdapter(Context context, VendorsViewModel viewModel) {
        this.viewModel = viewModel;
        this.tagBitmap = createIabTagBitmap(context);
        this.spacerBitmap = createSpacerBitmap(context);

        // Stable ids depend on getItemId, which derives the id from the vendor rather than its
        // position.
        setHasStableIds(true);
    }

    /**
     * Inflates the tag layout into a detached FrameLayout, measures it, then draws it onto an
     * ARGB_4444 bitmap sized from the measured width and height, so the tag can be embedded in
     * text as an image.
     */
    private Bitmap createIabTagBitmap(Context resourcesContext) {
        FrameLayout iabTagContainer = new FrameLayout(resourcesContext);
        LayoutInflater.from(resourcesContext).inflate(R.layout.iab_tag_view, iabTagContainer, true);
        iabTagContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iabTagContainer.layout(iabTagContainer.getLeft(), iabTagContainer.getTop(), iabTagContainer.getRight(), iabTagContainer.getBottom());

        Bitmap tagBitmap = Bitmap.createBitmap(iabTagContainer.getMeasuredWidth(), iabTagContainer.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(tagBitmap);
        iabTagContainer.draw(canvas);
        return tagBitmap;
    }

    /**
     * A bitmap fresh from createBitmap has all pixels transparent, so this one only adds
     * horizontal space: its width comes from the spacing dimension and its height is 1 pixel.
     */
    private Bitmap createSpacerBitmap(Context resourcesContext) {
        int pixels = resourcesContext.getResources().getDimensionPixelOffset(R.dimen.didomi_iab_tag_spacing);
        return Bitmap.createBitmap(pixels, 1, Bitmap.Config.ARGB_4444);
    }

    /**
     * The row position is the vendor's index in the same list used by getItemCount and
     * onBindViewHolder, so the lookup depends on Vendor equality.
     */
    public void notifyVendorChanged(Vendor vendor) {
        final int vendorIndex = viewModel.getAllRequiredVendors().indexOf(vendor);
        notifyItemChanged(vendorIndex);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return viewModel.getAllRequiredVendors().size();
    }

    @Override
    public long getItemId(int position) {
        return viewModel.getAllRequiredVendors().get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The switch status is asked for at bind time, so notifying a row after the view model
        // changes shows the new state.
        Vendor item = viewModel.getAllRequiredVendors().get(position);
        int vendorSwitchStatus = viewModel.getVendorSwitchStatus(item);

        VendorViewHolder viewHolder = (VendorViewHolder) holder;
        // Only the row at position 0 is flagged as first, which gives it the extra top margin.
        viewHolder.bind(position == 0, item, listener, viewModel, vendorSwitchStatus);
        viewHolder.detailIndicator.setImageDrawable(viewHolder.tintDrawable(R.drawable.ic_right, viewModel.getThemeColor()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vendor, parent, false);
        return new VendorViewHolder(view);
    }

    class VendorViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final RMTristateSwitch switchView;
        private final ImageView detailIndicator;

        VendorViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.vendor_item_title);
            switchView = itemView.findViewById(R.id.vendor_item_switch);
            detailIndicator = itemView.findViewById(R.id.vendor_item_detail_indicator);
        }

        /**
         * SRC_IN keeps the icon's alpha shape and replaces its colours with the given colour.
         */
        private Drawable tintDrawable(@DrawableRes int drawable, @ColorInt int color) {
            Drawable icon = detailIndicator.getResources().getDrawable(drawable);
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            return icon;
        }

        /**
         * The view model only hears about the toggle when a listener is set, so with no listener
         * the switch change is reported nowhere.
         */
        private static void notifySwitchChanged(Listener listener, Vendor vendor, VendorsViewModel viewModel, RMTristateSwitch sw, int state) {
            if (listener != null) {
                listener.onVendorSwitchChanged(vendor, state);
                viewModel.onVendorSwitchWasToggled();
            }
        }

        /**
         * The selected vendor and its states are set before the listener opens the detail screen,
         * so that screen finds them already in the view model.
         */
        private static void onItemClicked(VendorsViewModel viewModel, Vendor vendor, @Nullable Listener listener, View v) {
            viewModel.setSelectedVendor(vendor);
            viewModel.initializeSelectedVendorStates(vendor);

            if (listener != null) {
                listener.onVendorItemSelected();
            }
        }

        void bind(boolean isFirst, Vendor vendor, @Nullable Listener listener, VendorsViewModel viewModel, int switchStatus) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Views are recycled, so a row that was first before must have its margin reset to 0
            // when it is bound elsewhere.
            if (isFirst) {
                params.topMargin = itemView.getResources().getDimensionPixelOffset(R.dimen.didomi_additional_vendors_margin);
            } else {
                params.topMargin = 0;
            }

            itemView.setLayoutParams(params);

            titleView.setText(viewModel.getVendorNameWithTag(titleView.getContext(), vendor, spacerBitmap, tagBitmap));
            // Removing observers first means a recycled row's earlier observer, which captured
            // another vendor, cannot receive this row's switch changes.
            switchView.removeSwitchObservers();

            if (viewModel.shouldHandleState(vendor)) {
                switchView.setVisibility(View.VISIBLE);
                switchView.setState(switchStatus);
                switchView.addSwitchObserver((sw, state) -> notifySwitchChanged(listener, vendor, viewModel, sw, state));
            } else {
                switchView.setVisibility(View.GONE);
            }

            View.OnClickListener onClickListener = (v) -> onItemClicked(viewModel, vendor, listener, v);
            titleView.setOnClickListener(onClickListener);
            detailIndicator.setOnClickListener(onClickListener);
        }
    }

    /**
     * Implemented by the vendors fragment. A switch state is passed through as the switch's int
     * state.
     */
    interface Listener {
        void onVendorItemSelected();

        void onVendorSwitchChanged(Vendor vendor, int state);
    }
}
