/*
 * Saves the whole preference store to a file, loads it back, and hands a backup file to a share
 * chooser. Saving writes every entry as one serialized HashMap. Loading reads such a map, clears
 * the store and writes each value back with the setter for its type.
 */
package com.apps.loancalculatorapp.Others

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Backup and restore of the "LoanCalculatorPref" store: its values, each with its own type, as a
 * serialized map.
 */
class ExportImportOperation(private val context: Context) {

    private val sharedPreferences = context.getSharedPreferences("LoanCalculatorPref", Context.MODE_PRIVATE)

    val backupFolder: File
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Loan Calculator")

    /**
     * 0: a new file in the "Loan Calculator" folder; 1: the file for the cloud backup in the cache.
     */
    fun getFilePath(type: Int): String {
        val folder = if (type == 0) backupFolder else context.cacheDir
        // Creates the folder when it is missing, so the new file can be written there.
        folder.mkdirs()
        // The timestamped name makes each local backup a new file whose name sorts by time. The
        // cache name is fixed, so each cloud backup replaces the previous one.
        val name = if (type == 0) "Backup_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".bak" else "LoanCalculator.bak"
        return File(folder, name).absolutePath
    }

    fun saveSharedPreferencesToFile(path: String): Boolean {
        return try {
            // Copying into a HashMap gives writeObject a Serializable object; use closes the
            // stream, and any failure returns false.
            ObjectOutputStream(FileOutputStream(path)).use { it.writeObject(HashMap(sharedPreferences.all)) }
            true
        } catch (e: Exception) {
            false
        }
    }

    fun loadSharedPreferencesFromFile(file: File?, stream: InputStream?): Boolean {
        return try {
            // A given stream is read instead of the file, so only one of the two needs to be set.
            val values = ObjectInputStream(stream ?: FileInputStream(file)).use { it.readObject() as Map<*, *> }
            // Clearing first makes a restore replace the store instead of merging into it. Nothing
            // is written unless commit runs.
            val editor = sharedPreferences.edit().clear()
            for ((key, value) in values) {
                when (value) {
                    is Boolean -> editor.putBoolean(key as String, value)
                    is Float -> editor.putFloat(key as String, value)
                    is Int -> editor.putInt(key as String, value)
                    is Long -> editor.putLong(key as String, value)
                    is String -> editor.putString(key as String, value)
                }
            }
            editor.commit()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Hands the backup file to another app to save.
     */
    fun exportOperationCloud(path: String) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("application/x-sqlite3")
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // The grant lets the receiving app read the file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "Backup"))
    }
}
