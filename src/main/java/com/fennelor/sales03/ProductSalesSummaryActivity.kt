/*
 * Shows a product sales summary for a chosen date range and an optional name, fetched with a POST
 * from a PHP endpoint and listed in a RecyclerView with item, amount and quantity totals. onCreate
 * reads the signed-in device values from shared preferences, sets both dates to today and wires
 * the listeners. Enter in the name field, the preview button or a date pick feed
 * loadProductSalesSummary. That method copies the form into fields, which the request's getParams
 * reads back when Volley builds the body. Each date exists twice: a dd-MM-yyyy text for display
 * and a yyyy-MM-dd text that is the only one sent.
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
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProductSalesSummaryActivity : AppCompatActivity() {

    var progressBar : ProgressBar? = null
    var pdDialog : ProgressDialog? = null
    /**
     * Created in onCreate; lateinit is only reached safely because every caller of
     * loadProductSalesSummary is a listener registered after that point.
     */
    private lateinit var requestQueue: RequestQueue

    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Empty list for the first adapter, so the screen shows no rows until a response arrives.
     */
    private var data: ArrayList<ProductSalesSummaryData>? = null
    /**
     * Refilled from each response and handed to a fresh adapter; it is cleared first, so repeated
     * previews do not pile up rows.
     */
    private lateinit var ProductSalesSummary: ArrayList<ProductSalesSummaryData>

    var URL_PRODUCTS =
        "https://billing-api.example/php/billing/ProductSalesSummary.php"

    var sharedprofFile = "com.fennelor.loginapp"
    var mPreferences: SharedPreferences? = null
    var preferencesEditor: SharedPreferences.Editor? = null

    /**
     * Read once in onCreate and sent unchanged with every request.
     */
    var lcStoredDeviceSerialNo: String = ""
    var lcStoredServer: String = ""
    var lcStoredDBName: String = ""
    var lcStoredUserName: String = ""

    /**
     * lcName, lcDateFrom and lcDateTo are set by loadProductSalesSummary just before queuing and
     * read again in getParams, so they carry the values of the latest request.
     */
    var lcName: String? = null
    var lcSupplier: String? = null
    var lcCompany: String? = null
    var lcSize: String? = null
    var lcDesign: String? = null
    var lcDateFrom: String? = null
    var lcDateTo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sales_summary)
        mPreferences = getSharedPreferences(sharedprofFile, Context.MODE_PRIVATE)
        preferencesEditor = mPreferences!!.edit()

        // getString returns the second argument when a key is missing, so a device with no stored
        // sign-in sends literal defaults such as "SerialNo" or "Server".
        lcStoredDeviceSerialNo = mPreferences!!.getString("SignedInDeviceSerialNo", "SerialNo").toString()

        lcStoredServer  = mPreferences!!.getString("SignedInDeviceServer" , "Server").toString()
        lcStoredDBName  = mPreferences!!.getString("SignedInDeviceDBName" , "DBName").toString()
        lcStoredUserName = mPreferences!!.getString("SignedInDeviceUserName" , "UserName").toString()

        progressBar = findViewById(R.id.prograssPSS)
        progressBar!!.visibility = View.GONE

        findViewById<TextView>(R.id.tvPSSDateFrom).text = SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis())
        findViewById<TextView>(R.id.tvPSSDateTo).text = SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis())

        // Locale.US keeps the digits ASCII whatever the device locale is, so the server gets a
        // plain yyyy-MM-dd string; until a date is picked both ends are today.
        findViewById<TextView>(R.id.tvPSSSqlDateFrom).text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())
        findViewById<TextView>(R.id.tvPSSSqlDateTo).text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())

        recyclerView = findViewById(R.id.recyclerPSS)
        recyclerView!!.setHasFixedSize(true) // for fast process
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator();

        data = ArrayList()
        ProductSalesSummary = ArrayList()
        recyclerView!!.adapter = ProductSalesSummaryAdapter(data!!)

        pdDialog = ProgressDialog(this)
        pdDialog!!.setTitle("Loading Please wait...")
        pdDialog!!.setCancelable(false)
        requestQueue = Volley.newRequestQueue(this)

        findViewById<EditText>(R.id.edPSSName).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
                // Returning true for both key actions consumes Enter, so the EditText never gets
                // it, while other keys return false and type normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // the key's down and up both come here: one request a press
                    if (keyEvent?.action == KeyEvent.ACTION_DOWN) loadProductSalesSummary()
                    closeKeyBoard()
                    return true
                }
                return false
            }
        })



        findViewById<Button>(R.id.btPSSPreview).setOnClickListener(View.OnClickListener {
            loadProductSalesSummary()
        })

        findViewById<TextView>(R.id.tvPSSDateFrom).setOnClickListener(View.OnClickListener {

            // A new Calendar on each click, so the listener's set calls only shape the date of
            // this one dialog.
            val cal = java.util.Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(java.util.Calendar.YEAR, year)
                // monthOfYear and Calendar.MONTH are both zero-based, so the picked value goes in
                // unchanged; monthOfYear 2 is formatted as 03.
                cal.set(java.util.Calendar.MONTH, monthOfYear)
                cal.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy" // mention the format you need
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                findViewById<TextView>(R.id.tvPSSDateFrom).text = sdf.format(cal.time)

                val myFormat2 = "yyyy-MM-dd" // mention the format you need
                val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                findViewById<TextView>(R.id.tvPSSSqlDateFrom).text = sdf2.format(cal.time)

            }
            DatePickerDialog(
                this,
                dateSetListener,
                // set DatePickerDialog to point to today's date when it loads up
                cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH),
                cal.get(java.util.Calendar.DAY_OF_MONTH)
            ).show()
        })

        findViewById<TextView>(R.id.tvPSSDateTo).setOnClickListener(View.OnClickListener {

            val cal = java.util.Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(java.util.Calendar.YEAR, year)
                cal.set(java.util.Calendar.MONTH, monthOfYear)
                cal.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy" // mention the format you need
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                findViewById<TextView>(R.id.tvPSSDateTo).text = sdf.format(cal.time)

                val myFormat2 = "yyyy-MM-dd" // mention the format you need
                val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                findViewById<TextView>(R.id.tvPSSSqlDateTo).text = sdf2.format(cal.time)

            }
            DatePickerDialog(
                this,
                dateSetListener,
                // set DatePickerDialog to point to today's date when it loads up
                cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH),
                cal.get(java.util.Calendar.DAY_OF_MONTH)
            ).show()
        })




    }


    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    private fun closeKeyBoard(){
        val view =  this.currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Reads the form, shows the progress bar and queues one POST; the totals below are local,
     * start at zero on each call and are filled only inside the response listener.
     */
    private fun loadProductSalesSummary(){

        // The SQL-format texts are read, never the display ones, so the server always gets
        // yyyy-MM-dd.
        lcDateFrom = findViewById<TextView>(R.id.tvPSSSqlDateFrom).text.toString()
        lcDateTo = findViewById<TextView>(R.id.tvPSSSqlDateTo).text.toString()

        lcName = findViewById<EditText>(R.id.edPSSName).text.toString().trim()

        var lnCounts = 0
        var lnQty = 0.0
        var lnAmount = 0.0

        progressBar!!.visibility = View.VISIBLE

        val stringRequest = object : StringRequest(
            Request.Method.POST, URL_PRODUCTS,
            com.android.volley.Response.Listener { response ->
                try {
                    // The body must be a top-level JSON array; an object, an error page or an
                    // empty body throws JSONException and goes to the catch below.
                    var aJsonArray = JSONArray(response)

                    ProductSalesSummary.clear()

                    val size: Int = aJsonArray.length()
                    var i = 0
                    while (i < size){
                        val product: JSONObject = aJsonArray.getJSONObject(i)
                        // Each element needs cproduct, nqty and namount; a missing key, or a value
                        // that getDouble cannot read as a number, throws JSONException.
                        ProductSalesSummary.add(ProductSalesSummaryData(product.getString("cproduct"),product.getString("nqty"),product.getString("namount")))
                        // Only positive quantities count towards the total, while every amount
                        // counts: rows with nqty 3 and -1 and namount 100 and -40 give Qty 3,
                        // Amount 60 and Items 2.
                        if (product.getDouble("nqty") > 0){
                            lnQty = lnQty  + product.getDouble("nqty")
                        }
                        lnAmount = lnAmount + product.getDouble("namount")
                        lnCounts = lnCounts + 1
                        i++
                    }



                    recyclerView!!.adapter = ProductSalesSummaryAdapter(ProductSalesSummary)
                    findViewById<TextView>(R.id.tvPSSItemCount).text = "Items : " + lnCounts.toString()
                    // %.0f rounds to a whole number, so an amount of 12.6 shows as 13.
                    findViewById<TextView>(R.id.tvPSSTotal).text = "Amount : " + String.format("%.0f",lnAmount)
                    findViewById<TextView>(R.id.tvPSSQtyTotal).text = "Qty : " + String.format("%.0f",lnQty)

                    //This code is executed if the server responds, whether or not the response contains data.
                    //The String 'response' contains the server's response.

                    progressBar!!.visibility = View.GONE
                    pdDialog!!.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    progressBar!!.visibility = View.GONE
                    Toast.makeText(applicationContext, "Registration Error !2" + e, Toast.LENGTH_LONG).show()
                }
            }, com.android.volley.Response.ErrorListener { //This code is executed if there is an error.
                error ->
                progressBar!!.visibility = View.GONE
                pdDialog!!.dismiss()
                Toast.makeText(applicationContext, "Registration Error !2" + error, Toast.LENGTH_LONG).show()
            }) {

            // Volley calls this when it builds the form body, after loadProductSalesSummary has
            // returned; the !! hold because that method sets the three fields before queuing.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["datefrom"] = lcDateFrom!!
                params["dateto"] = lcDateTo!!
                params["name"] = lcName!!
                params["devicecode"] = lcStoredDeviceSerialNo
                params["server"] = lcStoredServer
                params["dbname"] = lcStoredDBName
                params["username"] = lcStoredUserName

                return params
            }
        }
        //Creating a Request Queue
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )

        //Adding request to the queue, in place of an older one still out
        stringRequest.tag = this
        // A cancelled Volley request delivers to neither listener, so a slow earlier response
        // cannot overwrite the rows and totals of the newer one.
        requestQueue.cancelAll(this)
        requestQueue.add(stringRequest)

    }

    override fun onDestroy() {
        super.onDestroy()
        // The queue belongs to this activity alone, so its dispatch threads are stopped together
        // with the screen.
        requestQueue.stop()
    }
}
