/*
 * Builds a settings screen from the pref_settings XML resource and attaches click listeners to six
 * preferences: backup, restore, reset, emailing a summary, reminders and subscriptions. Backup and
 * restore each open a dialog listing two options. Option 0 works with a local file, after a
 * storage-permission step on versions before Android 11. Option 1 goes to a cloud export or to a
 * system content chooser. Permission results come back through onRequestPermissionsResult, and
 * restore picks come back through the host activity's result callback under REQUEST_FILE_PICKER or
 * REQUEST_CODE_RESTORE.
 */
package com.apps.loancalculatorapp.Fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.util.Log
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.apps.loancalculatorapp.Others.ExportImportOperation
import com.apps.loancalculatorapp.Others.FilePickerActivity
import com.apps.loancalculatorapp.Others.SummaryUtility
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.ReminderAndNotification.ReminderActivity
import com.apps.loancalculatorapp.Session.AppPreference
import com.apps.loancalculatorapp.Subscription.SubscriptionActivity

import java.util.Calendar

class SettingsFragment : PreferenceFragment(){

    /**
     * Name of the private SharedPreferences file that reset clears alongside the default
     * preferences.
     */
    private val PREFER_NAME = "LoanCalculatorPref"


    private val TAG = "SettingsFragment"

    val REQUEST_WRITE_EXTERNAL_STORAGE = 1001
    val REQUEST_READ_EXTERNAL_STORAGE = 1002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before init, because findPreference only finds keys in the inflated
        // hierarchy; a missing key yields null and setting its listener then throws.
        addPreferencesFromResource(R.xml.pref_settings)
        init()
    }

    private fun init() {
        backup()
        restore()
        reset()
        mail_report()
        reminder()
        subscriptions()
    }

    private fun reminder(){
        val reminder = findPreference("reminder")
        // Returning true from the listener marks the click as handled, so the preference takes no
        // default action.
        reminder.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                startActivity(Intent(activity, ReminderActivity::class.java))
                true
            }
    }
    private fun subscriptions(){
        val subscriptions = findPreference("subscriptions")
        subscriptions.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                startActivity(Intent(activity, SubscriptionActivity::class.java))
                true
            }
    }


    /**
     * Callers skip the legacy storage-permission request on API 30 and above and go straight to
     * the file operation.
     */
    fun isRunningOnAndroid11(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R // API level 30
    }

    private fun backup() {
        val backup = findPreference("list_backup")
        backup.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                // The dialog lists R.array.pref_backup_titles, and the item's position, not its
                // text, selects the action.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Backup")
                val listView = ListView(activity)
                val adapter = ArrayAdapter(
                    activity,
                    R.layout.list_item_settings,
                    resources.getStringArray(R.array.pref_backup_titles)
                )
                listView.setAdapter(adapter)
                builder.setView(listView)
                // The empty lambda only gives the dialog a Cancel button, which dismisses it.
                builder.setNegativeButton("Cancel") { dialog, which -> }
                // show() returns the dialog so the item listener below can dismiss it after any
                // choice.
                val dialog = builder.show()
                listView.onItemClickListener =
                    OnItemClickListener { parent, view, position, id ->
                        val exportImportOperation = ExportImportOperation(activity)
                        Log.d("TAGx", "backup: position $position")
                        when (position) {
                            0 -> {

                                // requestPermissions is asynchronous, so the save below runs right
                                // away without waiting for the user's answer.
                                if(!isRunningOnAndroid11()){
                                    verifyPermissions(activity, BACKUP_CODE)
                                }

                                Log.d("TAGx", "backup: Successful")

                                // Path 0 is the local backup file; the toast reports whether
                                // saveSharedPreferencesToFile returned true.
                                val file_Path = exportImportOperation.getFilePath(0)

                                if (exportImportOperation.saveSharedPreferencesToFile(file_Path)) {
                                    Toast.makeText(
                                        activity,
                                        "Backup is created to Loan Calculator Folder",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        "Something went wrong!!!",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                            1 -> {
                                // Preferences are first written to path 1, and that same file is
                                // handed to exportOperationCloud; if the write fails, the cloud
                                // step is skipped and only a toast is shown.
                                val file_Path = exportImportOperation.getFilePath(1)
                                Log.d("TAGx", "backup: position $position exportImportOperation " + exportImportOperation.getFilePath(1))

                                if (exportImportOperation.saveSharedPreferencesToFile(file_Path)) {
                                    exportImportOperation.exportOperationCloud(file_Path)

                                } else {
                                    Toast.makeText(
                                        activity,
                                        "Something went wrong!!!",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                        }
                        // Dismissal runs for every position, including ones with no matching
                        // branch.
                        dialog.dismiss()
                    }
                true
            }
    }



    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted, and false on every other
     * path. When a rationale is due, it only shows a toast and makes no request.
     */
    private fun checkPermission(KEYSTORAGE: Int): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) { // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) { // The user has denied the permission before, so only inform them
                Toast.makeText(
                    activity, "You have denied this permission.",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // Any KEYSTORAGE other than BACKUP_CODE or RESTORE_CODE requests nothing, and the
                // method still returns false.
                when (KEYSTORAGE) {
                    BACKUP_CODE -> ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                    )

                    // RESTORE_CODE asks for WRITE_EXTERNAL_STORAGE but tags the request with the
                    // read request code, 2.
                    RESTORE_CODE -> ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                    )
                }
            }
        } else if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        return false
    }



    /**
     * Returns true at once when both READ and WRITE storage permissions are held. Otherwise it
     * asks for both in one request and returns false; the user's answer arrives later through the
     * permission-result callback.
     */
    fun verifyPermissions(context: Activity, code: Int): Boolean {
        // Determine if READ_EXTERNAL_STORAGE permission is already granted
        val readPermissionGranted =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        // Determine if WRITE_EXTERNAL_STORAGE permission is already granted
        val writePermissionGranted =
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        // If both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions are granted, no need to request
        if (readPermissionGranted && writePermissionGranted) {
            return true
        }

        // Map the operation code to the permission request code
        val REQUEST_CODE: Int = when (code) {
            // For example, BACKUP_CODE 10 maps to request code 1 and RESTORE_CODE 11 maps to 2,
            // while any other code, such as 1001, is passed through unchanged.
            BACKUP_CODE -> MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
            RESTORE_CODE -> MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
            else -> code
        }

        // If permissions are not already granted, request them
        ActivityCompat.requestPermissions(
            context,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), REQUEST_CODE
        )
        return false
    }


    /**
     * Acts only when requestCode equals BACKUP_CODE (10); every other code is logged and ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "onRequestPermissionsResult: request Code $requestCode == $BACKUP_CODE")

        if (requestCode == BACKUP_CODE) {
            // Check if permission is granted
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with the operation

                val exportImportOperation = ExportImportOperation(activity)

                // Both permissions are checked again; if either is still missing,
                // verifyPermissions fires another request and no backup is written.
                if (verifyPermissions(activity, BACKUP_CODE)) {
                    // Permission granted, proceed with the backup operation

                    val filePath = exportImportOperation.getFilePath(0)


                    if (exportImportOperation.saveSharedPreferencesToFile(filePath)) {
                        Toast.makeText(
                            activity,
                            "Backup is created to Loan Calculator Folder",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            activity,
                            "Something went wrong!!!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }



    private fun restore() {
        // Same two-option dialog as backup, but here each option starts an activity for a result
        // rather than doing the work inline.
        val restore = findPreference("list_restore")
        restore.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Restore")
                val listView = ListView(activity)
                val adapter = ArrayAdapter(
                    activity,
                    R.layout.list_item_settings,
                    resources.getStringArray(R.array.pref_backup_titles)
                )
                listView.setAdapter(adapter)
                builder.setView(listView)
                builder.setNegativeButton("Cancel") { dialog, which -> }
                val dialog = builder.show()
                listView.onItemClickListener =
                    OnItemClickListener { parent, view, position, id ->
                        when (position) {
                            0 -> {
                                // The return value of checkPermission is ignored, so the file
                                // picker opens whether or not access is granted.
                                if(!isRunningOnAndroid11()){
                                    checkPermission(RESTORE_CODE)
                                }
                                val i = Intent(activity, FilePickerActivity::class.java)
                                // Started on the activity rather than the fragment, so the picked
                                // file arrives in the activity's onActivityResult under request
                                // code 80.
                                activity.startActivityForResult(
                                    i,
                                    REQUEST_FILE_PICKER
                                )
                            }

                            1 -> {
                                val i = Intent(Intent.ACTION_GET_CONTENT)
                                // The chooser is limited to content reported with the
                                // application/x-sqlite3 MIME type, and its result arrives under
                                // request code 14.
                                i.setType("application/x-sqlite3")
                                activity.startActivityForResult(
                                    Intent.createChooser(
                                        i,
                                        "RESTORE"
                                    ), REQUEST_CODE_RESTORE
                                )
                            }
                        }
                        dialog.dismiss()
                    }
                true
            }
    }

    private fun reset() {
        val reset = findPreference("reset")
        reset.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Reset")
                builder.setMessage("Reset all values ?")
                builder.setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    activity.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE).edit().clear().commit()
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .clear().commit()
                    // This resets the start to midnight of the 1st of the current month.
                    val calendar = Calendar.getInstance()
                    // Any moment in the current month becomes 00:00:00.000 on day 1 of that month,
                    // in the device's default time zone.
                    calendar[Calendar.DATE] = 1
                    calendar[Calendar.HOUR_OF_DAY] = 0
                    calendar[Calendar.MINUTE] = 0
                    calendar[Calendar.SECOND] = 0
                    calendar[Calendar.MILLISECOND] = 0
                    // The new start timestamp is assigned only after both stores have been
                    // cleared.
                    AppPreference.getInstance().timestamp = calendar.timeInMillis
                    Toast.makeText(
                        activity,
                        "Reset data successfully!!!",
                        Toast.LENGTH_SHORT
                    ).show()
                    // The current intent is captured before finish() so the same screen can be
                    // relaunched with the cleared values.
                    val intent = activity.intent
                    activity.finish()
                    activity.startActivity(intent)
                }
                builder.setNegativeButton("Cancel") { dialog, which -> }
                builder.show()
                true
            }
    }

    fun requestStoragePermission(context: Activity, code: Int) {
    }

    /**
     * These are three groups of codes: permission request codes (1, 2), operation codes that
     * verifyPermissions maps to them (10, 11), and activity-result codes for restore (14, 80).
     */
    companion object{
        /**
         * These values are passed to requestPermissions, while onRequestPermissionsResult compares
         * against BACKUP_CODE.
         */
        const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1
        const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2

        const val BACKUP_CODE = 10
        const val RESTORE_CODE = 11

        /**
         * These are matched by whichever onActivityResult handles results started on the host
         * activity.
         */
        const val REQUEST_CODE_RESTORE = 14
        const val REQUEST_FILE_PICKER = 80


    }



    private fun mail_report() {
        val mail = findPreference("mailTo")
        mail.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                // The message/rfc822 type steers the chooser toward email apps, and the body is
                // the text from SummaryUtility's mailBody.
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.setType("message/rfc822")
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Loan Calculator")
                emailIntent.putExtra(Intent.EXTRA_TEXT, SummaryUtility(activity).mailBody)
                // Wrapping the intent in a chooser shows the app picker on every tap instead of
                // reusing a default app.
                startActivity(Intent.createChooser(emailIntent, "Select email application."))
                true
            }
    }



}
