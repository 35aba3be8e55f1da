/*
 * Runs the settings screen and finishes the backup and restore flows that SettingsFragment starts.
 * onCreate shows the toolbar and, unless the stored subscription flag is true, loads an ad banner;
 * a LiveData observer hides the banner later if a subscription becomes active. Permission results
 * either write a backup through ExportImportOperation or open FilePickerActivity. Picker and
 * document results restore the preferences, and each success closes this activity and relaunches
 * it with its own intent. A restore from a document URI is first confirmed in a dialog.
 */
package com.apps.loancalculatorapp.Activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import com.apps.loancalculatorapp.Fragments.SettingsFragment
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.Others.ExportImportOperation
import com.apps.loancalculatorapp.Others.FilePickerActivity
import com.apps.loancalculatorapp.Session.SettingsPreference
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.io.File
import java.io.IOException

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        init()
    }

    private fun init() {
        val settings = SettingsPreference.getInstance()
        // The comparison with true means a null or false subscription flag both add the banner.
        if (settings.subscription != true) {
            addBanner()
        }
        setUpToolBar()

        observeData()
    }

    /**
     * Because the observer is tied to this activity's lifecycle, it only gets updates while the
     * screen is active. A false value leaves the banner as it is and does not bring it back.
     */
    fun observeData() {
        val liveData = MainActivity.isSubscribedLive
        liveData.observe(this) {
            if (it) removeBanner() //hide banner if user is subscribed
        }
    }

    private fun addBanner() {
        val adView: AdView = findViewById(R.id.adView)
        adView.visibility = View.VISIBLE
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun removeBanner() {
        val adView: AdView = findViewById(R.id.adView)
        adView.visibility = View.GONE
    }

    private fun setUpToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)


        toolbar.setTitle(R.string.settings)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar on the line above having set the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_FILE_PICKER is the result of the picker launched in onRequestPermissionsResult;
        // on OK it must carry a "file_path" extra, which is restored from that path.
        if (requestCode == SettingsFragment.REQUEST_FILE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                val file_path = data!!.getStringExtra("file_path")
                val sharedPreferencesHelper = ExportImportOperation(this)
                val file = File(file_path)
                // Here the preferences are read from a File with no stream, while the document
                // branch below passes a stream and no File. A true return means the restore
                // succeeded.
                if (sharedPreferencesHelper.loadSharedPreferencesFromFile(file, null)) {
                    // finish followed by startActivity with the same intent rebuilds this screen
                    // after the restore.
                    finish()
                    startActivity(intent)
                    Toast.makeText(this, "File restored successfully", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == SettingsFragment.REQUEST_CODE_RESTORE) {
            if (resultCode == Activity.RESULT_OK) {
                val selectedFile = data!!.data //The uri with the location of the file
                if (selectedFile != null) {
                    var name: String
                    var ext: String
                    val cursor = contentResolver.query(selectedFile, null, null, null, null)
                    if (cursor == null) {
                        // With no cursor, name and ext are cut from the URI path. For example,
                        // "/x/backup.bak" gives name "backup.bak" and ext "bak", which is the
                        // value the Restore button accepts for this branch.
                        name = selectedFile.path!!.substring(
                            selectedFile.path!!
                                .lastIndexOf("/") + 1
                        )
                        ext = selectedFile.path!!.substring(
                            selectedFile.path!!
                                .lastIndexOf(".") + 1
                        )
                    } else {
                        // The name is read by position from the first row, in a document's usual
                        // column order; ext is the document's MIME type.
                        cursor.moveToFirst()
                        name = cursor.getString(2)
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider
                        // has no MIME type column.
                        ext = cursor.getString(cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_MIME_TYPE))
                        cursor.close()
                    }
                    val alert = AlertDialog.Builder(
                        ContextThemeWrapper(
                            this,
                            R.style.AlertDialogCustom
                        )
                    )
                    alert.setTitle("Restore")
                    alert.setMessage("Do you want to restore from file : $name")
                    // The accepted values match the two ways ext is set: a MIME type when a cursor
                    // was found, or a path extension when there was none.
                    alert.setPositiveButton("Restore") { dialog, which ->
                        if (ext == "application/x-sqlite3" || ext == "bak") {
                            // The file is read off the main thread; the activity is relaunched
                            // and success is told only once the values are restored.
                            val thread = Thread(Runnable {
                                try {
                                    val sharedPreferencesHelper = ExportImportOperation(
                                        applicationContext
                                    )
                                    if (sharedPreferencesHelper.loadSharedPreferencesFromFile(
                                        null,
                                        contentResolver.openInputStream(data.data!!)
                                    )) {
                                        finish()
                                        startActivity(intent)
                                        runOnUiThread {
                                            Toast.makeText(
                                                this,
                                                "File restored successfully",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        // Returning here skips the failure toast. A false result
                                        // or a caught IOException both fall through to it.
                                        return@Runnable
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                                runOnUiThread {
                                    Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show()
                                }
                            })
                            thread.start()
                        } else {
                            Toast.makeText(
                                this,
                                "Something went wrong!!!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    // The empty handler leaves only the dialog's default dismissal.
                    alert.setNegativeButton("Cancel") { dialog, which -> }

                    //creating alert dialog
                    alert.create()
                    //displaying alert dialog
                    alert.show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Once write permission is granted, the backup is written at once, with no further
            // prompt.
            SettingsFragment.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val sharedPreferencesHelper = ExportImportOperation(this)
                    // The success toast appears only when saving returns true; a false result
                    // shows nothing.
                    if (sharedPreferencesHelper.saveSharedPreferencesToFile(
                            sharedPreferencesHelper.getFilePath(
                                0
                            )
                        )
                    ) Toast.makeText(
                        this,
                        "Backup is created to Loan Calculator Folder",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            SettingsFragment.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                // A denied or cancelled read request does nothing, so no picker opens.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val filePickerIntent =
                        Intent(this@SettingsActivity, FilePickerActivity::class.java)
                    // The picked path comes back to onActivityResult under REQUEST_FILE_PICKER in
                    // its "file_path" extra.
                    startActivityForResult(filePickerIntent, SettingsFragment.REQUEST_FILE_PICKER)
                }
            }
        }
    }
}
