package com.fennelor.sales03

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Stores what a device that the backend validated holds, with the stand-in's database name. */
fun validatedDevice(dbname: String = "shop1") {
    RuntimeEnvironment.getApplication().getSharedPreferences("com.fennelor.loginapp", 0).edit()
        .putString("SignedInDevice", "true")
        .putString("SignedInDeviceName", "Shop One")
        .putString("SignedInDeviceSerialNo", "SN-1")
        .putString("SignedInDeviceServer", "db-server")
        .putString("SignedInDeviceDBName", dbname)
        .putString("SignedInDeviceUserName", "owner")
        .commit()
}

/** Starts the screen on a validated device whose database is dbname. */
fun <T : Activity> started(screen: Class<T>, dbname: String = "shop1"): T {
    validatedDevice(dbname)
    return Robolectric.buildActivity(screen).setup().get()
}

/** Lets the main looper run, where Volley delivers the backend's reply, until done() or 15 s. */
fun waitUntil(millis: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
}

/** Waits until the text view shows text, and returns it. */
fun Activity.shown(id: Int): String {
    val view = findViewById<TextView>(id)
    waitUntil { view.text.isNotEmpty() }
    return view.text.toString()
}

/** Picks a date in the date picker that tapping the date view opens; month counts from 1. */
fun Activity.pickDate(id: Int, year: Int, month: Int, day: Int) {
    findViewById<View>(id).performClick()
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    picker.updateDate(year, month - 1, day)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Each card of the list, bound as the list binds it: its texts joined by " | ". */
@Suppress("UNCHECKED_CAST")
fun Activity.cards(id: Int): List<String> {
    val recycler = findViewById<RecyclerView>(id)
    val adapter = recycler.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        texts(holder.itemView).joinToString(" | ")
    }
}

fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Volley's network threads alive now: each request queue runs four. */
fun volleyThreads(): Int = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

/**
 * A backend on this machine whose nth request gets replies[n]; while a later reply is due, the
 * first is held back a second, so it comes in last.
 */
class Replying(vararg replies: String) {
    val requests = AtomicInteger()
    val answered = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            val n = requests.getAndIncrement()
            if (n == 0 && replies.size > 1) Thread.sleep(1000)
            val body = replies[n].toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            answered.incrementAndGet()
        }
        start()
    }
    val url = "http://localhost:${server.address.port}/"
}
