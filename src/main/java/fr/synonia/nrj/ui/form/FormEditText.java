/*
 * Builds an EditText themed through a ContextThemeWrapper of the drop-down text style and gives it
 * the selector background, the caller's params and input type. It is appended to the layout right
 * away, and callers in the package finish setting it up through the field.
 */
package fr.synonia.nrj.ui.form;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import fr.synonia.nrj.R;

public class FormEditText {
    protected EditText editText;

    public FormEditText(Context context, LinearLayout layout, int inputType, LinearLayout.LayoutParams params) {
        editText = new EditText(new ContextThemeWrapper(context, R.style.formDropDownTextStyle));
        editText.setBackgroundResource(R.drawable.form_edittext_selector);
        editText.setLayoutParams(params);
        editText.setInputType(inputType);
        layout.addView(editText);
    }
}
