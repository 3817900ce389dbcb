/*
 * Robolectric tests of the stock view screen. The first previews a date range with a design filter
 * and checks the counts and the first card. The other two check that an unknown database and a row
 * with an empty quantity both end in the same error toast.
 */
package com.fennelor.sales03

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StockViewActivityTest {

    @Test
    fun previewShowsThePurchasesInTheDatesAndTheStockOnTheLastDate() {
        val activity = started(StockViewActivity::class.java)
        activity.pickDate(R.id.tvSVDateFrom, 2026, 12, 1)
        activity.pickDate(R.id.tvSVDateTo, 2026, 12, 12)
        // Filters the rows down to those matching "s" in the design field.
        activity.findViewById<EditText>(R.id.edSVDesign).setText("s")
        activity.findViewById<Button>(R.id.btSVPreview).performClick()

        assertEquals("Items : 4", activity.shown(R.id.tvSVItemCount))
        assertEquals("Purchase : 3", activity.shown(R.id.tvSVPurchase))
        assertEquals("Stock : 28", activity.shown(R.id.tvSVStock))
        // The card's last two figures are the purchased quantity and the stock quantity.
        assertEquals("Saree | Nalli | Silk | Free | 3 | 4", activity.cards(R.id.recyclerSV)[0])
    }

    @Test
    fun aDatabaseTheBackendDoesNotKnowShowsTheErrorToast() {
        // The device is stored with a database name the backend has no data for.
        val activity = started(StockViewActivity::class.java, "nosuchdb")
        activity.findViewById<Button>(R.id.btSVPreview).performClick()
        // The reply is asynchronous, so the looper is run until any toast appears.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Registration Error !2"))
    }

    @Test
    fun aRowWithAnEmptyQuantityShowsTheErrorToast() {
        val activity = started(StockViewActivity::class.java)
        // The server answers every request with this single row, whose purchased quantity is an
        // empty string.
        activity.URL_PRODUCTS = Replying("""[{"cproduct":"Saree","cbrand":"Nalli","cmodel":"Silk","csize":"Free","npqty":"","nqty":"4"}]""").url
        activity.findViewById<Button>(R.id.btSVPreview).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Registration Error !2"))
    }
}
