/*
 * Loads stored settings from DB_Setting into the radio buttons, checkboxes and seek bars of the
 * settings layout, then records each later user change as a string in `options`, keyed by setting
 * name. Nothing is written until Submit is confirmed; then each pending entry is saved through
 * DB_Setting. The theme choice is kept apart in a local variable and persisted through
 * Preferences. A changed theme updates the AppCompat night mode and recreates MainActivity;
 * otherwise the fragment is just hidden. Picking Waze first checks whether its package is
 * installed and, if not, offers a store link and falls back to Google Maps.
 */
package com.lanleza.androidmobility.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment

import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting

class SettingsFragment : Fragment() {
    /**
     * Pending edits, keyed by setting name, with the string to store. Only settings the user
     * actually changed appear here, and Submit saves every entry. The dark-mode choice is never
     * put here.
     */
    var options = HashMap<String, String>()

    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.settings_layout, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Reused for each single-value lookup below. Each lookup passes the setting name and a
        // second string argument.
        var dbSetting: DB_Setting?

        // top header bar
        requireView().findViewById<LinearLayout>(R.id.back_header).setOnClickListener {
            (activity as MainActivity).hideFragment(this)
        }
        // Starts each new view with no pending edits, so values left from an earlier view are not
        // saved on the next Submit.
        options = HashMap()

        // Display
        // imperial
        requireView().findViewById<RadioButton>(R.id.btn_imperial).isChecked =
            DB_Setting.getSetting("UNIT_SYSTEM", "0")?.settingValue == "0"
        // metric
        requireView().findViewById<RadioButton>(R.id.btn_metric).isChecked =
            DB_Setting.getSetting("UNIT_SYSTEM", "1")?.settingValue == "1"

        // MM-Dd
        requireView().findViewById<RadioButton>(R.id.btn_MMdd).isChecked =
            DB_Setting.getSetting("DATE_FORMAT", "0")?.settingValue == "0"
        // DD-MM
        requireView().findViewById<RadioButton>(R.id.btn_DDmm).isChecked =
            DB_Setting.getSetting("DATE_FORMAT", "1")?.settingValue == "1"

        // text size
        dbSetting = DB_Setting.getSetting("TEXT_SIZE", "10")
        // The bar holds the stored size minus 10, and the text-size listener adds 10 back. For
        // example, a stored "16" gives progress 6. The `!!` and toInt() throw if the value is
        // missing or not an integer.
        requireView().findViewById<SeekBar>(R.id.sb_textSize).progress =
            dbSetting?.settingValue?.toInt()!! - 10

        // volume
        dbSetting = DB_Setting.getSetting("VOLUME", "50")
        // Volume is stored as the raw progress, so no offset is applied here or in its listener.
        requireView().findViewById<SeekBar>(R.id.sb_volume).progress =
            dbSetting?.settingValue?.toInt()!!

        // Voicemails
        dbSetting = DB_Setting.getSetting("VOICEMAIL_RECORD_SIZE", "30")
        // The bar shows the stored seconds minus 30, as the listener adds 30 back. Throws if the
        // stored value is not an integer.
        requireView().findViewById<SeekBar>(R.id.sb_voicemailRecordSize).progress =
            dbSetting?.settingValue?.toInt()!! - 30

        // Auto open signature
        dbSetting = DB_Setting.getSetting("AUTO_OPEN_SIGNATURE", "1")
        // Only an exact "1" checks the box. Any other string, or a null record, leaves it
        // unchecked. The other checkboxes follow the same rule.
        requireView().findViewById<CheckBox>(R.id.cbox_autoOpenSignature).isChecked =
            dbSetting?.settingValue == "1"

        // Resume state of app
        dbSetting = DB_Setting.getSetting("RESUME_STATE_OF_APP", "0")
        requireView().findViewById<CheckBox>(R.id.cbox_resumeStateOfApp).isChecked =
            dbSetting?.settingValue == "1"

