/*
 * Looks up the user's in-app purchases off the main thread and turns them into a cached ad state.
 * On the main thread it then stores and saves that state and hides or shows MainActivity's ad
 * banner.
 */
package net.fennorex.notesandfolders.main

import android.os.AsyncTask
import android.util.Log
import com.android.billingclient.api.Purchase

class BillingQueryTask(private val activity : MainActivity) : AsyncTask<Unit, Unit, Int>()
{
	override fun doInBackground(vararg args : Unit) : Int
	{
		val purchaseResult : Purchase.PurchasesResult = (activity.mBillingClient!!.queryPurchases("inapp"))

		if (purchaseResult.purchasesList == null)
		{ Log.d(MainActivity.TAG, "inapp query result liste ist null?") }

		// Only a successful query that returns a list decides the state: owning the no-ads product
		// yields REMOVED, and anything else yields NORMAL.
		if (purchaseResult.responseCode == 0 && purchaseResult.purchasesList != null)
		{
			var found = false


			val ownedsku : String = "purchase.no_ads"


			if (purchaseResult.purchasesList != null)
				for (iterator in purchaseResult.purchasesList)
					if (iterator.sku == ownedsku)
						found = true


			if (found)
				return vGlobalVars.ADS_CACHED_STATE_REMOVED

			else
				return vGlobalVars.ADS_CACHED_STATE_NORMAL
		}


		// On failure the cached state is returned unchanged, so the banner keeps its current look.
		return vGlobalVars.ads_cachedState
	}


	override fun onPostExecute(result : Int?)
	{
		if (result == vGlobalVars.ADS_CACHED_STATE_NORMAL)
			vGlobalVars.ads_cachedState = result

		else if (result == vGlobalVars.ADS_CACHED_STATE_REMOVED)
			if(result != null)
				vGlobalVars.ads_cachedState = result



		vGlobalVars.save()



		if (result == vGlobalVars.ADS_CACHED_STATE_REMOVED)
			activity.adBanner_hide()

		else if (result == vGlobalVars.ADS_CACHED_STATE_NORMAL)
			activity.adBanner_show()
	}
}
