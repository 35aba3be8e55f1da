/*
 * Edits the stored loan inputs and writes them back to the stores. updateFragment fills the fields
 * from AppPreference, ExtraPreference and PrepayPreference, showing the term in years when the
 * term setting asks for it. The calculate button parses all seven fields and writes them back only
 * if every one is a number. It then asks the host activity, which must implement
 * ViewPagerListener, to refresh the pages.
 */
package com.apps.loancalculatorapp.Fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.apps.loancalculatorapp.Interface.ViewPagerListener
import com.apps.loancalculatorapp.Others.LoanCalculation
import com.apps.loancalculatorapp.Others.SummaryUtility
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.Session.AppPreference
import com.apps.loancalculatorapp.Session.ExtraPreference
import com.apps.loancalculatorapp.Session.PrepayPreference
import com.apps.loancalculatorapp.Session.SettingsPreference
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

class InputFragment : Fragment(), View.OnClickListener {

    private lateinit var rootView: View
    /**
     * Holds the picked start date between the picker and calculate; the date is stored only when
     * calculate succeeds.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_input, container, false)
        rootView.findViewById<View>(R.id.calculate).setOnClickListener(this)
        rootView.findViewById<View>(R.id.start_date).setOnClickListener(this)
        updateFragment()
        return rootView
    }

    private fun field(id: Int): EditText = rootView.findViewById(id)

    /**
     * LOAN_TERM is always stored in months; this flag only picks how the field shows the term and
     * how calculate reads it.
     */
    private val inYears: Boolean
        get() = SettingsPreference.getInstance().getTERM() == "1"

    /**
     * Fills the fields and the payment from the stores.
     */
    fun updateFragment() {
        val appPreference = AppPreference.getInstance()
        val summaryUtility = SummaryUtility(requireContext())
        field(R.id.property_value).setText(summaryUtility.formatValue(appPreference.PROPERTY_VALUE))
        field(R.id.down_payment).setText(summaryUtility.formatValue(appPreference.downPayment))
        field(R.id.interest_rate).setText(summaryUtility.formatValue(appPreference.INTEREST))
        // Integer division shows whole years, so a stored term of 30 months reads 2.
        field(R.id.loan_term).setText((if (inYears) appPreference.LOAN_TERM / 12 else appPreference.LOAN_TERM).toString())
        rootView.findViewById<TextInputLayout>(R.id.loan_term_layout).hint = if (inYears) "Loan term (years)" else "Loan term (months)"
        field(R.id.extra_payment).setText(summaryUtility.formatValue(ExtraPreference.getInstance().extraPayment))
        field(R.id.prepayment).setText(summaryUtility.formatValue(PrepayPreference.getInstance().prepayment))
        field(R.id.prepayment_number).setText(PrepayPreference.getInstance().prepaymentNumber.toString())
        calendar.timeInMillis = appPreference.timestamp
        showStartDate()
        // The currency setting must parse to an index inside R.array.currency_symbols.
        val symbol = resources.getStringArray(R.array.currency_symbols)[SettingsPreference.getInstance().getCURRENCY_FORMAT().toInt()]
        // The payment is worked out from the stored values, not from the fields, so it shows the
        // last calculated loan.
        rootView.findViewById<TextView>(R.id.payment).text =
            "Payment per period: " + symbol + summaryUtility.formatValue(LoanCalculation().payment)
    }

    private fun showStartDate() {
        rootView.findViewById<TextView>(R.id.start_date).text =
            "Start date: " + SimpleDateFormat("MMM dd,yyyy").format(calendar.time)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.start_date) {
            // The picker's month is zero-based like Calendar's, so it is set directly; the time of
            // day stays as it was.
            DatePickerDialog(requireContext(), { _, year, month, day ->
                calendar.set(year, month, day)
                showStartDate()
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE]).show()
        } else {
            calculate()
        }
    }

    private fun calculate() {
        val ids = intArrayOf(
            R.id.property_value, R.id.down_payment, R.id.interest_rate, R.id.loan_term,
            R.id.extra_payment, R.id.prepayment, R.id.prepayment_number
        )
        // Blank text, or text that is not a plain number such as one with grouping separators,
        // parses to null.
        val values = ids.map { field(it).text.toString().trim().toDoubleOrNull() }
        // Returning here, before any store is written, keeps the stores from holding only part of
        // an input.
        if (values.contains(null)) {
            Toast.makeText(activity, "Please enter a number in every field", Toast.LENGTH_SHORT).show()
            return
        }
        val appPreference = AppPreference.getInstance()
        appPreference.PROPERTY_VALUE = values[0]!!
        appPreference.downPayment = values[1]!!
        // The loan amount is derived, never entered: a value of 300000 less a 60000 down payment
        // gives 240000.
        appPreference.PRINCIPAL = values[0]!! - values[1]!!
        appPreference.INTEREST = values[2]!!
        // Years are converted to months and truncated, so 2.5 years stores 30, and 30.7 months
        // also stores 30.
        appPreference.LOAN_TERM = if (inYears) (values[3]!! * 12).toInt() else values[3]!!.toInt()
        appPreference.timestamp = calendar.timeInMillis
        ExtraPreference.getInstance().extraPayment = values[4]!!
        PrepayPreference.getInstance().prepayment = values[5]!!
        // The prepayment number is truncated to a whole period. The schedule counts periods from 1
        // up to the term, so 0 or a number past the last period matches no row and no prepayment
        // is paid.
        PrepayPreference.getInstance().prepaymentNumber = values[6]!!.toInt()
        (activity as ViewPagerListener).updateViewPager(0)
    }
}
