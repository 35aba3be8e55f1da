/*
 * Handles the reminder alarm: when it fires, it posts one notification that opens the main screen,
 * then schedules itself again one payment period later. The companion keeps the single reminder
 * time in its own preference file and arms or cancels the alarm. setReminder and cancelReminder
 * both rebuild the same broadcast PendingIntent, so cancel matches what set armed. The next time
 * is worked out from the stored time, not the clock, so reminders keep their hour even when an
 * alarm is delivered late.
 */
package com.apps.loancalculatorapp.ReminderAndNotification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.apps.loancalculatorapp.Activities.MainActivity
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.Session.SettingsPreference
import java.util.Calendar

/**
 * Posts the payment-due notification and schedules the next reminder a payment period later.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists does not add a second one, so this runs on every alarm.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Payment reminder", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_action_summary)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText("Your loan payment is due")
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Uses the fixed id 1, so a new reminder replaces one still showing instead of stacking.
        manager.notify(1, notification)
        val next = Calendar.getInstance()
        next.timeInMillis = getReminder(context)
        // Calendar.add keeps the hour and clamps the day. For example, a reminder on day 15 at
        // 09:00 moves to day 15 of the next month for "2", or seven days on for anything but "2"
        // and "3". A day-31 monthly reminder becomes day 30 or the month's last day, and later
        // steps start from that shortened day.
        when (SettingsPreference.getInstance().getPAYMENT_FREQUENCY()) {
            "3" -> next.add(Calendar.YEAR, 1)
            "2" -> next.add(Calendar.MONTH, 1)
            else -> next.add(Calendar.WEEK_OF_YEAR, 1)
        }
        // Storing the new time also makes the reminder screen show the next due moment.
        setReminder(context, next.timeInMillis)
    }

    companion object {
        private const val CHANNEL = "payment_reminder"

        /**
         * All reminder state is one long under "time" in this private file, and an absent key
         * means no reminder.
         */
        private fun preferences(context: Context) = context.getSharedPreferences("ReminderPref", Context.MODE_PRIVATE)

        /**
         * Request code 0 and an explicit intent with no extras make every call return a
         * PendingIntent equal to the armed one, which is what lets cancel find it. FLAG_IMMUTABLE
         * is required when targeting API 31 and above.
         */
        private fun alarmIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
            context, 0, Intent(context, ReminderReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        fun getReminder(context: Context): Long = preferences(context).getLong("time", 0)

        fun setReminder(context: Context, time: Long) {
            preferences(context).edit().putLong("time", time).apply()
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From API 19 set is inexact, so delivery may come somewhat after time, and RTC_WAKEUP
            // wakes the device. An equal PendingIntent replaces the earlier alarm, so only one
            // reminder is ever pending.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context))
        }

        fun cancelReminder(context: Context) {
            preferences(context).edit().remove("time").apply()
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(alarmIntent(context))
        }
    }
}
