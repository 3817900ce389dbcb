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
        activity.pickDate(R.id.tvPSDateFrom, 2026, 11, 1)
        activity.pickDate(R.id.tvPSDateTo, 2026, 11, 30)
        activity.findViewById<EditText>(R.id.edSupplier).setText("metro")

        assertEquals("Amount : 2750", activity.shown(R.id.tvPSTotal))
        assertEquals("Items : 3", activity.shown(R.id.tvPSItemCount))
        assertEquals(listOf("Shirt | Arrow | Classic | L | 1 | 550", "Shirt | Arrow | Classic | M | 2 | 1000",
            "Tshirt | Puma | Sport | M | 3 | 1200"), activity.cards(R.id.recycler))
    }
}
