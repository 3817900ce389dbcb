/*
 * Shows sales bills for a date range the user picks, along with their count and summed amount.
 * onCreate reads the signed-in device, server, database and user values from shared preferences,
 * sets both dates to today, and wires two date pickers and two buttons. Each button copies the
 * yyyy-MM-dd dates into lcDateFrom and lcDateTo, empties the shared Dailysales list, and calls
 * loadDailySales or loadMonthlySales. Both of those POST the same six form fields to different
 * URLs while a progress dialog is showing. The response listener fills Dailysales from the JSON
 * array, installs a new adapter and writes the totals, while the activity-tagged Volley queue
 * keeps only the newest request pending.
 */
package com.fennelor.sales03

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

/**
 * Holds query state shared between the click handlers and the network callbacks: the dates and
 * stored sign-in values feed getParams, and Dailysales collects rows from the latest response.
 */
class DailySalesActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Endpoint for loadDailySales; URL_PRODUCTS_MONTHLY below serves loadMonthlySales with the
     * same form fields and the same response shape.
     */
    var URL_PRODUCTS = "https://sales-backend.example/php/billing/Sales.php"
    var URL_PRODUCTS_MONTHLY = "https://sales-backend.example/php/billing/MonthlySales.php"
    /**
     * Rows of the current result: each button clears it before a load, the response listener
     * appends to it, and it is then handed to a new DailySalesAdapter.
     */
    private lateinit var Dailysales: java.util.ArrayList<DailySalesData>
    /**
     * Only backs the empty adapter set in onCreate, so the list has an adapter before any load
     * returns.
     */
    private lateinit var data: java.util.ArrayList<DailySalesData>
    var pdDialog: ProgressDialog? = null
    private lateinit var requestQueue: RequestQueue
    var sharedprofFile = "com.fennelor.loginapp"
    var mPreferences: SharedPreferences? = null
    var preferencesEditor: SharedPreferences.Editor? = null
    /**
     * Filled once in onCreate from preferences and sent as devicecode, server, dbname and username
     * in every request.
     */
    var lcStoredServer: String = ""
    var lcStoredDBName: String = ""
    var lcStoredUserName: String = ""
    var lcStoredDeviceSerialNo: String = ""
    /**
     * Null until a button is clicked; getParams dereferences these with !!, so a load must start
     * only after both are set, as the two click handlers do.
     */
    var lcDateFrom : String? = null
    var lcDateTo : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_sales)

        mPreferences = getSharedPreferences(sharedprofFile, Context.MODE_PRIVATE)
        preferencesEditor = mPreferences!!.edit()

        // A missing key falls back to its literal default, such as "SerialNo", which would then be
        // sent to the server as is.
        lcStoredDeviceSerialNo = mPreferences!!.getString("SignedInDeviceSerialNo","SerialNo").toString()
        lcStoredServer = mPreferences!!.getString("SignedInDeviceServer","Server").toString()
        lcStoredDBName = mPreferences!!.getString("SignedInDeviceDBName","DBName").toString()
        lcStoredUserName = mPreferences!!.getString("SignedInDeviceUserName","UserName").toString()


        // The visible fields use dd-MM-yyyy, while the tvSql fields hold the same day as
        // yyyy-MM-dd; only the tvSql fields are read when a load starts.
        findViewById<TextView>(R.id.tvDateFrom).setText(SimpleDateFormat("dd-MM-yyyy").format(
            System.currentTimeMillis()))
        findViewById<TextView>(R.id.tvDateTo).setText(SimpleDateFormat("dd-MM-yyyy").format(
            System.currentTimeMillis()))
        findViewById<TextView>(R.id.tvSqlDateFrom).setText(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
            System.currentTimeMillis()))
        findViewById<TextView>(R.id.tvSqlDateTo).setText(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
            System.currentTimeMillis()))




        // for recycler view..............
        recyclerView = findViewById(R.id.recycler)
        recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        data = ArrayList()
        Dailysales = ArrayList()

        recyclerView.adapter = DailySalesAdapter(data)

        // Not cancelable, so it stays up until a response or error listener dismisses it.
        pdDialog = ProgressDialog(this)
        pdDialog!!.setTitle("Loading Please wait...")
        pdDialog!!.setCancelable(false)
        requestQueue = Volley.newRequestQueue(this)

        findViewById<Button>(R.id.btDaily).setOnClickListener {
            lcDateFrom = findViewById<TextView>(R.id.tvSqlDateFrom).text.toString()
            lcDateTo = findViewById<TextView>(R.id.tvSqlDateTo).text.toString()
            // Clearing is needed because the listener appends rather than replaces; without it a
            // second click would list and count the previous rows again.
            Dailysales.clear()
            loadDailySales()
        }

        findViewById<Button>(R.id.btMonthly).setOnClickListener {
            lcDateFrom = findViewById<TextView>(R.id.tvSqlDateFrom).text.toString()
            lcDateTo = findViewById<TextView>(R.id.tvSqlDateTo).text.toString()
            Dailysales.clear()
            loadMonthlySales()
        }

        findViewById<TextView>(R.id.tvDateFrom).setOnClickListener{
            // The picker opens on today each time, not on the date already shown.
            var cal = Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, monthOfYear)
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val myFormat = "dd-MM-yyyy"
                    val sdf = SimpleDateFormat(myFormat, Locale.US)
                    findViewById<TextView>(R.id.tvDateFrom).setText(sdf.format(cal.getTime()))

                    val myFormat2 = "yyyy-MM-dd"
                    val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                    findViewById<TextView>(R.id.tvSqlDateFrom).setText(sdf2.format(cal.getTime()))
                }
            DatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        // Works like the From picker but writes tvDateTo and tvSqlDateTo; the two dates are not
        // checked against each other.
        findViewById<TextView>(R.id.tvDateTo).setOnClickListener{
            var cal = Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                findViewById<TextView>(R.id.tvDateTo).setText(sdf.format(cal.getTime()))

                val myFormat2 = "yyyy-MM-dd"
                val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                findViewById<TextView>(R.id.tvSqlDateTo).setText(sdf2.format(cal.getTime()))
            }
            DatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    private fun loadDailySales() {
        // Shown before queueing; the success, JSONException and error paths below each dismiss it.
        pdDialog!!.show()
        val stringRequest = object : StringRequest(
            Request.Method.POST, URL_PRODUCTS,
            Response.Listener<String> { response ->
                try {
                    // the response is a JSON array of bills

                    val array = JSONArray(response)
                    // The do-while runs only when counter > 0, so an empty array leaves Dailysales
                    // empty and the labels read "Bills : 0" and "Amount : 0".
                    var counter = array.length()
                    var i=0

                    var lnTotal=0.0
                    if (counter > 0) {
                        do {
                            // getJSONObject and getString throw JSONException on a missing key;
                            // rows added before that stay in Dailysales, but the adapter is not
                            // replaced and the catch shows a toast.
                            val product = array.getJSONObject(i++)
                            Dailysales.add(
                                DailySalesData(
                                    product.getString("cbillno"),
                                    product.getString("cname"),
                                    product.getString("namount")))
                            // namount may have paise; rows of "120.50" and "79.50" give a total
                            // of 200.
                            lnTotal = lnTotal + product.getDouble("namount")

                        } while (i < counter)
                    }
                                        // A fresh adapter over Dailysales replaces the previous
                                        // one, so the list redraws without notifying the old
                                        // adapter.
                                        recyclerView.adapter = DailySalesAdapter(Dailysales)
                    findViewById<TextView>(R.id.tvBills).setText("Bills : "+Dailysales.size)
                    // %.0f rounds to whole units, so a total of 199.5 shows as "200".
                    findViewById<TextView>(R.id.tvTotal).setText("Amount : "+String.format("%.0f", lnTotal))
                    pdDialog!!.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    pdDialog!!.dismiss()
                    Toast.makeText(getApplicationContext(), "Registration Error !2" + e, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                pdDialog!!.dismiss()
                Toast.makeText(
                    getApplicationContext(),
                    "Registration Error !2" + error,
                    Toast.LENGTH_LONG
                ).show()
            }) {
            // Volley sends these as a form-encoded POST body; lcDateFrom and lcDateTo carry the
            // yyyy-MM-dd text read at the click.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["datefrom"] = lcDateFrom!!
                params["dateto"] = lcDateTo!!
                params["devicecode"] = lcStoredDeviceSerialNo
                params["server"] = lcStoredServer
                params["dbname"] = lcStoredDBName
                params["username"] = lcStoredUserName
                return params
            }
        }
        //adding the string request to request queue, in place of a daily or monthly one still out
        stringRequest.tag = this
        // cancelAll must run before add, or it would cancel the new request too; Volley delivers
        // nothing to a cancelled request's listeners, so late rows from an older query are not
        // appended.
        requestQueue.cancelAll(this)
        requestQueue.add(stringRequest)
    }


    /**
     * Same flow as loadDailySales, but against URL_PRODUCTS_MONTHLY; only the endpoint and the
     * retry policy differ.
     */
    private fun loadMonthlySales() {
        pdDialog!!.show()
        val stringRequest = object : StringRequest(
            Request.Method.POST, URL_PRODUCTS_MONTHLY,
            Response.Listener<String> { response ->
                try {
                    // the response is a JSON array of bills

                    val array = JSONArray(response)
                    var counter = array.length()
                    var i=0

                    var lnTotal=0.0
                    if (counter > 0) {
                        do {
                            val product = array.getJSONObject(i++)
                            Dailysales.add(
                                DailySalesData(
                                    product.getString("cbillno"),
                                    product.getString("cname"),
                                    product.getString("namount")))
                            // getDouble also parses numeric strings, so an amount sent as text
                            // still adds up; a non-numeric one throws into the catch below.
                            lnTotal = lnTotal + product.getDouble("namount")

                        } while (i < counter)
                    }
                    recyclerView.adapter = DailySalesAdapter(Dailysales)
                    findViewById<TextView>(R.id.tvBills).setText("Bills : "+Dailysales.size)
                    findViewById<TextView>(R.id.tvTotal).setText("Amount : "+String.format("%.0f", lnTotal))
                    pdDialog!!.dismiss()

                } catch (e: JSONException) {
                    e.printStackTrace()
                    pdDialog!!.dismiss()
                    Toast.makeText(getApplicationContext(), "Registration Error !2" + e, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                pdDialog!!.dismiss()
                Toast.makeText(
                    getApplicationContext(),
                    "Registration Error !2" + error,
                    Toast.LENGTH_LONG
                ).show()
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["datefrom"] = lcDateFrom!!
                params["dateto"] = lcDateTo!!
                params["devicecode"] = lcStoredDeviceSerialNo
                params["server"] = lcStoredServer
                params["dbname"] = lcStoredDBName
                params["username"] = lcStoredUserName
                return params
            }
        }
        // Each attempt may wait 100000 ms before timing out and is retried with Volley's default
        // count and backoff; the daily request keeps Volley's default policy.
        stringRequest.retryPolicy = DefaultRetryPolicy(100000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        //adding the string request to request queue, in place of a daily or monthly one still out
        stringRequest.tag = this
        requestQueue.cancelAll(this)
        requestQueue.add(stringRequest)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue halts its dispatchers, so no further requests are sent once the
        // activity is destroyed.
        requestQueue.stop()
    }
}
