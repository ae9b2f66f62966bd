/*
 * Shows a questionnaire built from the application-wide form and posts the answers to a web
 * service. onCreate binds the views and wires the close, validate and later buttons. It then has
 * FormGeneratorCreateView build the inputs for the form's questions inside formContainer.
 * Validation posts the answers only when their count matches the question count. On success the
 * form is marked validated and the screen closes with RESULT_OK. Close returns RESULT_CANCELED.
 * "Later" is shown only while the stored capping count is below the form's limit; it increments
 * that count and returns RESULT_LATER.
 */
package fr.synonia.nrj.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.ui.form.FormGeneratorCreateView;
import fr.synonia.nrj.utils.DeviceUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FormActivity extends AbstractActivity {

    /**
     * Custom result code returned when the user defers the form with the later button.
     */
    public static final int RESULT_LATER = 2342;
    public static final int REQUEST_CODE = 2364;

    @BindView(R.id.formContainer)
    LinearLayout formContainer;

    @BindView(R.id.formValidateButton)
    Button formValidateButton;

    @BindView(R.id.formLaterButton)
    Button formLaterButton;

    @BindView(R.id.formCloseButton)
    ImageButton formCloseButton;

    private FormGeneratorCreateView formGenerator;


    /**
     * Returning true opts this screen into the base class's event logging.
     */
    @Override
    public boolean registerEventLogger() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait before super.onCreate. Tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        ButterKnife.bind(this);

        setupButtons();

        createFormView();

    }


    private void createFormView() {
        // The same generator instance is read again by submitForm through getValues, so it must be
        // the one that built the inputs.
        formGenerator = new FormGeneratorCreateView();
        formGenerator.createView(this, formContainer, BaseApplication.Companion.getForm().getQuestions());
    }


    private void setupButtons() {
        formCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tag.create().setLevel2(R.integer.NRJLevelForm).setChapter(R.string.NRJClickChapterForm).sendClick(getString(R.string.NRJClickActionClose));
                // Returns the starting intent with RESULT_CANCELED, after sending the close click
                // to analytics.
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        });

        formValidateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setupButtons runs before createFormView, so this guard covers a click arriving
                // while formGenerator is still null.
                if (null != formGenerator) {
                    submitForm();
                }
            }
        });

        // With no form, or a capping count that has reached getCappingNoThanks, "later" is hidden.
        // For example, with a limit of 3 it shows at counts 0, 1 and 2 and is hidden from 3 on.
        if (BaseApplication.Companion.getForm() == null || SharedUtils.getInstance(this).getCapping() >= BaseApplication.Companion.getForm().getCappingNoThanks()) {
            formLaterButton.setVisibility(View.GONE);
        } else {
            formLaterButton.setVisibility(View.VISIBLE);
            formLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tag.create().setLevel2(R.integer.NRJLevelForm).setChapter(R.string.NRJClickChapterForm).sendClick(getString(R.string.NRJClickActionLater));
                    // Each deferral increments the stored count and records when it happened,
                    // which feeds the visibility check above on the next visit.
                    SharedUtils.getInstance(FormActivity.this).addCapping();
                    SharedUtils.getInstance(FormActivity.this).updateLastCapping();
                    setResult(RESULT_LATER, getIntent());
                    finish();
                }
            });
        }
    }

    private void submitForm() {
        HashMap<String, String> values = formGenerator.getValues();
        // Only counts are compared. With 5 questions and 4 values the alert is shown and nothing
        // is sent.
        if (BaseApplication.Companion.getForm().getQuestions().size() != values.size()) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(FormActivity.this);
            builder.title(R.string.app_name)
                    .content(R.string.form_validate_alert_content)
                    .negativeText(android.R.string.ok);

            // An exception while showing the dialog is ignored, so a failed alert leaves the
            // screen unchanged.
            try {
                builder.show();
            } catch (Exception ignore) {
            }
        } else {
            Tag.create().setLevel2(R.integer.NRJLevelForm).setChapter(R.string.NRJClickChapterForm).sendClick(getString(R.string.NRJClickActionValidate));

            MTSAPI mtsapi = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
            // The version number is sent only when ws_version_number is 2 or more. A configured
            // value of 1 passes null.
            Integer w_version = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;

            DefaultProxyApiKt.responseAPiWithCallback(mtsapi.postQuestionnaire(
                    getString(R.string.url_path_lang),
                    w_version,
                    DeviceUtils.getUUID(FormActivity.this), values), new CustomRetrofitCallBack<ResponseBody>() {
                @Override
                public void onFail(@NotNull Object originalCall, @NotNull String message) {
                    // nothing on fail
                }

                @Override
                public void onResponse(@Nullable ResponseBody response) {
                    // Only a successful response marks the form validated and closes the screen
                    // with RESULT_OK.
                    SharedUtils.getInstance(FormActivity.this).validateForm(true);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }
}
