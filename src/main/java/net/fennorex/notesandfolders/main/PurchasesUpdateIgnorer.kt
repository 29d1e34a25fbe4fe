package net.fennorex.notesandfolders.main

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Listener the billing client requires; these updates change no state here.
 */
internal object PurchasesUpdateIgnorer : PurchasesUpdatedListener
{
	override fun onPurchasesUpdated(responseCode : Int, purchases : MutableList<Purchase>?)
	{
	 // changes made by the user are ignored
	}

}
