/*
 * Shows the settings overview with a close control, a contact entry and a remove-ads entry that
 * reflects in-app purchase state. onCreate wires the clicks and then starts a Play Billing
 * connection. When setup succeeds, owned purchases are queried, purAndSubResultHandle sets the
 * button text and emphasis, and only then does billingClientConnected allow a tap to launch the
 * purchase flow. The xyz listener receives purchase updates; on success it reopens this screen, so
 * a fresh instance queries the new state again.
 */
package net.fennorex.notesandfolders.settings

import android.app.ActivityManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.TooltipCompat
import android.util.Log
import android.view.View

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import kotlinx.android.synthetic.main.activity_settings_overview.*

import net.fennorex.notesandfolders.R

class SettingsOverviewActivity : AppCompatActivity() {
    /**
     * TAG labels log output, and IAP_PRODUCT_NOADS_ID is the SKU used both to launch the purchase
     * and to recognise it among owned purchases.
     */
    companion object {
        const val TAG = "MTAG: SettingsOvervie.."
        const val IAP_PRODUCT_NOADS_ID = "purchase.no_ads"
        const val PURCHASE_RESULT_NOADS_ACHTIVE = 0
        const val PURCHASE_RESULT_NOADS_INACTOVE = 1
    }

    /**
     * mBillingClient stays null until initiateBillingClient runs from onCreate; the !!
     * dereferences rely on that order.
     */
    private var mBillingClient : BillingClient? = null
    /**
     * billingClientConnected is true only after a successful setup and purchase query. A
     * disconnect or a re-initialisation makes it false again.
     */
    var billingClientConnected: Boolean = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_vtColorTheme_pink)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            window.navigationBarColor = Color.parseColor("#f8f8f8")
        }
        setContentView(R.layout.activity_settings_overview)


        // Toolbar X
        toolbar_close_touchField.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        // Menupunkt "Anzeigen entfernen" - leeren Anzeigenstatus zeigen bei start
        removeAdsButton_setEnabled(true,false)

        // remove ads button onclick
        activity_settings_buttonRemoveAds.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // launch IAP if the billing client is connected
                if (billingClientConnected) {
                    val purchaseParams : BillingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setSku(IAP_PRODUCT_NOADS_ID)
                            .setType(BillingClient.SkuType.INAPP)
                            .build()
                    // The outcome of the billing flow is delivered to the xyz listener, not
                    // returned here.
                    mBillingClient!!.launchBillingFlow(this@SettingsOverviewActivity, purchaseParams)
                }
            }
        })

        // Menüpunkt "Hilfe und Kontakt"
        activity_settings_buttonHilfeKontakt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(applicationContext, SettingsContactActivity::class.java)
                startActivity(intent)
            }
        })

        // set tooltips view on long click (compat because of old API)
                if (Build.VERSION.SDK_INT >= 26) {
                toolbar_close_touchField.tooltipText = getString(R.string.settings_overview_tooltip_back)
                } else {
                        TooltipCompat.setTooltipText(toolbar_close_touchField, getString(R.string.settings_overview_tooltip_back))
                    }

        // The connection is started last, after every view is set up, because its setup callback
        // writes to the remove-ads views.
        initiateBillingClient() //initiate check for purchases

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val taskDescription = ActivityManager.TaskDescription(
                resources.getString(R.string.app_name),
                BitmapFactory.decodeResource(resources, R.mipmap.dummy_recents1),
                Color.parseColor("#f50056") )
        setTaskDescription(taskDescription)
    }

    /**
     * touchAndRipple sets whether the button can be clicked, and color picks the text alpha; for
     * example, (true, false) gives a clickable button with text at 0.38 opacity, while (true,
     * true) shows it at full opacity.
     */
    fun removeAdsButton_setEnabled(touchAndRipple: Boolean, color: Boolean) {
        activity_settings_buttonRemoveAds.isEnabled = touchAndRipple
        activity_settings_buttonRemoveAds_text.alpha = if (color) 1f else 0.38f
    }

    fun initiateBillingClient() {
        // The flag is cleared before the new client is built, so taps do nothing until this
        // client's setup completes.
        billingClientConnected = false
        // xyz is initialised when the activity is constructed, so it is already set when onCreate
        // reaches this call.
        mBillingClient = BillingClient.newBuilder(this).setListener(xyz).build() //InApp Purchases attempting or answering
        // BillingClient.SkuType.INAPP // "inapp" for one-time purchases
        // BillingClient.SkuType.SUBS // "subs" for subscription

        mBillingClient!!.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                // Any other response code is only logged, and the button keeps the state onCreate
                // gave it.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    val purchasesResult: Purchase.PurchasesResult = mBillingClient!!.queryPurchases(BillingClient.SkuType.INAPP) // INAPP = checks if products were bought
                    val subscriptionResult = mBillingClient!!.queryPurchases(BillingClient.SkuType.SUBS) //subscriptions
                    Log.d(TAG, purchasesResult.javaClass.name)
                    purAndSubResultHandle(purchasesResult, subscriptionResult)
                    // The flag is raised only after the results are shown, so a purchase can start
                    // only once the state on screen is current.
                    billingClientConnected = true
                }
                Log.d(TAG, "Play Store Connection Attempt Response: " + responseCode)

            }

            override fun onBillingServiceDisconnected() {
                // After a disconnect, taps are ignored until initiateBillingClient runs again.
                billingClientConnected = false
            }
        })
    }

    /**
     * On an OK update, a new instance of this activity is started and the current one finishes, so
     * the new onCreate repeats the purchase query and updates the button. Other codes, such as a
     * user cancel, leave the screen as it is.
     */
    var xyz = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
            if (responseCode == BillingClient.BillingResponse.OK) {
                val intent = Intent(applicationContext, this@SettingsOverviewActivity.javaClass)
                startActivity(intent)
                finish()
            }
        }
    }

    fun purAndSubResultHandle(purchases: Purchase.PurchasesResult, subs: Purchase.PurchasesResult) {
        // reading the state of the purchases
        if (purchases.responseCode != BillingClient.BillingResponse.OK) {
            // When the in-app query fails, the text and button keep the state set in onCreate.
            return
        }

        var adsRemovalDetected = false

        //check purchases
        if (purchases.purchasesList != null) {
            // Any entry whose sku matches marks removal as detected, and duplicate entries change
            // nothing.
            for (i in purchases.purchasesList) {
                if (i.sku == IAP_PRODUCT_NOADS_ID)  { adsRemovalDetected = true }
            }
        }

        // For example, a list that contains purchase.no_ads shows the active-state text with
        // dimmed emphasis, while an empty list shows the remove-ads text at full opacity.
        if (adsRemovalDetected) {
            activity_settings_buttonRemoveAds_text.text = getString(R.string.settings_overview_ad_state_active)
            removeAdsButton_setEnabled(true,false)
        } else { //adremoval not detected, check also if tickets were returned ok
            if (purchases.responseCode == BillingClient.BillingResponse.OK) {
                activity_settings_buttonRemoveAds_text.text = getString(R.string.settings_overview_ad_state_remove_ads)
                removeAdsButton_setEnabled(true,true)
            } else {
                activity_settings_buttonRemoveAds_text.text = getString(R.string.settings_overview_ad_state_remove_ads)
                removeAdsButton_setEnabled(true,false)
            }
        }
    }

}
