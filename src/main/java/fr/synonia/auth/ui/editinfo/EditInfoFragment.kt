/*
 * Shows an editable form of the user's personal details and reports validated data to a single
 * registered listener. An APIUser put in the arguments by setUserData prefills the form once the
 * view exists. Every edit rebuilds an APIUserInfo from all nine fields and passes it to the view
 * model's validateInfo. The view model's screenStatus then either passes the validated value to
 * the listener or sends field errors to handleFieldErrors. Country, birthday and civility open a
 * dialog, a date picker or a popup list, and the chosen value is written back into the field,
 * which triggers validation again.
 */
package fr.synonia.auth.ui.editinfo

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.network.model.APICivility
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.ui.selectcountry.CountryFragment
import fr.synonia.auth.utils.NRJAuthDateFormatter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.inject

class EditInfoFragment : Fragment(), AuthKoinComponent {
    /**
     * Holds only one listener at a time; registering a new one replaces the previous one.
     */
    private var listener: EditInfoFragmentListener? = null

    private val viewModel by viewModel<EditInfoViewModel>()

    private val dateFormatter by inject<NRJAuthDateFormatter>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.nrjauth_fragment_edit_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Prefill runs before the text watchers are attached below, so the nine setText calls do
        // not each trigger validation; setUserInfo validates once at its end instead.
        arguments?.getParcelable<APIUser>(USER_ARGS)?.let { setUserInfo(it.info) }

        // The ktx setFragmentResultListener listens on parentFragmentManager, the same manager
        // CountryFragment is shown on. Writing the country name fires the text watcher, so the
        // form is validated again.
        setFragmentResultListener(COUNTRY_FRAGMENT_RESULT) { _, bundle ->
            bundle.getString(COUNTRY)?.let {
                this@EditInfoFragment.view?.findViewById<TextInputEditText>(R.id.editEditInfoCountry)!!.setText(it)
            }
        }

        view.findViewById<TextInputEditText>(R.id.editEditInfoCountry).setOnClickListener { onCountryClick(it) }
        view.findViewById<TextInputEditText>(R.id.editEditInfoBirthday).setOnClickListener { onBirthdayClick(it) }
        view.findViewById<TextInputEditText>(R.id.editEditInfoCivility).setOnClickListener { onCivilityClick(it) }

        // A picker opens on focus only while its layout shows no error. With an error showing,
        // focusing the field does not reopen the picker, but a click still does.
        view.findViewById<TextInputEditText>(R.id.editEditInfoCountry).setOnFocusChangeListener { v, hasFocus -> onCountryFocusChanged(v, hasFocus) }
        view.findViewById<TextInputEditText>(R.id.editEditInfoBirthday).setOnFocusChangeListener { v, hasFocus -> onBirthdayFocusChanged(v, hasFocus) }
        view.findViewById<TextInputEditText>(R.id.editEditInfoCivility).setOnFocusChangeListener { v, hasFocus -> onCivilityFocusChanged(v, hasFocus) }

