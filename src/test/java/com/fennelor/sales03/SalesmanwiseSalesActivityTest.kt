/*
 * Robolectric test of the salesmanwise screen. Preview over December gives one row per salesman;
 * the test checks the count, the totals and each card, and that the request queue is reused.
 */
package com.fennelor.sales03

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalesmanwiseSalesActivityTest {

    @Test
    fun previewSumsEachSalesmanInTheDates() {
        val activity = started(SalesmanwiseSalesActivity::class.java)
        val threads = volleyThreads()
        activity.pickDate(R.id.tvSMWSDateFrom, 2026, 12, 1)
        activity.pickDate(R.id.tvSMWSDateTo, 2026, 12, 31)
        activity.findViewById<Button>(R.id.btSMWSPreview).performClick()

        assertEquals("Salesman : 3", activity.shown(R.id.tvSMWSItemCount))
        // 500 + 7100 + 7000 = 14600, and the quantities 1 + 4 + 5 give the 10 checked next.
        assertEquals("Amount : 14600", activity.shown(R.id.tvSMWSTotal))
        assertEquals("Qty : 10", activity.shown(R.id.tvSMWSQtyTotal))
        assertEquals(listOf("Anil | 1 | 500", "Meena | 4 | 7100", "Ravi | 5 | 7000"), activity.cards(R.id.recyclerSMWS))
        // the screen's one request queue serves every preview
        assertEquals(threads, volleyThreads())
    }
}
