/*
 * Shows a product sales report, filtered by a date range and five text fields, that it fetches
 * from a server with Volley and lists in a RecyclerView. onCreate reads the signed-in device,
 * server, database and user values from shared preferences, sets both dates to today, and wires up
 * the filter fields, the preview button and the two date labels. Each text change in a filter
 * field and each preview click calls loadProductSales. That method copies the current filters into
 * the lc fields, posts them with the stored sign-in values, and on reply rebuilds the list and the
 * amount and item totals. All requests share the queue created in onCreate, and onDestroy stops
 * it.
 */
package com.fennelor.sales03

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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

class ProductSalesActivity : AppCompatActivity() {

    /**
     * Endpoint that every report request is posted to; getParams supplies the form fields.
     */
    var URL_PRODUCTS: String = "https://billing-host.example/php/billing/ProductSales.php"

    // variables for new sharedpreference

    var  mPreferences: SharedPreferences? = null
    var  preferencesEditor: SharedPreferences.Editor? = null
    /**
     * Name of the private preferences file that onCreate reads the four stored sign-in values
     * from.
     */
    var sharedprofFile: String = "com.fennelor.loginapp"

    /**
     * Filled once in onCreate. If a key is absent, the fallback word (for example "Server") is
     * stored instead and is sent to the server as is.
     */
    var lcStoredServer: String = ""
    var lcStoredDBName: String = ""
    var lcStoredUserName : String = ""
    var lcStoredDeviceSerialNo : String = ""

