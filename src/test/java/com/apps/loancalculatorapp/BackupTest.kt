/*
 * Robolectric tests of the backup, restore and reset entries of the settings screen. Each test
 * calls a preference's click listener directly and then works the dialog that opens. Each test
 * sets an AppPreference value, backs it up or changes it, and checks the value and toast text
 * after restore or reset. Results of started activities are returned by hand with receiveResult.
 * Files from another app come from DocumentsApp, a provider registered in the test that serves a
 * file by its path.
 */
package com.apps.loancalculatorapp

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract.Document
import android.view.ViewGroup
import android.widget.ListView
import com.apps.loancalculatorapp.Activities.SettingsActivity
import com.apps.loancalculatorapp.Fragments.SettingsFragment
import com.apps.loancalculatorapp.Others.ExportImportOperation
import com.apps.loancalculatorapp.Others.FilePickerActivity
import com.apps.loancalculatorapp.Session.AppPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BackupTest {

    /**
     * A fresh SettingsActivity for every test, since JUnit builds a new test instance per method.
     */
    private val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val appPreference = AppPreference.getInstance()

    private fun click(key: String) {
        // Calls the preference's click listener directly instead of clicking its row, so the
        // preference must have a listener set.
        val fragment = settings.fragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        val preference = fragment.findPreference(key)
        preference.onPreferenceClickListener.onPreferenceClick(preference)
    }

    /**
     * Opens the entry's dialog, then clicks the given row of the latest platform alert dialog's
     * list.
     */
    private fun choose(key: String, position: Int) {
        click(key)
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as ListView).performItemClick(null, position, 0)
    }

    /**
     * Takes the first restore option and answers its request with data directly, skipping the
     * picker screen.
     */
    private fun restoreFromPicker(data: Intent) {
        choose("list_restore", 0)
        val request = shadowOf(settings).nextStartedActivityForResult
        // The result must be returned under the same request code, 80, that the request carried.
        assertEquals(80, request.requestCode)
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    @Test
    fun backupToLocalStorageAndRestoreThroughThePicker() {
        // 300000.0 is backed up, then overwritten with 1.0. After the restore it must read exactly
        // 300000.0 with a delta of 0.0, which LoanStore's string storage makes possible.
        appPreference.PROPERTY_VALUE = 300000.0
        choose("list_backup", 0)
        assertEquals("Backup is created to Loan Calculator Folder", ShadowToast.getTextOfLatestToast())
        appPreference.PROPERTY_VALUE = 1.0
        choose("list_restore", 0)
        val request = shadowOf(settings).nextStartedActivityForResult
        // Runs the real picker on the intent the settings screen sent, so its file listing is
        // exercised too. With one backup written, it lists one row.
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(1, list.adapter.count)
        list.performItemClick(null, 0, 0)
        // Hands the picker's own result code and intent back, as the system would when it
        // finishes.
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(300000.0, appPreference.PROPERTY_VALUE, 0.0)
        // A successful restore also finishes the settings screen.
        assertTrue(settings.isFinishing)
    }

    /** Picks the file in another app, confirms, and gives the message shown once the restore ends. */
    private fun restoreFromAnotherApp(uri: Uri): String? {
        // The second restore option goes to another app, under request code 14.
        choose("list_restore", 1)
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(14, request.requestCode)
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // This confirm dialog is the androidx AlertDialog, unlike the platform one choose uses, so
        // it is found through ShadowDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper and sleeps until a toast appears, for at most 50 rounds of 100 ms,
        // about five seconds. The sleeps give work outside the main looper time to post its
        // result. If no toast appears, the result is null.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(100)
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun restoreFromADocumentsAppAsksThenRestoresFromTheStream() {
        appPreference.LOAN_TERM = 240
        // Writes the backup to the first option's path, then changes the term, so only a restore
        // can bring 240 back.
        val path = ExportImportOperation(settings).getFilePath(0)
        ExportImportOperation(settings).saveSharedPreferencesToFile(path)
        appPreference.LOAN_TERM = 12
        Robolectric.setupContentProvider(DocumentsApp::class.java, "documents")
        assertEquals("File restored successfully", restoreFromAnotherApp(Uri.parse("content://documents$path")))
        assertEquals(240, appPreference.LOAN_TERM)
    }

    @Test
    fun aFailedRestoreFromAnotherAppSaysSo() {
        val file = File(settings.cacheDir, "notes.bak")
        file.writeText("not a backup")
        // Restoring a plain-text file through the other-app route must give the generic failure
        // message.
        assertEquals("Something went wrong!!!", restoreFromAnotherApp(Uri.fromFile(file)))
    }

    @Test
    fun aFileThatIsNotABackupIsRefused() {
        val file = File(settings.cacheDir, "notes.bak")
        file.writeText("not a backup")
        // The same text through the picker route is refused, and the stored term keeps 12.
        appPreference.LOAN_TERM = 12
        restoreFromPicker(Intent().putExtra("file_path", file.absolutePath))
        assertEquals("Something went wrong!!!", ShadowToast.getTextOfLatestToast())
        assertEquals(12, appPreference.LOAN_TERM)
    }

    @Test
    fun backupToCloudSharesTheBackupFile() {
        appPreference.INTEREST = 4.5
        choose("list_backup", 1)
        // The second backup option starts a chooser, which carries the sharing intent in
        // EXTRA_INTENT.
        val send = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/x-sqlite3", send.type)
        appPreference.INTEREST = 1.0
        // Reads the shared file back through the content resolver, the way a receiving app would,
        // and restores from that stream. A true result plus the 4.5 check show the round trip.
        val stream = settings.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)
        assertTrue(ExportImportOperation(settings).loadSharedPreferencesFromFile(null, stream))
        assertEquals(4.5, appPreference.INTEREST, 0.0)
    }

    @Test
    fun resetClearsTheValuesAndStartsOnTheFirstOfThisMonth() {
        appPreference.PRINCIPAL = 5000.0
        click("reset")
        // Confirms reset with the platform dialog's positive button. The looper run lets posted
        // work finish before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.0, appPreference.PRINCIPAL, 0.0)
        // Only the day and month of the new start are compared, not the year or the time of day.
        val start = Calendar.getInstance()
        start.timeInMillis = appPreference.timestamp
        assertEquals(1, start[Calendar.DATE])
        assertEquals(Calendar.getInstance()[Calendar.MONTH], start[Calendar.MONTH])
        assertTrue(settings.isFinishing)
    }
}

/** Another app's documents: a document's columns in their usual order, and its file. */
class DocumentsApp : ContentProvider() {
    /**
     * Returning true reports that the provider loaded.
     */
    override fun onCreate() = true

    /**
     * Returns one row describing the file at the URI's path, whatever projection, selection or
     * sort is asked for. The document id is the path, and flags 0 declare no supported operations.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val file = File(uri.path!!)
        val cursor = MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE))
        cursor.addRow(arrayOf(file.path, "application/x-sqlite3", file.name, file.lastModified(), 0, file.length()))
        return cursor
    }

    /**
     * Always opens read-only, whatever mode is requested.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "application/x-sqlite3"
    /**
     * Writes are not supported: insert gives no URI, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
