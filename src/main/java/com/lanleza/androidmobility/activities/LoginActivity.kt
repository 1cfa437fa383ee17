/*
 * Opens with a retrying dialog that fetches the server list, then logs in through further dialogs.
 * login joins prefix and user and starts the server lookup; the handlers it hands off to call back
 * into loadSettings and doServerLogin, each replacing progressBar with a new dialog. showFragment
 * swaps the content once those steps are done. A long press opens a dialog for choosing company
 * and language.
 */
package com.lanleza.androidmobility.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jetbrains.handson.mpp.mobile.http.DispatcherAPI
import com.jetbrains.handson.mpp.mobile.http.SmartaxiAPI
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.databinding.LoginSettingsBinding
import com.lanleza.androidmobility.databinding.RegisterActivityBinding
import com.lanleza.androidmobility.definitions.Preferences
import com.lanleza.androidmobility.dialogs.CommDialogRetry
import com.lanleza.androidmobility.interfaces.ILoadSettingsCallback
import java.util.Locale

/**
 * The launcher: the company's server list, then a login typed as "PREFIX.user" looks up the
 * company's server, loads its settings and logs the driver in.
 */
class LoginActivity : AppCompatActivity() {

    var progressBar: CommDialogRetry? = null
    private lateinit var binding: RegisterActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in both onCreate and onResume, so it points at this activity whenever it is in
        // front.
        MainActivity.CurrentActiveActivity = this
        binding = RegisterActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.registerUsernameGroup.setText(Preferences.serverPrefix(this))
        binding.registerUsernameId.setText(Preferences.username(this))
        binding.registerBt.setOnClickListener { login() }
        binding.longClickIntercept.setOnLongClickListener { showLoginSettings(); true }

        progressBar = CommDialogRetry(this, R.string.server_list, R.string.please_wait, R.string.comm_error_retry,
            object : CommDialogRetry.ICommDialogRetry {
                // Callbacks may arrive off the UI thread, so the cancel dismissal is posted to it.
                override fun OnPerformRequest() = SmartaxiAPI().getServers(ServersInitHandler(this@LoginActivity))
                override fun OnCancelRetry() { runOnUiThread { progressBar?.dismiss() } }
            })
        progressBar!!.show()
    }

    override fun onResume() {
        super.onResume()
        MainActivity.CurrentActiveActivity = this
    }

    private fun login() {
        val prefix = binding.registerUsernameGroup.text.toString().trim()
        val user = binding.registerUsernameId.text.toString().trim()
        Preferences.saveServerPrefix(this, prefix)
        // The previous dialog is dismissed before progressBar is replaced.
        progressBar?.dismiss()
        // "ACME" and "john" become "ACME.john", which SmartaxiAPI.login splits back into the
        // prefix.
        progressBar = CommDialogRetry(this, R.string.server_info, R.string.please_wait, R.string.comm_error_retry,
            SmartaxiLoginRetry("$prefix.$user", binding.registerPasswordEt.text.toString(), this))
        progressBar!!.show()
    }

    /**
     * The company (server prefix) and the language, from the stored server list.
     */
    private fun showLoginSettings() {
        val settings = LoginSettingsBinding.inflate(layoutInflater)
        val servers = Preferences.servers(this)
        settings.loginCountry.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, servers.map { it.ServerName })
        // Selects the stored prefix's server, or the first when it isn't in the list (indexOfFirst
        // gives -1).
        settings.loginCountry.setSelection(servers.indexOfFirst { it.serverPrefix == Preferences.serverPrefix(this) }.coerceAtLeast(0))
        // Holds only the device language, so its only index is 0.
        val languages = listOf(Locale.getDefault().displayLanguage)
        settings.loginLanguage.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, languages)
        AlertDialog.Builder(this).setView(settings.root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                servers.getOrNull(settings.loginCountry.selectedItemPosition)?.let {
                    Preferences.saveCountry(this, it.ServerName)
                    Preferences.saveServerPrefix(this, it.serverPrefix)
                    binding.registerUsernameGroup.setText(it.serverPrefix)
                }
                Preferences.saveLanguage(this, languages[settings.loginLanguage.selectedItemPosition])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun loadSettings(callback: ILoadSettingsCallback?) {
        // A new DispatcherAPI on each call, so it uses the server info current at that time.
        DispatcherAPI().getSettings(LoadSettingsHandler(callback))
    }

    fun doServerLogin(user: String, pass: String) {
        progressBar?.dismiss()
        progressBar = CommDialogRetry(this, R.string.logging_in, R.string.please_wait, R.string.comm_error_retry,
            ServerLoginRetry(this, user, pass))
        progressBar!!.show()
    }

    fun showFragment(fragment: Fragment) {
        // Posted to the UI thread, since callers may be on a background thread; the fragment
        // replaces the whole content view.
        runOnUiThread {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
