/*
 * Shows a stock report for a date range and optional text filters, fetched from a server by POST
 * and listed in a RecyclerView with item and quantity totals. onCreate reads the signed-in device
 * values from shared preferences, sets both dates to today, and wires the Enter key on each filter
 * field, the preview button and two date pickers. Each date is held twice: a dd-MM-yyyy label for
 * display and a yyyy-MM-dd label whose text is what gets sent. loadStockView copies the filters
 * into fields that getParams reads when Volley builds the body, and the response replaces the list
 * and totals. The request queue is stopped in onDestroy.
 */
package com.fennelor.sales03

import android.annotation.SuppressLint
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

import com.android.volley.AuthFailureError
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

class StockViewActivity : AppCompatActivity() {

    /**
     * Endpoint every loadStockView request is posted to.
     */
    var URL_PRODUCTS = "https://stock-server.example/php/billing/StockView.php"

    /**
     * Filter snapshot written by loadStockView and read later by getParams, so these must be set
     * before a request is queued.
     */
    var lcDateFrom : String? = null
    var lcDateTo : String? = null
    var lcName : String? = null
    var lcCompany : String? = null
    var lcDesign : String? = null
    var lcSize : String? = null
    var lcSupplier : String? = null

    lateinit var pdDialog: ProgressDialog
    lateinit var progressBar: ProgressBar
    private lateinit var requestQueue: RequestQueue
    /**
     * Name of the preferences file that onCreate reads the signed-in device values from.
     */
    var sharedprofFile = "com.fennelor.loginapp"
    /**
     * Sent with every request; if a key is missing the literal default passed in onCreate, such as
     * "Server", is used instead.
     */
    var lcStoredServer: String = ""
    var lcStoredDBName: String = ""
    var lcStoredUserName: String = ""
    var lcStoredDeviceSerialNo: String = ""


    private lateinit var recyclerView: RecyclerView
    /**
     * data is the empty list the first adapter shows; StockView is cleared and refilled on each
     * response and given to a new adapter.
     */
    private lateinit var data: ArrayList<StockViewData>
    private lateinit var StockView: ArrayList<StockViewData>
    private lateinit var layoutManager: RecyclerView.LayoutManager

