/*
 * Robolectric test of the product sales summary screen. After the dates are picked, a name sent
 * with the Enter key loads one summed row per product holding that name. The test checks the item
 * count, the amount and quantity totals, each card, and that no new Volley threads started.
 */
package com.fennelor.sales03

import android.view.KeyEvent
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductSalesSummaryActivityTest {

    @Test
    fun enterInTheNameSumsEachProductThatHoldsIt() {
        val activity = started(ProductSalesSummaryActivity::class.java)
        val threads = volleyThreads()
        activity.pickDate(R.id.tvPSSDateFrom, 2026, 11, 1)
        activity.pickDate(R.id.tvPSSDateTo, 2026, 12, 31)
        val name = activity.findViewById<EditText>(R.id.edPSSName)
        name.setText("shirt")
        // Only the key-down event is sent, and that alone starts the load.
        name.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))

        assertEquals("Items : 2", activity.shown(R.id.tvPSSItemCount))
        // 3150 + 1600 = 4750 and 6 + 4 = 10, summed from the two cards below.
        assertEquals("Amount : 4750", activity.shown(R.id.tvPSSTotal))
        assertEquals("Qty : 10", activity.shown(R.id.tvPSSQtyTotal))
        assertEquals(listOf("Shirt | 6 | 3150", "Tshirt | 4 | 1600"), activity.cards(R.id.recyclerPSS))
        // the screen's one request queue serves every Enter
        assertEquals(threads, volleyThreads())
    }
}