        // The same watcher is attached to all nine fields, so any edit validates the whole form,
        // not just the edited field.
        view.findViewById<TextInputEditText>(R.id.editEditInfoCivility).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoLastName).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoFirstName).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoBirthday).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoPhoneNumber).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoAddress).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoPostalCode).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoTown).addTextChangedListener(textWatcher)
        view.findViewById<TextInputEditText>(R.id.editEditInfoCountry).addTextChangedListener(textWatcher)

        // Observing with viewLifecycleOwner stops status delivery once the view is destroyed.
        viewModel.screenStatus.observe(viewLifecycleOwner) { onScreenStatus(it) }
    }

    /**
     * Any status type other than these two is ignored here.
     */
    private fun onScreenStatus(status: EditInfoStatus) {
        when (status) {
            is EditInfoValidatedStatus -> listener?.onInfoChanged(status.validated)
            is EditInfoFieldErrorStatus -> handleFieldErrors(status.fieldErrors)
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Reads userInfo, which queries every field again on each character typed, then
            // removes all error messages shown on the nine layouts.
            viewModel.validateInfo(userInfo)
            clearErrors()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Needs the view to exist: each lookup is forced with !!, so this throws after the view is
     * destroyed.
     */
    private fun clearErrors() {
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoAddress)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoBirthday)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoCivility)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoCountry)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoFirstName)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoLastName)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoPhoneNumber)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoPostalCode)!!.error = null
        view?.findViewById<TextInputLayout>(R.id.tilEditInfoTown)!!.error = null
    }

    private fun onCountryClick(view: View) {
        // The tag is shared with the focus handler, and the picked country comes back under
        // COUNTRY_FRAGMENT_RESULT with the name under COUNTRY.
        CountryFragment().show(parentFragmentManager, COUNTRY_FRAG)
    }

    private fun onCountryFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus && this.view?.findViewById<TextInputLayout>(R.id.tilEditInfoCountry)!!.error.isNullOrEmpty()) {
            CountryFragment().show(parentFragmentManager, COUNTRY_FRAG)
        }
    }

    private fun onBirthdayClick(view: View) {
        showBirthdayPicker()
    }

    private fun onBirthdayFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus && this.view?.findViewById<TextInputLayout>(R.id.tilEditInfoBirthday)!!.error.isNullOrEmpty()) {
            showBirthdayPicker()
        }
    }

    private fun onCivilityClick(view: View) {
        showCivilityPopup()
    }

    private fun onCivilityFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus && this.view?.findViewById<TextInputLayout>(R.id.tilEditInfoCivility)!!.error.isNullOrEmpty()) {
            showCivilityPopup()
        }
    }

    private fun showCivilityPopup() {
        // The labels are listed in the order Undefined, Man, Woman; the clicked index selects one
        // of them. buildUserInfo later maps the label text back to an id with
        // APICivility.fromString.
        val civilityList = listOf(
            getString(APICivility.Undefined.strId),
            getString(APICivility.Man.strId),
            getString(APICivility.Woman.strId)
        )

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, civilityList)

        ListPopupWindow(requireContext()).apply {

            setAdapter(adapter)
            anchorView = view?.findViewById(R.id.editEditInfoCivility)
            // Being modal, the popup takes touches outside its bounds instead of passing them to
            // the form.
            isModal = true

            // Inside apply, this is the ListPopupWindow itself, passed along so the selection
            // handler can dismiss it.
            setOnItemClickListener { view, _, i, _ ->
                onCivilitySelected(civilityList, this, view, i)
            }
            show()
        }
    }

    private fun onCivilitySelected(
        civilityList: List<String>,
        popupWindow: ListPopupWindow,
        view: AdapterView<*>?,
        i: Int
    ) {
        // Setting the text fires the watcher. Focus then moves to first name, and the popup is
        // closed last.
        this.view?.findViewById<TextInputEditText>(R.id.editEditInfoCivility)!!.setText(civilityList[i])
        this.view?.findViewById<TextInputEditText>(R.id.editEditInfoFirstName)!!.requestFocus()
        popupWindow.dismiss()
    }

    private fun showBirthdayPicker() {
        MaterialDatePicker.Builder.datePicker().apply {
            setTitleText(R.string.nrjauth_modify_info_birthday)
            setTheme(R.style.NRJAuthDialogTheme)

            // Preselects the current birthday when the field's text parses. If displayDateToDate
            // returns null, the picker opens with no selection.
            dateFormatter.displayDateToDate(view?.findViewById<TextInputEditText>(R.id.editEditInfoBirthday)!!.text.toString())?.let {
                setSelection(it.time)
            }
        }.build().also {
            // Only the positive button writes a date; dismissing or cancelling leaves the field
            // unchanged. The picker is shown on childFragmentManager under its own toString as
            // tag.
            it.addOnPositiveButtonClickListener { date -> onBirthdayPicked(date) }
            it.show(childFragmentManager, it.toString())
        }
    }

    private fun onBirthdayPicked(date: Long) {
        // The picker's millisecond selection is formatted into display text. Focus then moves on
        // to the phone number field.
        view?.findViewById<TextInputEditText>(R.id.editEditInfoBirthday)!!.setText(dateFormatter.formatToDisplayDate(date))
        view?.findViewById<TextInputEditText>(R.id.editEditInfoPhoneNumber)!!.requestFocus()
    }

    fun registerEditInfoListener(newListener: EditInfoFragmentListener) {
        listener = newListener
    }

    fun unregisterEditInfoListener(oldListener: EditInfoFragmentListener) {
        // Clears the listener only if it is the one passed in, so an older caller cannot remove a
        // listener registered after it.
        if (listener == oldListener) {
            listener = null
        }
    }

    fun setUserData(user: APIUser) {
        // Keeps any existing arguments and adds or overwrites only the user entry. Calling this
        // after the view is created does not prefill, since arguments are read only in
        // onViewCreated.
        val args = arguments ?: Bundle()

        args.putParcelable(USER_ARGS, user)
        arguments = args
    }

    fun setUserInfo(userInfo: APIUserInfo) {
        // strId is a string resource id, so the field shows the localized label, the same text the
        // civility popup uses and fromString reads back.
        view?.findViewById<TextInputEditText>(R.id.editEditInfoCivility)!!.setText(APICivility.fromInt(userInfo.civility).strId)
        view?.findViewById<TextInputEditText>(R.id.editEditInfoLastName)!!.setText(userInfo.lastName)
        view?.findViewById<TextInputEditText>(R.id.editEditInfoFirstName)!!.setText(userInfo.firstName)
        view?.findViewById<TextInputEditText>(R.id.editEditInfoAddress)!!.setText(userInfo.address)
        // The birthday is converted from the server date format to the display format;
        // buildUserInfo converts it back with displayDateToWsDate.
        view?.findViewById<TextInputEditText>(R.id.editEditInfoBirthday)!!.setText(dateFormatter.wsDateToDisplayDate(userInfo.birthday))
        view?.findViewById<TextInputEditText>(R.id.editEditInfoTown)!!.setText(userInfo.city)
        view?.findViewById<TextInputEditText>(R.id.editEditInfoPostalCode)!!.setText(userInfo.postalCode)
        view?.findViewById<TextInputEditText>(R.id.editEditInfoPhoneNumber)!!.setText(userInfo.phone)
        view?.findViewById<TextInputEditText>(R.id.editEditInfoCountry)!!.setText(userInfo.countryName)

        viewModel.validateInfo(buildUserInfo())
    }

    /**
     * Has no backing field: every read builds a new APIUserInfo from the current field texts, so
     * it needs the view to exist.
     */
    val userInfo: APIUserInfo
        get() {
            return buildUserInfo()
        }

    /**
     * Arguments are positional, so their order must match the APIUserInfo constructor. Birthday
     * and civility are the only fields converted rather than copied as typed text.
     */
    private fun buildUserInfo() = APIUserInfo(
        view?.findViewById<TextInputEditText>(R.id.editEditInfoFirstName)!!.text.toString(),
        view?.findViewById<TextInputEditText>(R.id.editEditInfoLastName)!!.text.toString(),
        dateFormatter.displayDateToWsDate(view?.findViewById<TextInputEditText>(R.id.editEditInfoBirthday)!!.text.toString()),
        view?.findViewById<TextInputEditText>(R.id.editEditInfoAddress)!!.text.toString(),
        view?.findViewById<TextInputEditText>(R.id.editEditInfoPostalCode)!!.text.toString(),
        view?.findViewById<TextInputEditText>(R.id.editEditInfoTown)!!.text.toString(),
        view?.findViewById<TextInputEditText>(R.id.editEditInfoPhoneNumber)!!.text.toString(),
        APICivility.fromString(requireContext(), view?.findViewById<TextInputEditText>(R.id.editEditInfoCivility)!!.text.toString()).id,
        view?.findViewById<TextInputEditText>(R.id.editEditInfoCountry)!!.text.toString(),
    )

    /**
     * Completeness and the local field check are both decided by the view model from a freshly
     * built userInfo.
     */
    fun isFormComplete() = viewModel.isInfoComplete(userInfo)

    fun localFieldCheck(): Boolean {
        return viewModel.checkFields(userInfo)
    }

    /**
     * Sets each matched error message on its layout and returns true if at least one error matched
     * a layout. Errors whose field has no layout change nothing.
     */
    fun handleFieldErrors(errors: NRJAuthFieldErrors): Boolean {
        var isError = false
        // Focus goes to the topmost field showing an error
        var firstPosition = 100000
        var firstError: View? = null
        errors.fieldErrors.forEach { error ->
            findLayoutForError(error)?.let {
                isError = true
                it.error = error.displayMessage
                if (firstPosition > it.y.toInt()) {
                    firstPosition = it.y.toInt()
                    firstError = it
                }
            }
        }

        // If no error matched a layout, firstError stays null and focus does not move.
        firstError?.requestFocus()

        return isError
    }

    /**
     * Fields without a layout on this form fall through to null, and handleFieldErrors skips them.
     */
    private fun findLayoutForError(error: NRJAuthFieldError): TextInputLayout? {
        return when (error.field) {
            NRJAuthField.Civility -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoCivility)
            NRJAuthField.LastName -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoLastName)
            NRJAuthField.FirstName -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoFirstName)
            NRJAuthField.BirthDay -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoBirthday)
            NRJAuthField.PhoneNumber -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoPhoneNumber)
            NRJAuthField.Address -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoAddress)
            NRJAuthField.PostalCode -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoPostalCode)
            NRJAuthField.Town -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoTown)
            NRJAuthField.Country -> view?.findViewById<TextInputLayout>(R.id.tilEditInfoCountry)
            else -> null
        }
    }

    companion object {
        /**
         * These are keys for the arguments bundle, the country fragment result and its payload,
         * plus the country dialog tag.
         */
        private const val USER_ARGS = "USER_ARGS"
        private const val COUNTRY_FRAGMENT_RESULT = "COUNTRY_FRAGMENT_RESULT"
        private const val COUNTRY = "COUNTRY"
        private const val COUNTRY_FRAG = "country_fragment_dialog"
    }
}
