/*
 * Robolectric tests of the productwise sales screen, which reloads its list as the supplier text
 * changes, with no button. One checks totals and cards for a month and that no new Volley threads
 * appear. The other uses a local server that delays its first reply, and checks that only the
 * reply to the latest text is shown.
 */
package com.fennelor.sales03

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductSalesActivityTest {

    @Test
    fun typingASupplierReloadsTheProductsSoldInTheDates() {
        val activity = started(ProductSalesActivity::class.java)
        // Each request queue runs four network threads, so an unchanged count at the end means no
        // queue was made per keystroke.
        val threads = volleyThreads()
        activity.pickDate(R.id.tvPSDateFrom, 2026, 11, 1)
        activity.pickDate(R.id.tvPSDateTo, 2026, 11, 30)
        activity.findViewById<EditText>(R.id.edSupplier).setText("metro")

        // Three rows: 550 + 1000 + 1200 = 2750.
        assertEquals("Amount : 2750", activity.shown(R.id.tvPSTotal))
        assertEquals("Items : 3", activity.shown(R.id.tvPSItemCount))
        assertEquals(listOf("Shirt | Arrow | Classic | L | 1 | 550", "Shirt | Arrow | Classic | M | 2 | 1000",
            "Tshirt | Puma | Sport | M | 3 | 1200"), activity.cards(R.id.recycler))
        // the screen's one request queue serves every keystroke
        assertEquals(threads, volleyThreads())
    }

    @Test
    fun onlyTheReplyToTheLatestFiltersIsShownAndItsAmountsMayHavePaise() {
        // The first request gets the Jeans row but is held back a second, because two replies are
        // due. The second request gets the two Shirt rows at once.
        val backend = Replying("""[{"cproduct":"Jeans","cbrand":"Levis","cmodel":"511","csize":"32","nqty":"1","namount":"1200"}]""",
            """[{"cproduct":"Shirt","cbrand":"Arrow","cmodel":"Classic","csize":"L","nqty":"1","namount":"450.50"},""" +
                """{"cproduct":"Shirt","cbrand":"Arrow","cmodel":"Classic","csize":"M","nqty":"1","namount":"549.50"}]""")
        val activity = started(ProductSalesActivity::class.java)
        // The screen has already started, so only the requests made after this point go to the
        // local server.
        activity.URL_PRODUCTS = backend.url
        val supplier = activity.findViewById<EditText>(R.id.edSupplier)
        supplier.setText("d")
        // Waiting until the first request has reached the server makes the "metro" request the
        // second one.
        waitUntil { backend.requests.get() == 1 }
        supplier.setText("metro")

        // The two amounts 450.50 and 549.50 add up to 1000.
        assertEquals("Amount : 1000", activity.shown(R.id.tvPSTotal))
        assertEquals("Items : 2", activity.shown(R.id.tvPSItemCount))
        // the reply to "d" comes in last, and is not shown
        waitUntil { backend.answered.get() == 2 }
        // Always false, so this just runs the looper for half a second, giving the late reply to
        // "d" time to be delivered.
        waitUntil(500) { false }
        assertEquals("Amount : 1000", activity.shown(R.id.tvPSTotal))
    }
}