    lateinit var mPreferences: SharedPreferences
    lateinit var preferencesEditor: SharedPreferences.Editor

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_view)

        mPreferences = getSharedPreferences(sharedprofFile, Context.MODE_PRIVATE)
        preferencesEditor = mPreferences.edit()
        // getString returns a nullable String, and toString turns a null into the text "null"
        // rather than throwing.
        lcStoredDeviceSerialNo = mPreferences.getString("SignedInDeviceSerialNo", "SerialNo").toString()
        lcStoredServer = mPreferences.getString("SignedInDeviceServer", "Server").toString()
        lcStoredDBName = mPreferences.getString("SignedInDeviceDBName", "DBName").toString()
        lcStoredUserName = mPreferences.getString("SignedInDeviceUserName", "UserName").toString()

        progressBar = findViewById(R.id.prograssSV)
        progressBar.visibility = View.GONE

        // The display labels use the default locale, while the SQL labels below force Locale.US so
        // the digits sent to the server are ASCII.
        findViewById<TextView>(R.id.tvSVDateFrom).text = (SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis()))
        findViewById<TextView>(R.id.tvSVDateTo).text = (SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis()))

        findViewById<TextView>(R.id.tvSVSqlDateFrom).text = (SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis()))
        findViewById<TextView>(R.id.tvSVSqlDateTo).text = (SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis()))

        recyclerView = findViewById(R.id.recyclerSV)
        recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        data = ArrayList<StockViewData>()
        StockView = ArrayList<StockViewData>()
        // An adapter over the empty list is set at once so the RecyclerView has one before any
        // response arrives.
        recyclerView.adapter = StockViewAdapter(data)

        pdDialog = ProgressDialog(this)
        pdDialog.setTitle("Loading Please wait...")
        pdDialog.setCancelable(false)
        // One queue serves the activity for its whole life; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this)

        // A key press sends both ACTION_DOWN and ACTION_UP, so loading only on DOWN gives one
        // request per press; both events are consumed, so Enter never reaches the field, and the
        // keyboard is hidden.
        findViewById<EditText>(R.id.edSVName).setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) loadStockView()
                closeKeyBoard()
                return@setOnKeyListener true
            }
            false
        }
        
        findViewById<EditText>(R.id.edSVCompany).setOnKeyListener { mView, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) loadStockView()
                closeKeyBoard()
                return@setOnKeyListener true
            }
            false
        }

        findViewById<EditText>(R.id.edSVDesign).setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) loadStockView()
                closeKeyBoard()
                return@setOnKeyListener true
            }
            false
        }

        findViewById<EditText>(R.id.edSVSize).setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) loadStockView()
                closeKeyBoard()
                return@setOnKeyListener true
            }
            false
        }

        findViewById<EditText>(R.id.edSVSupplier).setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) loadStockView()
                closeKeyBoard()
                return@setOnKeyListener true
            }
            false
        }


        findViewById<Button>(R.id.btSVPreview).setOnClickListener {
            loadStockView()
        }

        findViewById<TextView>(R.id.tvSVDateFrom).setOnClickListener{
            // The picker opens on the current day, not on the date the label already shows.
            val cal = Calendar.getInstance()
            var dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                // Display and SQL labels are updated together so they stay in step; only the SQL
                // label is read by loadStockView.
                findViewById<TextView>(R.id.tvSVDateFrom).text = (sdf.format(cal.time))

                val myFormatDB = "yyyy-MM-dd"
                val sdfDB = SimpleDateFormat(myFormatDB, Locale.US)
                findViewById<TextView>(R.id.tvSVSqlDateFrom).text = (sdfDB.format(cal.time))

            }
            DatePickerDialog(this,
                dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        // Same as the From picker, for the end of the range.
        findViewById<TextView>(R.id.tvSVDateTo).setOnClickListener{
            val cal = Calendar.getInstance()
            var dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                findViewById<TextView>(R.id.tvSVDateTo).text = (sdf.format(cal.time))

                val myFormatDB = "yyyy-MM-dd"
                val sdfDB = SimpleDateFormat(myFormatDB, Locale.US)
                findViewById<TextView>(R.id.tvSVSqlDateTo).text = (sdfDB.format(cal.time))

            }
            DatePickerDialog(this,
                dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        }


    }

    /**
     * Hides the soft keyboard only when a view has focus, since the window token comes from that
     * view.
     */
    private fun closeKeyBoard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * Reads the current filters, shows the progress bar and posts them; the listeners rebuild the
     * list and totals or show an error.
     */
    private fun loadStockView(){

        // Copied into fields because getParams runs later, when Volley builds the request body,
        // and reads them from there.
        lcDateFrom = findViewById<TextView>(R.id.tvSVSqlDateFrom).text.toString()
        lcDateTo = findViewById<TextView>(R.id.tvSVSqlDateTo).text.toString()
        lcName = findViewById<EditText>(R.id.edSVName).text.toString().trim()
        lcCompany = findViewById<EditText>(R.id.edSVCompany).text.toString().trim()
        lcDesign = findViewById<EditText>(R.id.edSVDesign).text.toString().trim()
        lcSize = findViewById<EditText>(R.id.edSVSize).text.toString().trim()
        lcSupplier = findViewById<EditText>(R.id.edSVSupplier).text.toString().trim()


        // Hidden again in both the success path and each error path.
        progressBar.visibility = View.VISIBLE

        val stringRequest =
            object : StringRequest(Request.Method.POST, URL_PRODUCTS,
                Response.Listener { response ->
                    try {
                        // The response must be a JSON array of objects; any other text throws
                        // JSONException and goes to the catch below.
                        var SuccessArray = JSONArray(response)

                        var lnPQty = 0.0
                        var lnQty = 0.0
                        var lnCounts = 0


                        // Cleared first so the new response replaces the previous rows instead of
                        // adding to them.
                        StockView.clear()
                        var lnLength = SuccessArray.length()
                        if (lnLength > 0){
                            for (i in 0 until lnLength) {
                                val ProductObject = SuccessArray.getJSONObject(i)
                                val lcProduct = ProductObject.getString("cproduct")
                                val lcBrand = ProductObject.getString("cbrand")
                                val lcModel = ProductObject.getString("cmodel")
                                val lcSize = ProductObject.getString("csize")
                                // The quantities are kept as the server's strings for display, and
                                // getDouble below reads the same keys again as numbers for the
                                // totals; a non-numeric value throws there, after that row was
                                // added, and the catch runs before the adapter and totals are
                                // updated.
                                val lcPQty = ProductObject.getString("npqty")
                                val lcQty = ProductObject.getString("nqty")

                                StockView.add(StockViewData(
                                    lcProduct,
                                    lcBrand,
                                    lcModel,
                                    lcSize,
                                    lcPQty,
                                    lcQty,
                                    )
                                )

                                lnPQty += ProductObject.getDouble("npqty")
                                lnQty += ProductObject.getDouble("nqty")
                                // Ends equal to lnLength, since every row that does not throw is
                                // counted.
                                lnCounts = lnCounts + 1
                            }
                        }

                        // A new adapter is made for every response, which redraws the whole list.
                        val adapter = StockViewAdapter(StockView)
                        recyclerView.adapter = adapter


                        findViewById<TextView>(R.id.tvSVItemCount).text = "Items : " + lnCounts.toString()
                        // %.0f rounds to a whole number: npqty values 2.5 and 1.25 sum to 3.75 and
                        // show as "Purchase : 4".
                        findViewById<TextView>(R.id.tvSVPurchase).text = "Purchase : " + String.format("%.0f",lnPQty)
                        findViewById<TextView>(R.id.tvSVStock).text = "Stock : " + String.format("%.0f",lnQty)


                        progressBar.visibility = View.GONE
                        pdDialog.dismiss()
                    }
                    catch (e: JSONException){
                        // Malformed JSON hides the progress bar and shows the exception text in a
                        // toast.
                        e.printStackTrace()
                        progressBar.visibility = View.GONE
                        Toast.makeText(applicationContext, "Registration Error !2" + e, Toast.LENGTH_LONG).show()
                    }

                }, Response.ErrorListener { error ->
                    //displaying the error in toast if occurs
                    progressBar.visibility = View.GONE
                    pdDialog.dismiss()

                    // Network, timeout and HTTP errors end here, with the Volley error's text in
                    // the toast.
                    Toast.makeText(
                        applicationContext,
                        "Registration Error !2" + error,
                        Toast.LENGTH_LONG).show()
                }) {
                // Called by Volley to build the form-encoded POST body: the seven filters plus the
                // four stored device values.
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // loadStockView assigns all seven filters before queueing, so each holds a
                    // value; an empty field is sent as an empty string.
                    params["datefrom"] = lcDateFrom!!
                    params["dateto"] = lcDateTo!!
                    params["name"] = lcName!!
                    params["company"] = lcCompany!!
                    params["design"] = lcDesign!!
                    params["size"] = lcSize!!
                    params["supplier"] = lcSupplier!!
                    // Values read from preferences in onCreate, sent unchanged with every request.
                    params["devicecode"] = lcStoredDeviceSerialNo
                    params["server"] = lcStoredServer
                    params["dbname"] = lcStoredDBName
                    params["username"] = lcStoredUserName

                    return params
                }
            }

        // Each attempt waits up to 100000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        //adding the string request to request queue, in place of an older one still out
        stringRequest.tag = this
        // Every request is tagged with the activity, so this cancels an earlier one still pending
        // and only the newest response updates the list.
        requestQueue.cancelAll(this)
        requestQueue.add(stringRequest)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue so no queued request is dispatched after the activity is gone.
        requestQueue.stop()
    }


}
