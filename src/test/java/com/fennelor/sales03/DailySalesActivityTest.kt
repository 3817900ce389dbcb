/*
 * Robolectric test of the daily sales screen. It picks a date range and checks the displayed and
 * the year-first date labels. It then presses Daily and Monthly and reads the bill count, the
 * total and each bound card once the backend's reply reaches the main looper.
 */
package com.fennelor.sales03

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailySalesActivityTest {

    @Test
    fun dailyListsTheBillsOfTheDatesAndMonthlyThoseOfTheWholeMonths() {
        val activity = started(DailySalesActivity::class.java)
        activity.pickDate(R.id.tvDateFrom, 2026, 12, 10)
        activity.pickDate(R.id.tvDateTo, 2026, 12, 15)
        assertEquals("10-12-2026", activity.findViewById<TextView>(R.id.tvDateFrom).text.toString())
        // The visible label shows day-month-year, while this second view holds the same date as
        // year-month-day.
        assertEquals("2026-12-15", activity.findViewById<TextView>(R.id.tvSqlDateTo).text.toString())

        activity.findViewById<Button>(R.id.btDaily).performClick()
        // Four bills: 2800 + 500 + 1100 + 4200 gives the 8600 checked below.
        assertEquals("Bills : 4", activity.shown(R.id.tvBills))
        assertEquals("Amount : 8600", activity.shown(R.id.tvTotal))
        assertEquals(listOf("B105 | Cash | 2800", "B106 | Kumar | 500", "B107 | Lakshmi | 1100", "B108 | Joseph | 4200"),
            activity.cards(R.id.recycler))

        // The whole of December: B104 of the 1st joins them
        activity.findViewById<TextView>(R.id.tvBills).text = ""
        // The count is cleared just above so that shown() waits for the monthly reply instead of
        // returning the daily count still on screen.
        activity.findViewById<Button>(R.id.btMonthly).performClick()
        assertEquals("Bills : 5", activity.shown(R.id.tvBills))
        // Adding B104's 6000 to the daily 8600 gives 14600.
        assertEquals("Amount : 14600", activity.shown(R.id.tvTotal))
        assertEquals("B104 | Fatima | 6000", activity.cards(R.id.recycler)[0])
    }
}
