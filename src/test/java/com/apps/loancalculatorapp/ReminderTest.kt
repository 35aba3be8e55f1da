/*
 * Sets a loan payment reminder through ReminderActivity's date and time pickers. It then checks
 * the alarm time, that firing the alarm posts a notification and schedules the same time a month
 * later, and that cancelling removes the alarm.
 */
package com.apps.loancalculatorapp

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.apps.loancalculatorapp.ReminderAndNotification.ReminderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun reminderIsSetFiresEveryMonthAndIsCancelled() {
        val activity = Robolectric.buildActivity(ReminderActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.set_reminder).performClick()
        // The click is expected to open a DatePickerDialog; the cast fails otherwise.
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(2030, Calendar.JANUARY, 15)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the date callback run and open the time picker that is read next.
        shadowOf(Looper.getMainLooper()).idle()
        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        timePicker.updateTime(9, 30)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val moment = Calendar.getInstance()
        moment.set(2030, Calendar.JANUARY, 15, 9, 30, 0)
        // Calendar.getInstance keeps the current milliseconds and set leaves them alone, so they
        // are cleared to match an alarm at 09:30:00.000 in the default time zone.
        moment[Calendar.MILLISECOND] = 0
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(moment.timeInMillis, alarm.triggerAtTime)

        // Sends the alarm's PendingIntent as the alarm manager would; idling then delivers it.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("Your loan payment is due", shadowOf(notifications.allNotifications.single()).contentText)
        // The next alarm must fall on 15 February 2030 at 09:30.
        moment.add(Calendar.MONTH, 1)
        assertEquals(moment.timeInMillis, alarms.nextScheduledAlarm!!.triggerAtTime)

        activity.findViewById<View>(R.id.cancel_reminder).performClick()
        assertNull(alarms.nextScheduledAlarm)
    }
}