        // Notify unconfirmed
        dbSetting = DB_Setting.getSetting("NOTIFY_UNCONFIRMED", "1")
        requireView().findViewById<CheckBox>(R.id.cbox_notifyUnconfirmed).isChecked =
            dbSetting?.settingValue == "1"

        // Auto-show forms
        dbSetting = DB_Setting.getSetting("AUTO_SHOW_FORMS", "0")
        requireView().findViewById<CheckBox>(R.id.cbox_autoShowForms).isChecked =
            dbSetting?.settingValue == "1"

        // Navigation
        // System default
        requireView().findViewById<RadioButton>(R.id.btn_sysDefault).isChecked =
            DB_Setting.getSetting("NAVIGATION_SOURCE", "1")?.settingValue == "0"
        // Google maps external
        requireView().findViewById<RadioButton>(R.id.btn_gMapExternal).isChecked =
            DB_Setting.getSetting("NAVIGATION_SOURCE", "1")?.settingValue == "1"
        // Waze
        requireView().findViewById<RadioButton>(R.id.btn_waze).isChecked =
            DB_Setting.getSetting("NAVIGATION_SOURCE", "1")?.settingValue == "2"

        // Route
        // Fastest
        requireView().findViewById<RadioButton>(R.id.btn_fastest).isChecked =
            DB_Setting.getSetting("ROUTE_METHOD", "0")?.settingValue == "0"
        // Shortest
        requireView().findViewById<RadioButton>(R.id.btn_shortest).isChecked =
            DB_Setting.getSetting("ROUTE_METHOD", "0")?.settingValue == "1"

        // Include highways
        requireView().findViewById<CheckBox>(R.id.cbox_includeHighways).isChecked =
            DB_Setting.getSetting("INCLUDE_HIGHWAYS", "0")?.settingValue == "1"
        // Include roads with tolls
        requireView().findViewById<CheckBox>(R.id.cbox_includeRoadsWithTolls).isChecked =
            DB_Setting.getSetting("INCLUDE_ROAD_WITH_TOLLS", "0")?.settingValue == "1"
        // Include ferries
        requireView().findViewById<CheckBox>(R.id.cbox_includeFerries).isChecked =
            DB_Setting.getSetting("INCLUDE_FERRIES", "0")?.settingValue == "1"

        // Voicemail auto play
        requireView().findViewById<CheckBox>(R.id.cbox_voicemailAutoPlay).isChecked =
            DB_Setting.getSetting("VOICEMAIL_AUTOPLAY", "1")?.settingValue == "1"

