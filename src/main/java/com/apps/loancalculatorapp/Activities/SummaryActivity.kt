/*
 * Shows the loan summary as a plain list under a toolbar that has an up arrow. Each row is one
 * "key : value" pair from SummaryUtility.summaryData, kept in its order.
 */
package com.apps.loancalculatorapp.Activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.apps.loancalculatorapp.Others.SummaryUtility
import com.apps.loancalculatorapp.R

/**
 * The summary rows, the same that the mail report sends.
 */
class SummaryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.summary)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The shared list layout has a status view, which this screen hides.
        findViewById<View>(R.id.status).visibility = View.GONE
        // Rows whose value stays null never enter summaryData, so they are absent from this list
        // too.
        val rows = SummaryUtility(this).summaryData.map { it.key + " : " + it.value }
        findViewById<ListView>(R.id.list).adapter = ArrayAdapter(this, R.layout.list_item_settings, rows)
    }
}
