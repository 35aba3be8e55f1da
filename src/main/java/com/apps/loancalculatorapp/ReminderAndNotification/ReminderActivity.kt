/*
 * Lets the user pick a date and time for a payment reminder, or cancel the current one, and shows
 * the stored reminder time. Storage and alarm scheduling go through the ReminderReceiver
 * companion. This screen only collects the moment and refreshes its status line after each change.
 * A date dialog opens first, and its callback opens a time dialog whose callback commits the
 * reminder, so nothing is stored until both are confirmed.
 */
package com.apps.loancalculatorapp.ReminderAndNotification

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.apps.loancalculatorapp.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Sets or cancels the payment reminder.
 */
class ReminderActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.reminder)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.set_reminder).setOnClickListener(this)
        findViewById<View>(R.id.cancel_reminder).setOnClickListener(this)
        showStatus()
    }

    /**
     * Reads the stored time back rather than using the value just chosen, so the line shows what
     * ReminderReceiver kept. A time of zero means none is stored, because cancelReminder removes
     * the key and getReminder then returns its default of 0.
     */
    private fun showStatus() {
        val time = ReminderReceiver.getReminder(this)
        findViewById<TextView>(R.id.status).text =
            if (time == 0L) "No reminder set"
            else "Next reminder: " + SimpleDateFormat("MMM dd,yyyy hh:mm a").format(time)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.cancel_reminder) {
            ReminderReceiver.cancelReminder(this)
            showStatus()
            return
        }
        // From API 33 posting notifications needs a runtime grant. The request is only started
        // here, and the pickers below open at once whatever the answer turns out to be.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        // Starts from the current moment, so both dialogs open preset to today's date and the
        // current time.
        val calendar = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            calendar.set(year, month, day)
            // The false argument gives a 12-hour picker with AM/PM, matching the hh:mm a status
            // format.
            TimePickerDialog(this, { _, hour, minute ->
                calendar[Calendar.HOUR_OF_DAY] = hour
                calendar[Calendar.MINUTE] = minute
                // Seconds and milliseconds are cleared so the alarm fires at the start of the
                // chosen minute. For example, picking 14:30 at 10:12:45.300 stores 14:30:00.000,
                // not 14:30:45.300.
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                ReminderReceiver.setReminder(this, calendar.timeInMillis)
                showStatus()
            }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], false).show()
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE]).show()
    }
}
