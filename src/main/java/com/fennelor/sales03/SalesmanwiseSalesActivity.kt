/*
 * Lets the user choose a date range and an optional name, posts them to a server together with
 * four signed-in values from SharedPreferences, and lists the returned rows with quantity and
 * amount totals. onCreate loads the stored values, sets both date labels to today and wires the
 * date pickers, the Preview button and the Enter key to loadSalesmanwiseSales. Each date has two
 * TextViews kept in step: one shown as dd-MM-yyyy and one holding yyyy-MM-dd, which is the one
 * sent. loadSalesmanwiseSales copies the filters into fields that getParams reads later. The
 * response is parsed into SalesmanwiseSales and placed in a new adapter.
 */
package com.fennelor.sales03

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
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
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

class SalesmanwiseSalesActivity : AppCompatActivity() {

    /**
     * POST endpoint for every load; the response body must be a JSON array.
     */
    var URL_PRODUCTS = "https://sales.example/php/billing/SalesmanwiseSales.php"

    private var recyclerView: RecyclerView? = null
    var progressBar: ProgressBar? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Refilled from scratch on each successful response and handed to a fresh adapter.
     */
    private lateinit var SalesmanwiseSales: ArrayList<SalesmanwiseSalesData>
    /**
     * Empty list behind the first adapter, so the list has an adapter and shows nothing before the
     * first load.
     */
    private var data: ArrayList<SalesmanwiseSalesData>? = null

    /**
     * Set by loadSalesmanwiseSales just before a request is queued; getParams reads them only when
     * Volley builds the request body.
     */
    var lcDateFrom:String? = null
    var lcDateTo:String? = null
    var lcDesign:String? = null
    var lcSize:String? = null
    var lcCompany:String? = null
    var lcSupplier:String? = null
    var lcName:String? = null
    var mPreferences: SharedPreferences? = null
    var preferencesEditor: SharedPreferences.Editor? = null
    var sharedprofFile = "com.fennelor.loginapp"

    /**
     * Filled in onCreate; when a key is missing, the placeholder default such as "Server" is kept
     * and sent as is.
     */
    var lcStoredServer = ""
    var lcStoredDBName = ""
    var lcStoredUserName = ""
    var lcStoredDeviceSerialNo = ""

