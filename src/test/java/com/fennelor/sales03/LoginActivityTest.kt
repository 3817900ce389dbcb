/*
 * Robolectric tests of the login screen's two kinds of start. With no stored sign-in, it opens an
 * Activation Code dialog. On a device that validatedDevice has filled in, the login button opens
 * the menu and Exit finishes the screen. activationCode types a code into the dialog, confirms it
 * and lets the main looper run, so the test can then check the toast, the kept code and whether
 * the screen finishes.
 */
package com.fennelor.sales03

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun activationCode(code: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The latest AlertDialog is the one the screen opened while setup() ran it.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Activation Code", shadowOf(dialog).title)
        (shadowOf(dialog).view as EditText).setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the tasks the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun firstStartRejectsACodeThatIsNotFourCharacters() {
        // Three characters are refused with a toast, and the screen finishes.
        val activity = activationCode("123")
        assertEquals("Activation Code is Invalid", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstStartSendsAFourDigitCodeToTheDeviceValidationWhichRefusesIt() {
        val activity = activationCode("1234")
        assertEquals("1234", activity.lcEnteredOTP)
        // The validation answer comes over the network, so the looper is run for up to 15 s until
        // the screen finishes.
        waitUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        val preferences = activity.getSharedPreferences("com.fennelor.loginapp", 0)
        // A refused code leaves no device name in the login preferences.
        assertFalse(preferences.contains("SignedInDeviceName"))
    }

    @Test
    fun laterStartLogsInToTheMenuAndExits() {
        validatedDevice()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.loginbutton).performClick()
        // nextStartedActivity is the intent the login click started.
        assertEquals(MenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<Button>(R.id.Exit).performClick()
        assertTrue(activity.isFinishing)
    }
}
