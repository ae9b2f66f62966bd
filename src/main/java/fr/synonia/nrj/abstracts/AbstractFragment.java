package fr.synonia.nrj.abstracts;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.utils.KeyboardUtils;

/**
 * Base of the app's fragments: inflates getLayoutId() and binds its views; while resumed, a
 * fragment whose registerBus() is true receives the event bus's events; the keyboard listener
 * its view set is removed when the view is destroyed.
 */
public abstract class AbstractFragment extends Fragment {

    /** The theme's action bar height, until a fragment reads the measured one. */
    protected int actionBarHeight;

    /** The keyboard listener a fragment's view added to the activity, removed with that view. */
    protected KeyboardUtils.SoftKeyboardToggleListener keyboardListener;

    public abstract int getLayoutId();

    public boolean registerBus() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        TypedValue value = new TypedValue();
        if (requireContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        KeyboardUtils.removeKeyboardToggleListener(keyboardListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (registerBus()) BaseApplication.Companion.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        if (registerBus()) BaseApplication.Companion.getEventBus().unregister(this);
        super.onPause();
    }
}