        //// Action listeners ////
        // display unit system
        requireView().findViewById<RadioGroup>(R.id.rg_unitSystem)
            .setOnCheckedChangeListener { group, checkedId ->
                val radioButton = group.findViewById<RadioButton>(checkedId)
                // The listeners are attached only after all initial values are set, so loading the
                // screen adds nothing to options; only later changes do. When the group is
                // cleared, checkedId is -1, findViewById returns null, and this guard skips the
                // update.
                val isChecked = radioButton != null && radioButton.isChecked
                if (isChecked) {
                    // Any button in the group other than imperial maps to "1".
                    val value = if (radioButton.id ==
                        requireView().findViewById<RadioButton>(R.id.btn_imperial).id
                    ) "0" else "1"
                    options["UNIT_SYSTEM"] = value
                }
            }
        // date format
        requireView().findViewById<RadioGroup>(R.id.rg_dateFormat)
            .setOnCheckedChangeListener { group, checkedId ->
                val radioButton = group.findViewById<RadioButton>(checkedId)
                val isChecked = radioButton != null && radioButton.isChecked
                if (isChecked) {
                    // MM-dd maps to "0", and every other button in the group maps to "1".
                    val value = if (radioButton.id ==
                        requireView().findViewById<RadioButton>(R.id.btn_MMdd).id
                    ) "0" else "1"
                    options["DATE_FORMAT"] = value
                }
            }
        // navigation
        requireView().findViewById<RadioGroup>(R.id.rg_navigationSource)
            .setOnCheckedChangeListener { group, checkedId ->
                val radioButton = group.findViewById<RadioButton>(checkedId)
                val isChecked = radioButton != null && radioButton.isChecked
                if (isChecked) {
                    // The cases are matched by view id. Waze is handled by the else branch, so any
                    // other button in this group takes the install check.
                    val value = when (radioButton.id) {
                        // system default
                        requireView().findViewById<RadioButton>(R.id.btn_sysDefault).id -> {
                            "0"
                        }
                        // google maps
                        requireView().findViewById<RadioButton>(R.id.btn_gMapExternal).id -> {
                            "1"
                        }
                        // waze
                        else -> {
                            //// test for installed external apps ////
                            val packageName = "com.waze"
                            // Looks the package up through the PackageManager. It is false only
                            // when the lookup throws NameNotFoundException.
                            val installed = isPackageInstalled(packageName)
                            //// end test for installed external apps ////
                            if (installed) {
                                "2"
                            } else {
                                // prompt to install
                                val message = "Waze was not found. " +
                                        "Would you like to install the application?"

                                // show() does not block. The code below runs at once: it re-checks
                                // Google Maps and returns "1", whatever the user later answers.
                                // Checking Google Maps makes the group call this listener again
                                // with that button's id, which also stores "1".
                                AlertDialog.Builder(requireContext())
                                    .setMessage(message)
                                    .setPositiveButton("Yes") {
                                            // Both dialog arguments are ignored. Yes only opens
                                            // the store listing, and nothing here re-checks the
                                            // Waze choice afterwards.
                                            _: DialogInterface, _: Int ->
                                        val appPackageName = packageName
                                        try {
                                            // The market: scheme opens a store app. If no activity
                                            // can handle it, ActivityNotFoundException is thrown
                                            // and the web listing below is tried instead.
                                            startActivity(Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=$appPackageName")))
                                        } catch (anfe: ActivityNotFoundException) {
                                            startActivity(
                                                Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                                        }
                                    }
                                    .setNegativeButton("No") { _: DialogInterface, _: Int -> }
                                    .show()
                                // set back to google external
                                requireView().findViewById<RadioButton>(R.id.btn_gMapExternal).isChecked =
                                    true
                                "1"
                            }
                        }
                    }
                    // When Waze is missing, the value is "1", so the stored source matches the
                    // re-checked Google Maps button.
                    options["NAVIGATION_SOURCE"] = value
                }
            }
        // routing method
        requireView().findViewById<RadioGroup>(R.id.rg_routeMethod)
            .setOnCheckedChangeListener { group, checkedId ->
                val radioButton = group.findViewById<RadioButton>(checkedId)
                val isChecked = radioButton != null && radioButton.isChecked
                if (isChecked) {
                    // Fastest maps to "0", and any other button in the group maps to "1".
                    val value = if (radioButton.id ==
                        requireView().findViewById<RadioButton>(R.id.btn_fastest).id
                    ) "0" else "1"
                    options["ROUTE_METHOD"] = value
                }
            }
        // auto open signature
        requireView().findViewById<CheckBox>(R.id.cbox_autoOpenSignature).setOnClickListener {
            // A CheckBox toggles itself before its click listener runs, so isChecked is already
            // the new state. For example, a click on a checked box stores "0".
            options["AUTO_OPEN_SIGNATURE"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_autoOpenSignature).isChecked)
                    "1" else "0"
        }
        // Resume state of app
        requireView().findViewById<CheckBox>(R.id.cbox_resumeStateOfApp).setOnClickListener {
            options["RESUME_STATE_OF_APP"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_resumeStateOfApp).isChecked)
                    "1" else "0"
        }
        // Notify unconfirmed
        requireView().findViewById<CheckBox>(R.id.cbox_notifyUnconfirmed).setOnClickListener {
            // Same click-then-read pattern as above. Only clicks reach options; setting isChecked
            // in code does not.
            options["NOTIFY_UNCONFIRMED"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_notifyUnconfirmed).isChecked)
                    "1" else "0"
        }
        // auto show forms
        requireView().findViewById<CheckBox>(R.id.cbox_autoShowForms).setOnClickListener {
            options["AUTO_SHOW_FORMS"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_autoShowForms).isChecked)
                    "1" else "0"
        }
        // include highways
        requireView().findViewById<CheckBox>(R.id.cbox_includeHighways).setOnClickListener {
            options["INCLUDE_HIGHWAYS"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_includeHighways).isChecked)
                    "1" else "0"
        }
        // include roads with tolls
        requireView().findViewById<CheckBox>(R.id.cbox_includeRoadsWithTolls).setOnClickListener {
            // The key here is INCLUDE_ROAD_WITH_TOLLS, matching the key read when the screen
            // loads.
            options["INCLUDE_ROAD_WITH_TOLLS"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_includeRoadsWithTolls).isChecked)
                    "1" else "0"
        }
        // include ferries
        requireView().findViewById<CheckBox>(R.id.cbox_includeFerries).setOnClickListener {
            options["INCLUDE_FERRIES"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_includeFerries).isChecked)
                    "1" else "0"
        }
        // voicemail auto play
        requireView().findViewById<CheckBox>(R.id.cbox_voicemailAutoPlay).setOnClickListener {
            // The key matches the VOICEMAIL_AUTOPLAY setting read during loading, so a saved value
            // is shown on the next load.
            options["VOICEMAIL_AUTOPLAY"] =
                if (requireView().findViewById<CheckBox>(R.id.cbox_voicemailAutoPlay).isChecked)
                    "1" else "0"
        }
        // text size
        requireView().findViewById<SeekBar>(R.id.sb_textSize).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Called for both user and programmatic changes, since fromUser is not checked.
                // This listener is attached after the initial progress is set, so loading does not
                // fire it.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Undoes the -10 offset applied during loading. For example, progress 0 stores
                    // "10", and progress 6 stores "16".
                    options["TEXT_SIZE"] = (progress + 10).toString()
                }
                // The interface requires both tracking callbacks. Only the progress value matters
                // here.
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
        // volume
        requireView().findViewById<SeekBar>(R.id.sb_volume).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Stored as the progress itself, so progress 50 stores "50".
                    options["VOLUME"] = progress.toString()
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
        // Voicemail record size
        requireView().findViewById<SeekBar>(R.id.sb_voicemailRecordSize).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Undoes the -30 offset applied during loading. For example, progress 0 stores
                    // "30", and progress 15 stores "45".
                    options["VOICEMAIL_RECORD_SIZE"] = (progress + 30).toString()
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )

        // dark mode (stored theme: -1 auto, 0 light, 1 dark)
        val currentTheme = com.lanleza.androidmobility.definitions.Preferences.appTheme(
            requireContext())
        // The theme is read from Preferences, not DB_Setting. A null result leaves all three
        // buttons unchecked.
        requireView().findViewById<RadioButton>(R.id.rb_dark_auto).isChecked =
            currentTheme != null && currentTheme == -1
        requireView().findViewById<RadioButton>(R.id.rb_dark_light).isChecked =
            currentTheme != null && currentTheme == 0
        requireView().findViewById<RadioButton>(R.id.rb_dark_dark).isChecked =
            currentTheme != null && currentTheme == 1
        // Starts from the stored theme, so submitting without touching this group keeps the value
        // equal and skips the recreate. The `!!` throws if Preferences returns null.
        var darkModeSetting: Int = currentTheme!!
        // This group writes only to darkModeSetting, which the Submit handler captures. It never
        // adds an entry to options.
        requireView().findViewById<RadioGroup>(R.id.rg_darkmode)
            .setOnCheckedChangeListener { group, checkedId ->
                val radioButton = group.findViewById<RadioButton>(checkedId)
                // The null check skips the -1 id that is sent when the group is cleared.
                val isChecked = radioButton != null && radioButton.isChecked
                if (isChecked) {
                    when (radioButton.id) {
                        // light
                        requireView().findViewById<RadioButton>(R.id.rb_dark_light).id -> {
                            // Light maps to 0. The two sibling buttons are also unchecked by hand.
                            darkModeSetting = 0
                            requireView().findViewById<RadioButton>(R.id.rb_dark_dark).isChecked =
                                false
                            requireView().findViewById<RadioButton>(R.id.rb_dark_auto).isChecked =
                                false
                        }
                        // dark
                        requireView().findViewById<RadioButton>(R.id.rb_dark_dark).id -> {
                            // Dark maps to 1, with the other two buttons unchecked.
                            darkModeSetting = 1
                            requireView().findViewById<RadioButton>(R.id.rb_dark_light).isChecked =
                                false
                            requireView().findViewById<RadioButton>(R.id.rb_dark_auto).isChecked =
                                false
                        }
                        // auto
                        else -> {
                            // Any id other than light or dark counts as auto and maps to -1.
                            darkModeSetting = -1
                            requireView().findViewById<RadioButton>(R.id.rb_dark_light).isChecked =
                                false
                            requireView().findViewById<RadioButton>(R.id.rb_dark_dark).isChecked =
                                false
                        }
                    }
                }
            }

            // submit button
        requireView().findViewById<Button>(R.id.btn_Submit).setOnClickListener {
            // All edits stay in memory until the user confirms here. Choosing No keeps options and
            // darkModeSetting unchanged, so a later confirm still saves them.
            AlertDialog.Builder(requireContext())
                .setMessage("Are you sure you wish to apply the changes?")
                .setPositiveButton("Yes") {
                        _: DialogInterface, _: Int ->
                    for (item in options) {
                        // Fetches the existing record, passing the new value as the second
                        // argument, and then overwrites its value. If the record is null, `?.`
                        // skips the assignment, but null is still passed to saveSetting.
                        var updatedDbSetting = DB_Setting.getSetting(
                            item.key, item.value)
                        updatedDbSetting?.settingValue = item.value
                        DB_Setting.saveSetting(updatedDbSetting)
                    }

                    // check if need to refresh activity
                    val storedTheme = com.lanleza.androidmobility.definitions.Preferences
                        .appTheme(requireContext())
                    // Compares the stored theme with the chosen one. For example, stored 0 and
                    // chosen 1 differ, so the new theme is saved and applied. If they match, only
                    // the settings above are saved and the fragment is hidden.
                    if (storedTheme == null || storedTheme != darkModeSetting) {
                        com.lanleza.androidmobility.definitions.Preferences.saveAppTheme(
                            requireContext(), darkModeSetting)

                        // Re-reads the theme that was just saved. -1 maps to
                        // MODE_NIGHT_AUTO_BATTERY. Any value outside 0, 1 and -1 matches no branch
                        // and leaves the night mode unchanged, though the activity is still
                        // recreated.
                        when (com.lanleza.androidmobility.definitions.Preferences.appTheme(
                            requireContext())) {
                            0 -> AppCompatDelegate
                                .setDefaultNightMode(
                                    AppCompatDelegate.MODE_NIGHT_NO)
                            1 -> AppCompatDelegate
                                .setDefaultNightMode(
                                    AppCompatDelegate.MODE_NIGHT_YES)
                            -1 -> AppCompatDelegate
                                .setDefaultNightMode(
                                    AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
                        }

                        (activity as MainActivity).recreate()
                    } else {
                        // hide fragment
                        (activity as MainActivity).hideFragment(this)
                    }
                }
                .setNegativeButton("No") { _: DialogInterface, _: Int -> }
                .show()
        }
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        var found = true
        try {
            // getPackageInfo with flags 0 throws NameNotFoundException when the package is not
            // visible. The `!!` throws a NullPointerException if the fragment has no context at
            // this point.
            context?.packageManager!!.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // Only this exception marks the package as missing. Any other exception propagates to
            // the caller.
            found = false
        }
        return found
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so this call happens with the attaching context
        // before the layout is inflated.
        MainActivity.adjustFontSize(context)
    }
}
