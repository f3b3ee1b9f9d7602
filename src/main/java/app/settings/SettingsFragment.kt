/*
 * Settings screen that sends each user change to SettingsViewModel2 and draws the view model's
 * state back into the views. onViewCreated wires switches, radio groups, text input and buttons to
 * view model setters, then observes view model streams that refill the views, start the ringtone
 * picker and launch the phone-state permission requests. The displays method renders a
 * UserSettings value and rebinds the picker buttons, so each picker opens at the last rendered
 * value. The clock-type adapter must be built in onViewCreated before any observer or displays
 * call uses it.
 */
package app.settings

import android.os.Bundle
import android.support.core.view.fragmentViewBinding
import android.support.viewmodel.viewModel
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.ads.AdLoadResult
import app.compat.getPickedRingtoneUri
import app.compat.registerSuccessResult
import app.compat.setThrottledClickListener
import app.compat.setVisibilityWithAction
import app.dialog.picker.MinuteSecondPickerDialog
import app.dialog.picker.MinuteSecondPickerOwner
import app.dialog.picker.NumberPickerDialog
import app.dialog.picker.NumberPickerDialogOwner
import app.dialog.picker.PickerType
import app.topbar.MessageTopBarState
import app.topbar.TopBarAdapter
import app.topbar.TopBarProvider
import app.ui.base.BaseFragment
import app.model.ContactInfo
import app.model.UserSettings
import dev.qt.hdl.calltimer.R
import layoutbinding.SettingsViewBinding

/**
 * The three picker getters at the end of the class satisfy the owner interfaces by calling their
 * Helpers objects.
 */