    var pdDialog: ProgressDialog? = null
    private lateinit var requestQueue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salesmanwise_sales)

        mPreferences = getSharedPreferences(sharedprofFile, MODE_PRIVATE)
        preferencesEditor = mPreferences!!.edit()

        lcStoredDeviceSerialNo = mPreferences!!.getString("SignedInDeviceSerialNo", "SerialNo").toString()
        lcStoredServer = mPreferences!!.getString("SignedInDeviceServer", "Server").toString()
        lcStoredDBName = mPreferences!!.getString("SignedInDeviceDBName", "DBName").toString()
        lcStoredUserName = mPreferences!!.getString("SignedInDeviceUserName", "UserName").toString()

        progressBar = findViewById(R.id.prograssSMWS)
        progressBar!!.visibility = View.GONE

        val tvSMWSDateFrom = findViewById<TextView>(R.id.tvSMWSDateFrom)
        // The shown labels use the device's default locale, while the labels that are sent use
        // Locale.US, so the sent value always has ASCII digits in yyyy-MM-dd form.
        tvSMWSDateFrom.text = SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis())
        val tvSMWSDateTo = findViewById<TextView>(R.id.tvSMWSDateTo)
        tvSMWSDateTo.text = SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis())

        val tvSMWSSqlDateFrom = findViewById<TextView>(R.id.tvSMWSSqlDateFrom)
        tvSMWSSqlDateFrom.text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())
        val tvSMWSSqlDateTo = findViewById<TextView>(R.id.tvSMWSSqlDateTo)
        tvSMWSSqlDateTo.text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())


        recyclerView = findViewById(R.id.recyclerSMWS)
        recyclerView!!.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        data = ArrayList<SalesmanwiseSalesData>()
        SalesmanwiseSales = ArrayList<SalesmanwiseSalesData>()

        // Gives the list an empty adapter for now; it is replaced after each successful load.
        recyclerView!!.adapter = SalesmanwiseSalesAdapter(data!!)

        pdDialog = ProgressDialog(this)
        pdDialog!!.setTitle("Loading Please wait...")
        pdDialog!!.setCancelable(false)
        // Owned by this activity; requests are tagged with it and the queue is stopped in
        // onDestroy.
        requestQueue = Volley.newRequestQueue(this)


        // Enter in the name field starts the search, once a press (its down, not its up)
        val edSMWSName = findViewById<EditText>(R.id.edSMWSName)
        // Enter delivers both a down and an up event, and loading only on the down event means one
        // press sends one request. Both events close the keyboard and are consumed, and other keys
        // return false so typing goes on normally.
        edSMWSName.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) loadSalesmanwiseSales()
                closeKeyBoard()
                true
            } else {
                false
            }
        }

        val btSMWSPreview = findViewById<Button>(R.id.btSMWSPreview)
        btSMWSPreview.setOnClickListener {
            loadSalesmanwiseSales()
        }
        // A new Calendar is made on each tap, so the picker always opens on today rather than on
        // the date chosen before.
        tvSMWSDateFrom.setOnClickListener {
            val cal = Calendar.getInstance()
            // Writes the shown and the sent label together so they cannot drift apart; monthOfYear
            // is zero-based like Calendar.MONTH, so it is set directly.
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                val tvSMWSDateFrom = findViewById<TextView>(R.id.tvSMWSDateFrom)
                tvSMWSDateFrom.text = sdf.format(cal.getTime())

                val myFormat2 = "yyyy-MM-dd"
                val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                val tvSMWSSqlDateFrom = findViewById<TextView>(R.id.tvSMWSSqlDateFrom)
                tvSMWSSqlDateFrom.text = sdf2.format(cal.getTime())
            }
            DatePickerDialog(this, dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        // Same as the from date; nothing checks that the to date falls after the from date.
        tvSMWSDateTo.setOnClickListener {
            val cal = Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)

                val tvSMWSDateTo = findViewById<TextView>(R.id.tvSMWSDateTo)
                tvSMWSDateTo.text = sdf.format(cal.getTime())

                val myFormat2 = "yyyy-MM-dd"
                val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                val tvSMWSSqlDateTo = findViewById<TextView>(R.id.tvSMWSSqlDateTo)
                tvSMWSSqlDateTo.text = sdf2.format(cal.getTime())
            }
            DatePickerDialog(this, dateSetListener,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)
                ).show()
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; when nothing has focus it does
     * nothing.
     */
    private fun closeKeyBoard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Reads the filters from the screen, shows the progress bar and queues a POST, replacing any
     * request still pending.
     */
    private fun loadSalesmanwiseSales() {

        val tvSMWSSqlDateFrom = findViewById<TextView>(R.id.tvSMWSSqlDateFrom)
        lcDateFrom = tvSMWSSqlDateFrom.text.toString()

        val tvSMWSSqlDateTo = findViewById<TextView>(R.id.tvSMWSSqlDateTo)
        lcDateTo = tvSMWSSqlDateTo.text.toString()

        val edSMWSName = findViewById<EditText>(R.id.edSMWSName)
        // Trimmed, so a blank field is sent as an empty name.
        lcName = edSMWSName.text.toString().trim()

        progressBar!!.visibility = View.VISIBLE

        val stringRequest = object : StringRequest(Request.Method.POST
            , URL_PRODUCTS,
            Response.Listener { response ->

                try {
                    // Input that is not a JSON array goes to the JSONException branch, which
                    // leaves the list on screen unchanged.
                    val jsonArray = JSONArray(response)

                    var lnQty = 0.0
                    var lnAmount = 0.0

                    var lnCounts = 0

                    // Cleared first so rows from an earlier search do not pile up.
                    SalesmanwiseSales.clear()
                    var i = 0

                    val count = jsonArray.length()
                    // The guard is needed because a do-while runs once even for an empty array,
                    // where getJSONObject(0) would throw.
                    if (count>0){
                        do {
                            val js = jsonArray.getJSONObject(i)
                            // Values are stored as strings for display and read again as doubles
                            // for the totals. A non-numeric nqty or namount throws after the row
                            // is added, and the error branch then shows a toast without replacing
                            // the adapter.
                            SalesmanwiseSales.add(
                                SalesmanwiseSalesData(
                                    js.getString("cproduct"),
                                    js.getString("nqty"),
                                    js.getString("namount")
                                )
                            )

                            lnQty = lnQty + js.getDouble("nqty")
                            lnAmount = lnAmount + js.getDouble("namount")

                            // Ends equal to the array length; this number is shown as the salesman
                            // count.
                            lnCounts = lnCounts + 1
                            ++i
                        } while (i < count)

                    }

                    // A new adapter is set rather than notifying the old one, so the list is
                    // redrawn from the filled list.
                    var adapter = SalesmanwiseSalesAdapter(SalesmanwiseSales)
                    recyclerView!!.adapter = adapter

                    val tvSMWSItemCount = findViewById<TextView>(R.id.tvSMWSItemCount)
                    tvSMWSItemCount.text = "Salesman : " + lnCounts

                    val tvSMWSAmount = findViewById<TextView>(R.id.tvSMWSTotal)
                    // "%.0f" rounds half up to a whole number, so amounts of 10.4 and 20.3 total
                    // 30.7 and show as "Amount : 31".
                    tvSMWSAmount.text = "Amount : " + String.format("%.0f", lnAmount)
                    val tvSMWSQtyTotal = findViewById<TextView>(R.id.tvSMWSQtyTotal)
                    tvSMWSQtyTotal.text = "Qty : " + String.format("%.0f", lnQty)

                    progressBar!!.visibility = View.GONE

                    pdDialog!!.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    progressBar!!.visibility = View.GONE
                    Toast.makeText(applicationContext, "Registration Error !2" + e, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                progressBar!!.visibility = View.GONE
                pdDialog!!.dismiss()
                Toast.makeText(
                    applicationContext,
                    "Registration Error !2" + error, Toast.LENGTH_LONG
                ).show()
            }) {
            // POST form fields: report filters plus the signed-in device details
            override fun getParams(): Map<String, String> {
                // Volley calls this when it encodes the form body. The !! reads hold because the
                // request is only made inside loadSalesmanwiseSales after the three fields are
                // set.
                val p = HashMap<String, String>()
                p["datefrom"] = lcDateFrom!!
                p["dateto"] = lcDateTo!!
                p["name"] = lcName!!

                p["devicecode"] = lcStoredDeviceSerialNo
                p["server"] = lcStoredServer
                p["dbname"] = lcStoredDBName
                p["username"] = lcStoredUserName
                return p
            }
        }
        // Each attempt may wait 100000 ms (100 seconds) before it times out, with Volley's default
        // retry count and backoff.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            100000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // in place of an older request still out
        stringRequest.tag = this
        // Volley delivers nothing for a cancelled request, so only the newest search can fill the
        // list.
        requestQueue.cancelAll(this)
        requestQueue.add(stringRequest)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue's dispatcher threads started in onCreate.
        requestQueue.stop()
    }

}
