package com.fennelor.sales03

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Starts the app as its host does: the manifest's launcher activity, under Robolectric, and prints
 * what the first screen shows. Not a test; the README's start command runs it:
 *   stubs/run.sh mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        println("${activity.title} - ${screen.simpleName}: " + texts(activity.window.decorView).filter { it.isNotEmpty() })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() ?: return
        val field = shadowOf(dialog).view as EditText
        println("Dialog \"${shadowOf(dialog).title}\": field \"${field.hint}\", buttons " +
            listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { dialog.getButton(it).text })
    }
}
