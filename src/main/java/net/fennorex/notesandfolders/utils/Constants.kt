/*
 * Holds one compile-time constant, the in-app purchase product id.
 */
package net.fennorex.notesandfolders.utils

class Constants {

    companion object {
        const val IAP_PRODUCT_NOADS_ID = "purchase.no_ads"

    }

}
