/*
 * Shows the help-and-contact screen: it applies the pink theme, styles the navigation bar on newer
 * devices, adds a tooltip to the close control, shows an underlined support address and puts the
 * app name in the footer. Tapping the address builds a mailto send intent and starts it only when
 * some installed app can handle it. onResume refreshes how the task looks in the recents list. The
 * back key and userButton_back both go through finishActivity, which simply finishes the activity.
 */
package net.fennorex.notesandfolders.settings

import android.app.ActivityManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.TooltipCompat
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View

import kotlinx.android.synthetic.main.activity_settings_contact.*

import net.fennorex.notesandfolders.R

class SettingsContactActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView, so the views inflated there pick up its styling.
        setTheme(R.style.Theme_vtColorTheme_pink)
        // SDK_INT greater than O means only API 27 and above take this branch; the
        // light-navigation-bar flag keeps the bar's icons readable on the near-white #f8f8f8
        // colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            window.navigationBarColor = Color.parseColor("#f8f8f8")
        }
        setContentView(R.layout.activity_settings_contact)

        // set tooltips view on long click (compat because of old API)
        if (Build.VERSION.SDK_INT >= 26) {
        toolbar_close_touchField.tooltipText = getString(R.string.settings_contact_tooltip_back)
        } else {
                TooltipCompat.setTooltipText(toolbar_close_touchField, getString(R.string.settings_contact_tooltip_back))
            }

        // email adress
        val spannableEmailString = SpannableString("support@mail.example")
        // The underline covers the whole string, from index 0 to its length, with no span flags.
        spannableEmailString.setSpan(UnderlineSpan(),0, spannableEmailString.length, 0)
        emailAddress.text = spannableEmailString
        emailAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val sendEmailIntent = Intent(Intent.ACTION_SENDTO)
                sendEmailIntent.type = "text/plain"
                sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_contact_mail_subject_text))
                // The mailto: data limits resolution to apps that handle email, while EXTRA_EMAIL
                // carries the recipient as a one-element array.
                sendEmailIntent.data = Uri.parse("mailto:") //fokus auf email-apps

                //Prüfe ob es ein Gerät gibt, das mindestens eine E-Mail App besitzt
                //und zeige ansonsten den Anwendungschooser nicht
                if (sendEmailIntent.resolveActivity(packageManager) != null) {
                    startActivity(sendEmailIntent)
                }
            }
        })

        // watermark
        bottomText.text = "${getString(R.string.app_name)}" + " • " + "Version 1.0"
    }

    override fun onResume() {
        super.onResume()

        // The recents entry gets the app name, a decoded mipmap bitmap and a pink colour; doing
        // this in onResume reapplies it every time the screen comes to the front.
        val taskDescription = ActivityManager.TaskDescription(
                resources.getString(R.string.app_name),
                BitmapFactory.decodeResource(resources, R.mipmap.dummy_recents1),
                Color.parseColor("#f50056") )
        setTaskDescription(taskDescription)
    }

        fun userButton_back(view: View) {
        finishActivity()
    }

    fun finishActivity() {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first key-down of a press counts, since repeatCount is 0, so holding back does
        // not finish repeatedly; returning true consumes the event, and every other key goes to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.repeatCount == 0)) {
            finishActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        super.onSaveInstanceState(savedInstanceState)
    }


}
