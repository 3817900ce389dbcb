/*
 * Robolectric tests of the menu screen. One waits for the entries loaded from the backend, checks
 * their labels and presses Stock View and Exit. The other points the menu request at a local
 * server that answers with plain text, then checks that the wait dialog is closed and the error
 * toast is shown.
 */
package com.fennelor.sales03

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    @Test
    fun menuShowsTheEntriesAndOpensTheirScreens() {
        val activity = started(MenuActivity::class.java)
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // The entries arrive asynchronously, so the looper is run until the list has children.
        waitUntil { recycler.childCount > 0 }
        // Each menu entry is laid out as a Button.
        val buttons = (0 until recycler.childCount).map { recycler.getChildAt(it) as Button }
        assertEquals(listOf("Daily Sales", "Productwise Sales", "Productwise Sales Summary", "Salesmanwise Sales",
            "Stock View", "Exit"), buttons.map { it.text.toString() })

        buttons[4].performClick()
        assertEquals(StockViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        buttons[5].performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReplyThatIsNotTheMenuClosesTheWaitDialogWithTheErrorToast() {
        validatedDevice()
        val screen = Robolectric.buildActivity(MenuActivity::class.java)
        // The URL is set on the built activity before setup() runs its creation, so the very first
        // menu request already reaches the local server.
        screen.get().URL_MENU = Replying("Connection failed").url
        val activity = screen.setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(activity.pdDialog!!.isShowing)
        // The toast text is passed as the message, so a failure shows what was actually shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Registration Error !2"))
    }
}
