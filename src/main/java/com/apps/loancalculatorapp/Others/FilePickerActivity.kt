/*
 * Lets the user pick one backup file and returns its path to the caller.
 */
package com.apps.loancalculatorapp.Others

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.apps.loancalculatorapp.R

/**
 * Lists the backup files; the chosen one goes back as "file_path".
 */
class FilePickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // listFiles gives null when the folder does not exist, which leaves an empty list.
        // Descending path order puts the newest timestamped backup first.
        val files = ExportImportOperation(this).backupFolder.listFiles { file -> file.name.endsWith(".bak") }
            ?.sortedDescending() ?: emptyList()
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, R.layout.list_item_settings, files.map { it.name })
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("file_path", files[position].absolutePath))
            finish()
        }
        setContentView(listView)
    }
}
