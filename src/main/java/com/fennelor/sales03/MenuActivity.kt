/*
 * Shows a main menu whose entries come from a server, and opens a report screen when an entry is
 * tapped. onCreate reads the signed-in device's server, database, user name and serial number from
 * shared preferences, attaches an empty adapter and calls loadMenu. loadMenu POSTs those four
 * values with Volley, builds one MenuData per returned object and swaps in a new MenuAdapter,
 * while a progress dialog blocks the screen until success or failure. Taps come back through
 * MenuClick, which maps the tapped label to an activity or closes the menu.
 */
package com.fennelor.sales03

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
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
import org.json.JSONArray
import org.json.JSONException

/**
 * Implements MenuAdapter.MenuArray so the adapter can hand tapped labels back to MenuClick.
 */
class MenuActivity : AppCompatActivity(), MenuAdapter.MenuArray {
    private var recyclerView: RecyclerView? = null
    private var data: ArrayList<MenuData>? = null
    /**
     * Filled from the network response and used as the list behind the adapter installed once
     * loading succeeds; data stays empty.
     */
    private lateinit var MenuList: ArrayList<MenuData>
    private var layoutManager: RecyclerView.LayoutManager? = null
    var URL_MENU = "https://sales-backend.example/php/billing/MainMenu.php"
    // Keys to write data
    var mPreferences: SharedPreferences? = null
    /**
     * Must match the preferences file the sign-in values were written to, or every read below
     * falls back to its default.
     */
    var sharedprofFile = "com.fennelor.loginapp"
    var preferencesEditor: SharedPreferences.Editor? = null
    var lcStoredServer:String = ""
    var lcStoredDBName:String = ""
    var lcStoredUserName:String = ""
    var lcStoredDeviceSerialNo:String = ""
    var pdDialog: ProgressDialog? = null
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        mPreferences = getSharedPreferences(sharedprofFile, Context.MODE_PRIVATE)
        preferencesEditor = mPreferences!!.edit()
        // If a key is absent, the literal default such as "SerialNo" is stored here and later sent
        // to the server unchanged.
        lcStoredDeviceSerialNo = mPreferences!!.getString("SignedInDeviceSerialNo", "SerialNo").toString()
        lcStoredServer = mPreferences!!.getString("SignedInDeviceServer", "Server").toString()
        lcStoredDBName = mPreferences!!.getString("SignedInDeviceDBName", "DBName").toString()
        lcStoredUserName = mPreferences!!.getString("SignedInDeviceUserName", "UserName").toString()

        recyclerView = findViewById(R.id.recycler)
        recyclerView!!.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()


        data = ArrayList<MenuData>()
        MenuList = ArrayList<MenuData>()
        // An empty adapter is attached so the list has one before the response arrives; loadMenu
        // replaces it on success.
        recyclerView!!.adapter = MenuAdapter(data!!, this)

        pdDialog = ProgressDialog(this)
        pdDialog!!.setTitle("Loading Please wait...")
        // Not cancelable, so the user cannot dismiss it; only the success and error paths of
        // loadMenu close it.
        pdDialog!!.setCancelable(false)
        loadMenu()

    }

    /**
     * Must run after onCreate has filled the stored values, because getParams reads them when
     * Volley builds the request body.
     */
    private fun loadMenu()
    {
        pdDialog!!.show()

        val stringRequest = object : StringRequest(
            Request.Method.POST,
            URL_MENU,
            Response.Listener<String> { response ->
                try {
                    // The response must be a JSON array of objects that each have a cname string,
                    // so [{"cname":"Daily Sales"},{"cname":"Exit"}] gives two rows in that order.
                    val entries = JSONArray(response)
                    for (x in 0 until entries.length()) {
                        val cname = entries.getJSONObject(x).getString("cname")
                        MenuList.add(MenuData(cname))
                    }
                    // Here this is the activity, passed as the click listener.
                    val adapter = MenuAdapter(MenuList, this)
                    recyclerView!!.adapter = adapter
                    pdDialog!!.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    pdDialog!!.dismiss()
                    Toast.makeText(applicationContext, "Registration Error !2" + e, Toast.LENGTH_LONG).show()
                }
            },

            Response.ErrorListener { error ->
                pdDialog!!.dismiss()
                Toast.makeText(
                        getApplicationContext(),
                        "Registration Error !2" + error, Toast.LENGTH_LONG
                ).show()

            }
        ) {
            // Volley sends these as form-encoded POST fields.
            override fun getParams(): Map<String, String> {
                //Adding parameters to request
                val params: MutableMap<String, String> = HashMap()

                params["devicecode"] = lcStoredDeviceSerialNo
                params["server"] = lcStoredServer
                params["dbname"] = lcStoredDBName
                params["username"] = lcStoredUserName

                //returning parameter
                return params
            }
        }

        // Timeout of 100000 ms, that is 100 seconds per attempt, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            100000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        //Creating a Request Queue
        requestQueue = Volley.newRequestQueue(this)
        requestQueue!!.add(stringRequest)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the queue halts its dispatchers, so pending requests are not processed after
        // the activity is gone.
        requestQueue?.stop()
    }

    /**
     * Labels are matched exactly and case-sensitively, and a label that matches none of them does
     * nothing. A matched report activity is started on top, so Back returns here; only "Exit"
     * finishes this activity.
     */
    override fun MenuClick(MenuValue:String,position: Int)  {
        if(MenuValue=="Daily Sales") {
            val lcDailySales = Intent(this, DailySalesActivity::class.java
            )
            startActivity(lcDailySales)
        }
        if(MenuValue=="Productwise Sales") {
            val lcProductSales = Intent(this, ProductSalesActivity::class.java
            )
            startActivity(lcProductSales)
        }
        if(MenuValue=="Stock View") {
            val lcProductSales = Intent(this, StockViewActivity::class.java
            )
            startActivity(lcProductSales)
        }
        if(MenuValue=="Productwise Sales Summary") {
            val lcProductSales = Intent(this, ProductSalesSummaryActivity::class.java
            )
            startActivity(lcProductSales)
        }

        if(MenuValue=="Salesmanwise Sales") {
            val lcProductSales = Intent(this, SalesmanwiseSalesActivity::class.java )
            startActivity(lcProductSales)
        }

        if(MenuValue=="Exit")
            finish()

    }

}
