/*
 * Handles sign-in for a device: it reads the stored registration from shared preferences and
 * either asks for a four-digit activation code or checks the stored serial number again with a
 * server. onCreate loads the stored values and then calls showdialog when nothing is registered,
 * or ConnectDevices otherwise. ConnectDevices posts the serial number, a timestamp and the entered
 * code through Volley. A success reply writes the returned fields back to preferences, while a
 * failure reply, a network error or a reply that cannot be parsed closes the activity. The lc
 * fields are shared state that getParams reads when the request is sent.
 */
package com.fennelor.sales03

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Set once in onCreate; every later read and write goes through these two objects.
     */
    var mPreferences : SharedPreferences? = null
    var preferencesEditor: SharedPreferences.Editor?= null

    var URL_VALIDATE_DEVICES : String = "http://validation-host.example/PHP/loginphp/ValidateSalesdevices2.php"
    var lcDeviceSerialNo = ""
    var lcDeviceSqlDateTime = ""
    var lcStoredCustomerCode = ""
    var lcStoredServer = ""
    var lcStoredDBName = ""
    var lcStoredUserName = ""
    var lcStoredDateTime = ""
    /**
     * Sent as the otp parameter until the dialog replaces it with a four-character code.
     */
    var lcEnteredOTP = "NO"
    var lcActivationCode = ""
    var lcStoredDeviceSerialNo = ""
    var lcStoredLastCheckDate = ""
    var sharedprofFile = "com.fennelor.loginapp"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The timestamp taken here is sent as sqldatetime and saved as SignedInDateTime on
        // success.
        val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
        val currentDateAndTime = simpleDateFormat.format(Date())
        lcDeviceSqlDateTime = currentDateAndTime


        mPreferences= getSharedPreferences(sharedprofFile, MODE_PRIVATE)
        preferencesEditor= mPreferences!!.edit()

        // Each default doubles as a marker, so a customer code of "Device" means no registration
        // has been saved yet.
        lcStoredCustomerCode= mPreferences!!.getString("SignedInDeviceName","Device").toString()
        lcStoredServer=mPreferences!!.getString("SignedInDeviceServer","Server").toString()
        lcStoredDBName = mPreferences!!.getString("SignedInDeviceDBName","DBName").toString()
        lcStoredUserName = mPreferences!!.getString("SignedInDeviceUserName","UserName").toString()
        lcStoredDateTime = mPreferences!!.getString("SignedInDateTime","DateTime").toString()
        lcStoredDeviceSerialNo = mPreferences!!.getString("SignedInDeviceSerialNo","SerialNo").toString()
        lcStoredLastCheckDate =mPreferences!!.getString("SignedInDeviceLastCheckDate","LastCheckDate").toString()

        val todayDateFormat = SimpleDateFormat("dd/MM/yyyy")
        val todayDateAndTime = todayDateFormat.format(Date())


        // On first run there is no check date, so today is used and the day difference below
        // starts at 0.
        if (lcStoredLastCheckDate == "LastCheckDate"){
            lcStoredLastCheckDate = todayDateAndTime
            // This only stages the value in the editor, which ConnectDevices applies on a success
            // reply.
            preferencesEditor!!.putString("SignedInDeviceLastCheckDate",lcStoredLastCheckDate)
        }




        if ( lcStoredCustomerCode == "Device"){
            showdialog()

        }
        else{
            val Date1 = todayDateFormat.parse(lcStoredLastCheckDate)
            val Date2 = todayDateFormat.parse(todayDateAndTime)
            val difference = Math.abs(Date2.time - Date1.time)
            // The divisor is 86,400,000 ms per day and integer division drops any remainder, so
            // 172,800,000 ms gives 2.
            val differenceDates = difference / (24 * 60 * 60 * 1000)
            val lnDaysDifference = differenceDates.toString()

            // Sends the saved serial number rather than a newly entered code.
            lcDeviceSerialNo = lcStoredDeviceSerialNo
            ConnectDevices()

            if (Integer.parseInt(lnDaysDifference) >= 7) {
                lcStoredLastCheckDate = todayDateAndTime

                    }

        }



        val btnLogin  = findViewById<Button>(R.id.loginbutton)

        // Opens the menu whenever the button is pressed, whatever state validation is in.
        btnLogin.setOnClickListener{


                val lcMainMenu = Intent(this, MenuActivity::class.java)

                startActivity(lcMainMenu)



        }

        val btnExit   =findViewById<Button>(R.id.Exit)
        btnExit.setOnClickListener{

            finish()


        }


    }

    /**
     * Sends the request without blocking; all results are handled in the listener on the main
     * thread.
     */
    fun ConnectDevices(){

        //Method For Checking Device is Valid or not
        val stringRequest1: StringRequest =object: StringRequest(Method.POST,
                URL_VALIDATE_DEVICES,
                Response.Listener { response ->
                    checkNotNull(response)


                    Log.e("anyText",response)
                    try {
                        val jsonObject = JSONObject(response)

                        // getString throws when a key is absent, so a reply without any of these
                        // keys ends in the catch and closes the activity.
                        val success = jsonObject.getString("success")
                        // The value is thrown away, but the key must still be present.
                        jsonObject.getString("message")
                        val cname = jsonObject.getString("cname")
                        val cserialno = jsonObject.getString("cserialno")
                        val cstatus = jsonObject.getString("cstatus")
                        val cserver =jsonObject.getString("cserver")
                        val cdbname = jsonObject.getString("cdbname")
                        val cusername = jsonObject.getString("cusername")

                        // Only the string "1" counts as success; any other value besides "0"
                        // leaves the screen open with nothing saved.
                        if (success == "1") {

                            lcDeviceSerialNo = cserialno


                            preferencesEditor!!.putString("SignedInDevice", "true")
                            preferencesEditor!!.putString("SignedInDeviceName",cname)
                            preferencesEditor!!.putString("SignedInDeviceStatus",cstatus )
                            preferencesEditor!!.putString("SignedInDeviceServer",cserver)
                            preferencesEditor!!.putString("SignedInDeviceDBName",cdbname)
                            preferencesEditor!!.putString("SignedInDeviceUserName",cusername)
                            preferencesEditor!!.putString("SignedInDateTime",lcDeviceSqlDateTime)
                            preferencesEditor!!.putString("SignedInDeviceSerialNo",lcDeviceSerialNo)
                            preferencesEditor!!.putString("SignedInDeviceLastCheckDate",lcStoredLastCheckDate)
                            // apply updates the in-memory preferences at once, so the reads below
                            // already see the new values.
                            preferencesEditor!!.apply()

                            lcStoredCustomerCode= mPreferences!!.getString("SignedInDeviceName","Device").toString()
                            lcStoredServer=mPreferences!!.getString("SignedInDeviceServer","Server").toString()
                            lcStoredDBName = mPreferences!!.getString("SignedInDeviceDBName","DBName").toString()
                            lcStoredUserName = mPreferences!!.getString("SignedInDeviceUserName","UserName").toString()
                            lcStoredDateTime = mPreferences!!.getString("SignedInDateTime","DateTime").toString()
                            lcStoredDeviceSerialNo = mPreferences!!.getString("SignedInDeviceSerialNo","SerialNo").toString()



                        }


                        // The server has rejected the device, so the screen closes.
                        if (success == "0") {

                            finish()

                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Parsing failures close the activity just as an explicit rejection does.
                        finish()
                    }

                },
                Response.ErrorListener {  finish() }) {

            // Volley calls this when it builds the request body, so it picks up field values set
            // before the send.
            override fun getParams(): Map<String, String> {
                // Creating Map String Params.
                val params = HashMap<String, String>()
                // Adding All values to Params.
                params["serialno"] = lcDeviceSerialNo
                params["sqldatetime"] =lcDeviceSqlDateTime
                params["otp"] = lcEnteredOTP


                return params
            }

        }


        // Allows 100,000 ms per attempt, with the default retry count and backoff.
        stringRequest1.setRetryPolicy(
                DefaultRetryPolicy(100000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))


        // Each call builds a new queue.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest1)

    }

    /**
     * Shown only when no registration is stored. OK sends the code for validation, and Cancel
     * closes the activity.
     */
    fun showdialog() {
// Create an alert builder
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("Activation Code")

        val input = EditText(this)
        input.hint="Enter OTP"
        // A phone keypad limits the input to digits and dial symbols.
        input.inputType = InputType.TYPE_CLASS_PHONE
        builder.setView(input)


        builder.setPositiveButton("OK") { dialog, which ->
            lcActivationCode =input.text.toString()


            // Only exactly four characters pass, since the length test already rejects the empty
            // string. Anything else closes the activity.
            if (lcActivationCode == "" || lcActivationCode.length !=4){

                Toast.makeText(this, "Activation Code is Invalid", Toast.LENGTH_LONG).show();
                finish()
            }

            else{

                lcEnteredOTP = lcActivationCode
                ConnectDevices()
                // This message appears as soon as the request is queued, before the server has
                // answered.
                Toast.makeText(this, "Activation Success", Toast.LENGTH_LONG).show();
            }

        }

        builder.setNegativeButton(
            "Cancel",
            DialogInterface.OnClickListener { dialog, which ->  dialog.cancel()
                // Cancelling leaves the device unregistered and closes the screen.
                finish()})

        builder.show()
    }


}
