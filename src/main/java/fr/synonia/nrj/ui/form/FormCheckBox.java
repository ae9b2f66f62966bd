/*
 * Creates a CheckBox with the given layout params and appends it to the given layout at once;
 * callers in the package set it up through the field.
 */
package fr.synonia.nrj.ui.form;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class FormCheckBox {
    protected CheckBox checkbox;

    public FormCheckBox(Context context, LinearLayout layout, LinearLayout.LayoutParams params) {
        checkbox = new CheckBox(context);
        checkbox.setLayoutParams(params);
        layout.addView(checkbox);
    }
}
