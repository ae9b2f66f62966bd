package io.didomi.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.didomi.sdk.R;

/**
 * Stand-in for the consent SDK's save bar of the preferences: the save button, and the text
 * telling why it is disabled, shown only while it is.
 */
public class SaveView extends LinearLayout {
    public final Button saveButton;
    private final TextView descriptionView;

    public SaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_save, this);
        saveButton = findViewById(R.id.button_save);
        descriptionView = findViewById(R.id.save_description);
    }

    public void setDescriptionText(String text) {
        descriptionView.setText(text);
    }

    public void enableSave() {
        saveButton.setEnabled(true);
        descriptionView.setVisibility(View.GONE);
    }

    public void disableSave() {
        saveButton.setEnabled(false);
        descriptionView.setVisibility(View.VISIBLE);
    }
}