    /**
     * Set at the start of each loadProductSales call. getParams reads these fields when Volley
     * sends the request, not when the request is built, so a later loadProductSales call changes
     * what a still-queued request would send.
     */
    var lcDateFrom: String? = null
    var lcDateTo: String? = null
    var lcName: String? = null
    var lcCompany: String? = null
    var lcDesign: String? = null
    var lcSize: String? = null
    var lcSupplier: String? = null
    var isOnTextChanged = false
    var  pdDialog : ProgressDialog? = null

    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Empty list given to the first adapter, so the screen shows no rows until a reply arrives.
     * Later replies install a new adapter instead of filling this list.
     */
    private var data: ArrayList<ProductSalesData>? = null
    /**
     * Holds the rows of the latest parsed reply; it is cleared and refilled on each successful
     * parse.
     */
    private lateinit var ProductSales: ArrayList<ProductSalesData>
    var progressBar: ProgressBar? = null
    /**
     * Created in onCreate. Every request is tagged with this activity so that cancelAll can drop
     * older ones.
     */
    private lateinit var requestQueue: RequestQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sales)


        // Shared Preference

        mPreferences = getSharedPreferences(sharedprofFile, Context.MODE_PRIVATE)
        preferencesEditor = mPreferences!!.edit()

        // The string template turns the nullable getString result into a non-null String, so
        // getParams can send these fields without a null check.
        lcStoredDeviceSerialNo = "${mPreferences!!.getString("SignedInDeviceSerialNo", "SerialNo")}"
        lcStoredServer =  "${mPreferences!!.getString("SignedInDeviceServer", "Server")}"
        lcStoredDBName =  "${mPreferences!!.getString("SignedInDeviceDBName", "DBName")}"
        lcStoredUserName = "${mPreferences!!.getString("SignedInDeviceUserName", "UserName")}"


        // Hidden until a request starts; loadProductSales shows it and every reply path hides it
        // again.
        progressBar = findViewById(R.id.prograssPS)
        progressBar!!.visibility = View.GONE


        // Each date has two labels: a day-month-year one that the user sees and taps, and a
        // year-month-day one that loadProductSales reads and sends as datefrom and dateto.
        findViewById<TextView>(R.id.tvPSDateFrom).text = SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis())
        findViewById<TextView>(R.id.tvPSDateTo).text = SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis())
        findViewById<TextView>(R.id.tvPSSqlDateFrom).text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())
        findViewById<TextView>(R.id.tvPSSqlDateTo).text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())


        recyclerView = findViewById(R.id.recycler)
        // The list's own size does not depend on its content, so adapter changes need not trigger
        // a relayout of the RecyclerView.
        recyclerView!!.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()

        data = ArrayList<ProductSalesData>()
        ProductSales = ArrayList<ProductSalesData>()
        // Attaching an adapter right away gives the RecyclerView something to lay out before the
        // first reply.
        recyclerView!!.adapter = ProductSalesAdapter(data!!)

        // Cannot be dismissed by the user; the success and network-error paths of loadProductSales
        // call dismiss on it.
        pdDialog = ProgressDialog(this)
        pdDialog!!.setTitle("Loading Please wait...")
        pdDialog!!.setCancelable(false)
        requestQueue = Volley.newRequestQueue(this)




        // Each edit to the name field, whether typed, pasted or deleted, runs a new search at once
        // with no delay. Typing a five-letter word therefore sends five requests in a row.
        findViewById<EditText>(R.id.edName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                isOnTextChanged = true

                // we need to perform some search

                if (isOnTextChanged) {

                    isOnTextChanged = false
                    loadProductSales()

                }
            }
        })

        // Same as the name field: each edit to the company filter reloads the report.
        findViewById<EditText>(R.id.edCompany).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                isOnTextChanged = true

                // we need to perform some search

                if (isOnTextChanged) {

                    isOnTextChanged = false
                    loadProductSales()

                }
            }
        })

        // Same as the name field, for the design filter.
        findViewById<EditText>(R.id.edDesign).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                isOnTextChanged = true

                // we need to perform some search

                if (isOnTextChanged) {

                    isOnTextChanged = false
                    loadProductSales()

                }
            }
        })

        // Same as the name field, for the size filter.
        findViewById<EditText>(R.id.edSize).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                isOnTextChanged = true

                // we need to perform some search

                if (isOnTextChanged) {

                    isOnTextChanged = false
                    loadProductSales()

                }
            }
        })

        // Reloads with the current filters unchanged. This is how new dates take effect, since the
        // date pickers only update the labels and do not call loadProductSales.
        findViewById<Button>(R.id.btPSPreview).setOnClickListener {


            loadProductSales()

        }

        // Same as the name field, for the supplier filter.
        findViewById<EditText>(R.id.edSupplier).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                isOnTextChanged = true

                // we need to perform some search

                if (isOnTextChanged) {

                    isOnTextChanged = false
                    loadProductSales()

                }
            }
        })


        // A fresh Calendar is built on each tap, so the picker opens on today rather than on the
        // date the label already shows.
        findViewById<TextView>(R.id.tvPSDateFrom).setOnClickListener {

            val cal = Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                // DatePickerDialog gives a zero-based month, the same scale Calendar.MONTH uses,
                // so no shift is needed.
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                findViewById<TextView>(R.id.tvPSDateFrom).text =  sdf.format(cal.time)


                // Locale.US keeps the sent date in ASCII digits in a fixed year-month-day form,
                // whatever the device locale is.
                val myFormat2 = "yyyy-MM-dd"
                val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                findViewById<TextView>(R.id.tvPSSqlDateFrom).text =  sdf2.format(cal.time)
            }
            var dp = DatePickerDialog(this, dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH))

            dp.show()

        }

        // Works like the start-date picker, but writes to the two end-date labels.
        findViewById<TextView>(R.id.tvPSDateTo).setOnClickListener {

            val cal = Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd-MM-yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                findViewById<TextView>(R.id.tvPSDateTo).text =  sdf.format(cal.time)


                val myFormat2 = "yyyy-MM-dd"
                val sdf2 = SimpleDateFormat(myFormat2, Locale.US)
                findViewById<TextView>(R.id.tvPSSqlDateTo).text =  sdf2.format(cal.time)
            }
            var dp = DatePickerDialog(this, dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH))

            dp.show()

        }

    }

    /**
     * Reads all seven filters from the screen, shows the progress bar and posts one request.
     * Filter text is trimmed, so a field holding only spaces is sent as an empty string.
     */
    private fun loadProductSales() {
        lcDateFrom = findViewById<TextView>(R.id.tvPSSqlDateFrom).text.toString()
        lcDateTo = findViewById<TextView>(R.id.tvPSSqlDateTo).text.toString()
        lcName = findViewById<EditText>(R.id.edName).text.toString().trim()
        lcCompany = findViewById<EditText>(R.id.edCompany).text.toString().trim()
        lcDesign = findViewById<EditText>(R.id.edDesign).text.toString().trim()
        lcSize = findViewById<EditText>(R.id.edSize).text.toString().trim()
        lcSupplier = findViewById<EditText>(R.id.edSupplier).text.toString().trim()
        progressBar!!.visibility = View.VISIBLE

        val stringRequest = object : StringRequest(Request.Method.POST, URL_PRODUCTS, Response.Listener<String> { response ->
            try {
                // The reply must be a JSON array of objects with the keys cproduct, cbrand,
                // cmodel, csize, nqty and namount. A non-array reply or a missing key throws
                // JSONException, which the catch below handles.
                val rootObj = JSONArray(response)

                var lnTotal = 0.0
                var lnCounts = 0
                ProductSales.clear()

                // On an empty array the loop never runs, so the list is cleared and the totals
                // read "Amount : 0" and "Items : 0".
                for(i in 0..rootObj.length()-1){

                    val listItem = rootObj.getJSONObject(i)
                    ProductSales.add(ProductSalesData(listItem.getString("cproduct"), listItem.getString("cbrand"),listItem.getString("cmodel"),listItem.getString("csize"), listItem.getString("nqty"), listItem.getString("namount")))
                    // namount is read twice: as a string for the row and as a double for the
                    // total. org.json's getDouble also accepts numeric strings.
                    lnTotal += listItem.getDouble("namount")
                    lnCounts += 1

                }


                // A new adapter is built on each reply instead of notifying the old one, so the
                // whole list is redrawn.
                val adapter = ProductSalesAdapter(ProductSales) // here we add the array into adapter
                recyclerView!!.adapter = adapter
                // %.0f rounds to a whole number, so rows of 120.5 and 79.75 add up to 200.25 and
                // show as "Amount : 200".
                findViewById<TextView>(R.id.tvPSTotal).text = "Amount : " + String.format("%.0f", lnTotal)
                // lnCounts is incremented once per parsed row, so it equals the array length.
                findViewById<TextView>(R.id.tvPSItemCount).text = "Items : " + lnCounts
                progressBar!!.visibility = View.GONE
                pdDialog!!.dismiss()
            } catch (e: JSONException) {
                e.printStackTrace()
                progressBar!!.visibility = View.GONE
                Toast.makeText(applicationContext, "Registration Error !2" + e, Toast.LENGTH_LONG).show()
            }


        }, Response.ErrorListener { error ->
            progressBar!!.visibility = View.GONE
            // Reached on timeouts, connection failures and HTTP error codes. The previous rows
            // also stay on screen here.
            pdDialog!!.dismiss()
            Toast.makeText(applicationContext, "Registration Error !2" + error, Toast.LENGTH_LONG).show()

        }){
            // Volley sends these fields as a form-encoded POST body: seven filters followed by the
            // four values stored at sign-in. The !! casts hold because loadProductSales sets every
            // lc field before the request is added.
            protected override fun getParams(): Map<String, String>? {
                val params = HashMap<String, String>()
                params.put("datefrom", lcDateFrom!!)
                params.put("dateto", lcDateTo!!)
                params.put("name", lcName!!)
                params.put("company", lcCompany!!)
                params.put("design", lcDesign!!)
                params.put("size", lcSize!!)
                params.put("supplier", lcSupplier!!)

                params.put("devicecode", lcStoredDeviceSerialNo)
                params.put("server", lcStoredServer)
                params.put("dbname", lcStoredDBName )
                params.put("username", lcStoredUserName)


                return params
            }
        }
        // Each attempt waits up to 100000 ms. With Volley's default single retry and a backoff
        // multiplier of 1, the retry's timeout doubles to 200000 ms.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(

            100000,

            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // Only the reply to the latest filters is shown: an older request still out is cancelled
        stringRequest.tag = this
        // cancelAll runs before add, so the request being added is not itself cancelled.
        requestQueue.cancelAll(this)
        requestQueue.add(stringRequest)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue's worker threads, so no further requests are sent once the activity is
        // gone.
        requestQueue.stop()
    }


}