class SettingsFragment : BaseFragment(R.layout.fragment_settings), TopBarProvider, NumberPickerDialogOwner,
    MinuteSecondPickerOwner {
    /**
     * The binding is tied to the fragment's view, so it is used only from onViewCreated, view
     * callbacks and onPause.
     */
    private val binding: SettingsViewBinding by fragmentViewBinding(SettingsViewBinding::bind)

    private val viewModel: SettingsViewModel2 by viewModel()

    private var nativeAd: AdLoadResult? = null

    /**
     * The picked ringtone's Uri is passed to saveRingtone; the launcher is started by
     * lifecycleHelper.pickRingtone when uriEvent emits.
     */
    private val intentLauncher = registerSuccessResult {
        viewModel.saveRingtone(it.getPickedRingtoneUri())
    }

    /**
     * This is assigned in onViewCreated before the clockTypes observer and displays use it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ClockTypeAdapter

    /**
     * This is shared by the incoming, outgoing, recall, vibrate and beep rows so each shows the on
     * or off string for its boolean.
     */
    private fun setStatusText(isOn: Boolean, textView: TextView) {
        textView.setText(if (isOn) R.string.status_on else R.string.status_off)
    }

    /**
     * PickContact takes no input, hence launch(null), and hands back the contact Uri, or null when
     * the user cancels, to onContactPicked.
     */
    private val contactPicker = registerForActivityResult(ActivityResultContracts.PickContact()) {
        viewModel.onContactPicked(baseActivity, it)
    }

    override fun onPause() {
        super.onPause()
        // nativeAd holds the last adResultEvent value and is null until one arrives.
        viewModel.showAdsBanner(baseActivity, binding, nativeAd)
        // The ad banner is shown before permissions are cleared on each pause.
        viewModel.clearPermissions(baseActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (topBar.state as MessageTopBarState).setTitle(R.string.top_bar_settings)

        // Both launchers are created before the access-request observers that launch them, and
        // each block runs the matching toggle again.
        val callInPermission = lifecycleHelper.phoneStatePermission { viewModel.toggleIncomingCall(baseActivity) }
        val callOutPermission = lifecycleHelper.phoneStatePermission { viewModel.toggleOutgoingCall(baseActivity) }
        // The adapter drives the vpClockType pager, whose page index is the clock type.
        adapter = ClockTypeAdapter(binding.vpClockType)

        // Only the rows take clicks; the incoming and outgoing switches are set from the
        // call-state observers below.
        binding.layoutIncomingCall.setThrottledClickListener {
            viewModel.toggleIncomingCall(baseActivity)
        }

        binding.layoutOutgoingCall.setThrottledClickListener {
            viewModel.toggleOutgoingCall(baseActivity)
        }

        binding.swReCall.setOnCheckedChangeListener { _, isChecked ->
            binding.inputPhoneNumber.setVisibilityWithAction(isChecked)
            setStatusText(isChecked, binding.txtRecallStatus)
            viewModel.setAutoRecall(isChecked)
        }

        // The end icon of the phone field opens the contact picker through the contacts access
        // check.
        binding.inputPhoneNumber.setEndIconOnClickListener(lifecycleHelper.contactsAccessListener { contactPicker.launch(null) })

        // Every edit, typed or set by applyPhoneInfo, passes the whole text to setRecallHint; the
        // other two callbacks do nothing.
        binding.edtPhoneNumber.addTextChangedListener(object : TextWatcher {
            override
            fun afterTextChanged(s: Editable?) = viewModel.setRecallHint(baseActivity, s.toString())
            override
            fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        binding.swVibrate.setOnCheckedChangeListener { _, isChecked ->
            setStatusText(isChecked, binding.txtVibrateStatus)
            viewModel.setNotifyVibrate(isChecked)
        }

        binding.swBeep.setOnCheckedChangeListener { _, isChecked ->
            setStatusText(isChecked, binding.txtBeepStatus)
            viewModel.setBeep(isChecked)
        }

        // The child index of the checked button is the notify type, for example the third button
        // gives 2; the ringtone button shows only for rdbVibAndRingtone.
        binding.radGroupNotify.setOnCheckedChangeListener { group, checkedId ->
            binding.btnRingtone.setVisibilityWithAction(checkedId == R.id.rdbVibAndRingtone)
            viewModel.setNotifyType(group.indexOfChild(group.findViewById(checkedId)))
        }

        // The child index is stored as the clock size, and displays maps it back with getChildAt.
        binding.radGroupTheme.setOnCheckedChangeListener { group, checkedId ->
            viewModel.setClockSize(group.indexOfChild(group.findViewById(checkedId)))
        }

        // fetchRingtone leads to uriEvent, whose observer opens the picker.
        binding.btnRingtone.setThrottledClickListener(lifecycleHelper.ringtoneAccessAction { viewModel.fetchRingtone() })

        binding.viewAdsPrivacy.setThrottledClickListener {
            // A non-null form error is shown as text; success shows nothing.
            consentManager.showPrivacyOptionsForm(baseActivity) { formError ->
                if (formError != null) dialogHelper.showErrorText(formError.message)
            }
        }

        observe(viewModel.adResultEvent) {
            nativeAd = it
        }

        observe(viewModel.clockTypes) {
            adapter.submitList(it)
        }

        observe(viewModel.userSettings) {
            displays(it)
        }

        observe(viewModel.contactInfo) {
            applyPhoneInfo(it)
        }

        observe(viewModel.uriEvent) {
            lifecycleHelper.pickRingtone(it, intentLauncher)
        }

        // The name arrives either as plain text or as a string resource id; values of any other
        // type leave the text as it is.
        observe(viewModel.ringtoneName) {
            when (it) {
                is String -> binding.txtRingtone.setText(it)
                is Int -> binding.txtRingtone.setText(it)
            }
        }

        // One boolean sets both the status text and the switch, so the switch always follows the
        // view model.
        observe(viewModel.incomingCallState) {
            setStatusText(it, binding.txtIncomingStatus)
            binding.swIncomingCall.setChecked(it)
        }

        observe(viewModel.outgoingCallState) {
            setStatusText(it, binding.txtOutgoingStatus)
            binding.swOutgoingCall.setChecked(it)
        }

        // The view model asks for phone-state permission by emitting this event, and the launcher
        // made above handles it.
        observe(viewModel.incomingAccessRequestEvent) {
            callInPermission.launch()
        }

        observe(viewModel.outgoingAccessRequestEvent) {
            callOutPermission.launch()
        }

        // The privacy options row is visible only while the consent state is true.
        observe(viewModel.adsConsentState) {
            binding.viewAdsPrivacy.setVisibilityWithAction(it)
        }
    }

    /**
     * A null contact is ignored, so the field keeps its current text and hint.
     */
    private fun applyPhoneInfo(contact: ContactInfo?) {
        if (contact == null) return
        val phoneNumberInput = binding.edtPhoneNumber
        // setText also runs the TextWatcher, so a picked contact is passed to setRecallHint as well.
        phoneNumberInput.setText(contact.phone)
        // The cursor moves to the end of the inserted number.
        phoneNumberInput.setSelection(phoneNumberInput.length())
        binding.inputPhoneNumber.setHint(contact.name)
    }

    private fun displays(setting: UserSettings) {
        // clockSize is used as a child index and must be less than the group's child count, or
        // getChildAt returns null and .id throws.
        binding.radGroupTheme.check(binding.radGroupTheme.getChildAt(setting.clockSize).id)
        // Waits 100 ms before selecting the page. The select listener is attached only after that
        // page is set, and each call of displays posts again and replaces the listener. A view gone
        // by then (the tab left) is skipped.
        mainHandler.postDelayed({
            if (view == null) return@postDelayed
            binding.vpClockType.setCurrentItem(setting.clockType)
            adapter.setSelectionListener {
                viewModel.setClockType(it.id)
            }
        }, 100L)

        binding.txtMinute.setText(setting.minute.toString())
        binding.txtSecond.setText(setting.second.toString())

        // The listener is replaced on every render and captures this setting's minute and second
        // as the picker's start values; a pick updates the text at once and then saves.
        binding.btnSetTime.setThrottledClickListener {
            timePicker.showWithValues(setting.minute, setting.second) {
                binding.txtMinute.setText(it.first.toString())
                binding.txtSecond.setText(it.second.toString())
                viewModel.setTimeLimit(it)
            }
        }

        // setChecked fires the change listener set in onViewCreated only when the state actually
        // changes. Rendering a changed setting therefore also calls setAutoRecall and the status
        // text update.
        binding.swReCall.setChecked(setting.hasAutoRecall)
        // Visibility is also set directly, since setChecked with an unchanged value does not run
        // the listener.
        binding.inputPhoneNumber.setVisibilityWithAction(setting.hasAutoRecall)

        binding.swVibrate.setChecked(setting.hasVibrate)
        binding.txtVibTime.setText(setting.vibrateTime.toString())
        binding.txtNotifyTime.setText(setting.timeNotifyEndCall.toString())
        // notifyBeforeEndCall is the child index written by the radGroupNotify listener.
        binding.radGroupNotify.check(binding.radGroupNotify.getChildAt(setting.notifyBeforeEndCall).id)
        binding.swBeep.setChecked(setting.hasBeep)

        // The vibrate picker opens at the rendered vibrateTime, shows the chosen value and saves
        // it.
        binding.btnVibrateTime.setThrottledClickListener {
            vibrateTimer.showPicker(PickerType.VIBRATE_TIME, setting.vibrateTime) {
                binding.txtVibTime.setText(it.toString())
                viewModel.setVibrateTime(it)
            }
        }

        // The notify picker works the same way with timeNotifyEndCall.
        binding.btnNotifyTime.setThrottledClickListener {
            notifyTimer.showPicker(PickerType.NOTIFY_TIME, setting.timeNotifyEndCall) {
                binding.txtNotifyTime.setText(it.toString())
                viewModel.setNotifyTime(it)
            }
        }
    }

    /**
     * This getter is evaluated on every access through the Defaults resolver.
     */
    override val topBar: TopBarAdapter
        get() = TopBarProvider.Defaults.resolve(this)

    /**
     * Each picker getter calls its helper on every access.
     */
    override val notifyTimer: NumberPickerDialog
        get() = with(NumberPickerDialogOwner.Helpers) { getNotifyPickerDialog() }

    override val timePicker: MinuteSecondPickerDialog
        get() = with(MinuteSecondPickerOwner.Helpers) { getTimePickerDialog() }

    override val vibrateTimer: NumberPickerDialog
        get() = with(NumberPickerDialogOwner.Helpers) { getVibratePickerDialog() }
}
