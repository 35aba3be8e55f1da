/*
 * Lists the amortization schedule as fixed-width text rows under a header line, rebuilt each time
 * the page's view is created.
 */
package com.apps.loancalculatorapp.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.apps.loancalculatorapp.Others.LoanCalculation
import com.apps.loancalculatorapp.R
import java.text.SimpleDateFormat

/**
 * The amortization schedule, one row per payment.
 */
class TableFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val loanCalculation = LoanCalculation()
        loanCalculation.setAmortizationData()
        val sdf = SimpleDateFormat("MMM dd,yyyy")
        val rows = ArrayList<String>()
        // The header's column widths match the row format below, so the figures line up.
        rows.add(String.format("%-12s %10s %10s %9s %11s", "Date", "Payment", "Principal", "Interest", "Balance"))
        for (row in loanCalculation.amortData) {
            // The extra is added to both payment and principal, so each row shows what was paid in
            // total that period.
            rows.add(String.format("%-12s %10.2f %10.2f %9.2f %11.2f",
                sdf.format(row!!.timestamp), row.payment + row.extra, row.principal + row.extra, row.interest, row.balance))
        }
        val listView = ListView(context)
        listView.adapter = ArrayAdapter(requireContext(), R.layout.row_amortization, rows)
        return listView
    }
}
