/*
 * Turns a list of questions into a vertical form and collects the answers in a map keyed by each
 * question's param. createView builds one horizontal row per question and picks the widget from
 * the question type: an email or number text field, a titled group of checkboxes, or a popup-menu
 * picker for radiobutton. It adds the rows to a main column and attaches that column to the given
 * parent. Each widget's listener writes into the shared answers map as the user acts, so getValues
 * only reflects questions whose widget has reported a change. Any other type yields an empty row.
 */
package fr.synonia.nrj.ui.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Questions;
import fr.synonia.nrj.models.QuestionsAnswer;
import fr.synonia.nrj.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FormGeneratorCreateView {

    public static LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public LinearLayout layout, layout_main;
    public TextView label;
    /**
     * Live answers: param maps to the text for text fields, to the picked item title for
     * radiobutton, and to a comma-separated list of checked option ids for checkboxes. A question
     * has no entry until its widget first reports a change.
     */
    private HashMap<String, String> answers = new HashMap<>();

    /**
     * Makes a focusable, full-size linear layout that can hold focus itself in touch mode. The
     * side padding is 88dp left and 8dp right, converted with the display density, e.g. 176 and 16
     * px at density 2.
     */
    public LinearLayout createLinearLayout(Context context, int orientation, int color){
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(orientation);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setBackgroundColor(color);
        layout.setPadding((int) (88 * context.getResources().getDisplayMetrics().density), 0, (int) (8 * context.getResources().getDisplayMetrics().density), 0);
        return layout;
    }

    /**
     * Must run before getValues holds anything; calling it again adds another form to viewGroup
     * but keeps writing into the same answers map.
     */
    public void createView(final Context context, ViewGroup viewGroup, List<Questions> questionsList){
        layout_main = createLinearLayout(context, LinearLayout.VERTICAL, ContextCompat.getColor(context, android.R.color.holo_red_light));
        // Overrides the side padding set by createLinearLayout with 10 raw pixels on every side.
        layout_main.setPadding(10, 10, 10, 10);

        for(final Questions question : questionsList){
            // The public layout field is reassigned for each question, so after the loop it points
            // at the last row.
            layout = createLinearLayout(context, LinearLayout.HORIZONTAL, ContextCompat.getColor(context, android.R.color.holo_green_light));

            switch(question.getType()){
                case "email":
                    FormEditText editTextEmail = new FormEditText(context, layout, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    editTextEmail.editText.setHint(question.getLabel());
                    // Tagging with the param lets the field be looked up by that key in the view
                    // hierarchy.
                    editTextEmail.editText.setTag(question.getParam());
                    editTextEmail.editText.clearFocus();
                    editTextEmail.editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            //Nothing
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            //Nothing
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Stores the whole current text on every edit, so an emptied field
                            // leaves an empty string rather than removing the key.
                            answers.put(question.getParam(), editable.toString());
                        }
                    });
                    break;
                case "number":
                    FormEditText editTextNumber = new FormEditText(context,layout, InputType.TYPE_CLASS_NUMBER, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    editTextNumber.editText.setHint(question.getLabel());
                    editTextNumber.editText.clearFocus();
                    editTextNumber.editText.setTag(question.getParam());
                    editTextNumber.editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Marks the field selected while it holds any text and clears that
                            // state once it is emptied.
                            editTextNumber.editText.setSelected(charSequence.length() > 0);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            answers.put(question.getParam(), editable.toString());
                        }
                    });
                    break;
                case "checkbox":
                    LinearLayout layout_checkbox = createLinearLayout(context, LinearLayout.VERTICAL, ContextCompat.getColor(context, android.R.color.transparent));
                    // The row drops its inherited padding, and the inner column adds 22dp of top
                    // space. Neither clips to padding, so children may draw into that space.
                    layout.setPadding(0, 0, 0, 0);
                    layout_checkbox.setPadding(0, (int) (22 * context.getResources().getDisplayMetrics().density), 0, 0);
                    layout_checkbox.setClipToPadding(false);
                    layout.setClipToPadding(false);
                    TextView checkboxTitle = new TextView(new ContextThemeWrapper(context, R.style.formCheckBoxTitlTextStyle));
                    LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The title and every checkbox share these params, so all carry the 88dp left
                    // and 8dp right margin that other rows get from padding.
                    checkboxParams.setMargins((int) (88 * context.getResources().getDisplayMetrics().density), 0, (int) (8 * context.getResources().getDisplayMetrics().density), 0);
                    checkboxTitle.setLayoutParams(checkboxParams);
                    checkboxTitle.setText(question.getLabel());
                    layout_checkbox.addView(checkboxTitle);
                    for (final QuestionsAnswer option : question.getAnswer()) {
                        FormCheckBox formCheckBox = new FormCheckBox(context, layout_checkbox, checkboxParams);
                        formCheckBox.checkbox.setPadding(0, 0, 0, 0);
                        formCheckBox.checkbox.setText(option.getLabel());
                        formCheckBox.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if(answers.containsKey(question.getParam())){
                                    String[] checkedAnswers = answers.get(question.getParam()).split(",");
                                    for (String i: checkedAnswers) {
                                        if (i.equals(String.valueOf(option.getId()))) {
                                            // Rebuilds the list without the first match and
                                            // rejoins it; removing the only id leaves an empty
                                            // string, which the append branch below handles.
                                            ArrayList<String> remaining = new ArrayList<>(Arrays.asList(checkedAnswers));
                                            remaining.remove(i);
                                            answers.put(question.getParam(), StringUtils.join(remaining, ","));
                                            return;
                                        }
                                    }
                                    String current = answers.get(question.getParam());
                                    // An empty stored value, left after every id was removed, gets
                                    // the bare id so no leading comma appears.
                                    answers.put(question.getParam(), current.isEmpty() ? String.valueOf(option.getId()) : current + "," + option.getId());
                                }else{
                                        answers.put(question.getParam(), String.valueOf(option.getId()));
                                }
                            }
                        });
                    }
                    layout.addView(layout_checkbox);
                    break;
                case "radiobutton":
                    // radiobutton is shown as a tappable text view that opens a popup menu of the
                    // answer labels.
                    final TextView dropdownMenu = new TextView(new ContextThemeWrapper(context, R.style.formDropDownTextStyle));
                    dropdownMenu.setHint(question.getLabel());
                    dropdownMenu.setFocusable(true);
                    dropdownMenu.setClickable(true);
                    dropdownMenu.setSelectAllOnFocus(true);
                    dropdownMenu.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dropdownMenu.setBackgroundResource(R.drawable.form_dropdown_selector);
                    layout.addView(dropdownMenu);

                    final PopupMenu menu = new PopupMenu(context, dropdownMenu);
                    for (QuestionsAnswer option : question.getAnswer()) {
                        // Items are added by label only, so a choice is later known by its title,
                        // not by the option id.
                        menu.getMenu().add(option.getLabel());
                    }
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Unlike checkboxes, the stored answer is the item title text, not an
                            // option id; the title also fills the text view, and the selected
                            // state marks it as chosen.
                            answers.put(question.getParam(), item.getTitle().toString());
                            dropdownMenu.setText(item.getTitle());
                            dropdownMenu.setSelected(true);
                            return false;
                        }
                    });

                    dropdownMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Focus moves to the text view before the menu opens.
                            view.requestFocus();
                            menu.show();
                        }
                    });
                    break;
            }
            // Rows are added even for unknown types, which leaves an empty row.
            layout_main.addView(layout);
        }

        viewGroup.addView(layout_main);
    }

    /**
     * Returns the live map itself, so later edits show through, and changes made to it alter the
     * stored answers.
     */
    public HashMap<String, String> getValues() {
        return this.answers;
    }
}
