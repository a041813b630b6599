/*
 * Shows a dialog where the user picks a display mode (automatic, light or dark) with three radio
 * buttons. The dialog is added to the DialogManager queue before its content is set, its views get
 * texts from WordingManager, and it is passed to DialogManager.showQueuedDialog at the end.
 * Checked-change listeners uncheck the other two buttons so the three act as one group. The main
 * button saves the choice and a shown flag in SecurePrefs, reports it to TrackingManager, applies
 * it with DisplayHelper.setNightMode and dismisses, while the secondary button only dismisses.
 */
package app.dialog

import de.elralia.android.model.singleton.DialogManager
import android.content.Context
import android.view.Window
import android.widget.CompoundButton
import de.elralia.android.ui.view.ElraliaDialog
import de.elralia.android.R
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.SecurePrefs
import de.elralia.android.ui.view.text.CustomRadiobutton
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView

/**
 * fullScreen is used only as the second argument to DialogManager.addDialogToQueue.
 */
public class RadioDialogHelper(private val context: Context, private val fullScreen: Boolean) {

    fun showDialog() {
        val dialog = ElraliaDialog(context, R.style.CustomDialog)

        DialogManager.addDialogToQueue(dialog, fullScreen)

        // The window feature is requested before setContentView, because Android needs window
        // features requested before content is added.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.layout_dialog)

        val window = dialog.getWindow()

        // If the window or its activity is null, none of the setup below runs and showQueuedDialog
        // is never called for this dialog.
        if (window != null) {

            val activity = DialogManager.getActivity(window.getContext())

            if (activity != null) {
                val headline: CustomTextView? = dialog.findViewById(R.id.dialog_headline)
                val copyText: CustomTextView? = dialog.findViewById(R.id.copy_text)
                val btnMain: CustomTextButton? = dialog.findViewById(R.id.btn_main)
                val btnSecondary: CustomTextButton? = dialog.findViewById(R.id.btn_secondary)
                val cancel: String = activity.getString(R.string.multi_button_dialog_cancel_headline_secondary)
                val headlineBtnMain: String = activity.getString(R.string.multi_button_dialog_cancel_headline)
                val wm: WordingManager = WordingManager.getInstance()
                // The resource string is given as both arguments of lookup.
                val buttonMainText: String? = wm.lookup(headlineBtnMain, headlineBtnMain)
                val buttonSecondaryText: String? = wm.lookup(cancel, cancel)

                btnMain?.setText(buttonMainText)
                btnSecondary?.setText(buttonSecondaryText)

                // Radio buttons
                val radioAutomatic: CustomRadiobutton? = dialog.findViewById(R.id.radio_automatic_button)
                val radioLight: CustomRadiobutton? = dialog.findViewById(R.id.radio_light_button)
                val radioDark: CustomRadiobutton? = window.findViewById(R.id.radio_dark_mode)
                // Dark is checked before any listener is attached, so no listener fires here;
                // confirming without touching the buttons saves mode 2.
                radioDark?.setChecked(true)

                // DialogManager's queue dismiss listener runs after both button handlers below
                // call dismiss.
                dialog.setOnDismissListener(DialogManager.getDialogQueueDismiss())

                headline?.setText(wm.getText(window.context.getString(R.string.dialog_mode_title)))
                copyText?.setText(wm.getText(window.context.getString(R.string.dialog_mode_subtitle)))
                radioAutomatic?.setText(wm.getText(window.context.getString(R.string.dialog_mode_btn_automatic)))
                radioLight?.setText(wm.getText(window.context.getString(R.string.dialog_mode_btn_light)))
                radioDark?.setText(wm.getText(window.context.getString(R.string.dialog_mode_btn_dark)))

                // Each listener acts only when isChecked is true; the buttons it unchecks call
                // their own listeners with false, which do nothing, so the calls never loop.
                radioAutomatic?.setOnCheckedChangeListener{
                    buttonView: CompoundButton, isChecked: Boolean -> if (isChecked) {
                        radioLight?.setChecked(false)
                        radioDark?.setChecked(false)
                    }
                }

                radioLight?.setOnCheckedChangeListener{
                    buttonView: CompoundButton, isChecked: Boolean -> if (isChecked) {
                        radioAutomatic?.setChecked(false)
                        radioDark?.setChecked(false)
                    }
                }

                radioDark?.setOnCheckedChangeListener{
                    buttonView: CompoundButton, isChecked: Boolean -> if (isChecked) {
                        radioAutomatic?.setChecked(false)
                        radioLight?.setChecked(false)
                    }
                }

                // Cancel path: nothing is saved and the mode stays as it was.
                btnSecondary?.setOnClickListener{
                    view -> dialog.dismiss()
                }

                btnMain?.setOnClickListener{
                    // Mode codes are DisplayHelper's: 0 for automatic, 1 for light and 2 for dark.
                    // If no button is checked, the value stays 0, the same as automatic.
                    view -> var selectedMode: Int = 0
                            // the dark button wins over light, light over automatic
                            if (radioAutomatic?.isChecked() == true) {
                            selectedMode = 0
                        }

                        if (radioLight?.isChecked() == true) {
                            selectedMode = 1
                        }

                        if (radioDark!!.isChecked()) {
                            selectedMode = 2
                        }

                            // The flag and the mode are saved before tracking and before the mode
                            // is applied.
                            SecurePrefs.putBoolean(context, "MODE_DIALOG_SHOWN", true)

                            SecurePrefs.putInt(context, "DISPLAY_MODE", selectedMode)

                            TrackingManager.getInstance(context).trackAppearanceChange(context, selectedMode)

                            // Applies the chosen mode right away; the saved DISPLAY_MODE keeps it
                            // for later reads.
                            DisplayHelper.setNightMode(selectedMode)

                            dialog.dismiss()
                }

                // Called only after all texts and listeners are set, so the dialog opens fully set
                // up.
                DialogManager.showQueuedDialog(activity, dialog)
            }
        }
    }
}
