/*
 * Draws the loan either as a falling balance line or as a principal-versus-interest pie on a
 * custom view. ChartFragment only hands its type argument to a LoanChartView. The view runs the
 * amortization once when it is built, then draws every frame from those rows and the stored
 * totals.
 */
package com.apps.loancalculatorapp.Fragments

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.apps.loancalculatorapp.Others.LoanCalculation
import com.apps.loancalculatorapp.Others.SummaryUtility
import com.apps.loancalculatorapp.Session.AppPreference

/**
 * The graph page (type 2) and the chart page (type 3), drawn from the amortization schedule.
 */
class ChartFragment : Fragment() {

    /**
     * requireArguments throws when the fragment was not built through newInstance, because "type"
     * then has no bundle.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LoanChartView(requireContext(), requireArguments().getInt("type"))

    companion object {
        fun newInstance(type: Int): ChartFragment {
            val fragment = ChartFragment()
            fragment.arguments = Bundle().apply { putInt("type", type) }
            return fragment
        }
    }
}

class LoanChartView(context: Context, private val type: Int) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val loanCalculation = LoanCalculation()
    /**
     * The principal is read once, when the view is built, so later changes show only after the
     * page is rebuilt.
     */
    private val principal = AppPreference.getInstance().PRINCIPAL
    private val interest: Double
    private val summaryUtility = SummaryUtility(context)

    init {
        setBackgroundColor(Color.WHITE)
        // setAmortizationData stores totalInterest as a side effect, so it must run before the
        // next line reads it.
        loanCalculation.setAmortizationData()
        interest = AppPreference.getInstance().totalInterest
        paint.textSize = 14 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        val rows = loanCalculation.amortData
        // The margin is two text heights; the graph keeps a third one below its axis for the
        // label.
        val pad = 2 * paint.textSize
        val w = width - 2 * pad
        val h = height - 3 * pad
        if (type == 2) {
            // The balance falling over the payments.
            paint.color = Color.DKGRAY
            paint.strokeWidth = 2f
            canvas.drawLine(pad, pad, pad, pad + h, paint)
            canvas.drawLine(pad, pad + h, pad + w, pad + h, paint)
            canvas.drawText("Balance over " + rows.size + " payments", pad, pad + h + pad, paint)
            paint.color = Color.rgb(26, 35, 126)
            paint.strokeWidth = 4f
            var x0 = pad
            var y0 = pad
            for (i in rows.indices) {
                // Points are spread evenly so that the last row lands on the right edge; with 360
                // rows, row 0 sits at w/360.
                val x = pad + w * (i + 1) / rows.size
                // The balance is scaled against the principal, so a balance of half the principal
                // plots halfway up the axis.
                val y = (pad + h - h * rows[i]!!.balance / principal).toFloat()
                canvas.drawLine(x0, y0, x, y, paint)
                x0 = x
                y0 = y
            }
        } else {
            // Principal against total interest.
            val size = Math.min(w, h - 2 * pad)
            val oval = RectF(pad, pad, pad + size, pad + size)
            // A principal of 200000 and interest of 100000 give 360 * 2/3 = 240 degrees. A zero
            // total draws the principal as a full circle.
            val principalSweep = if (principal + interest > 0) (360 * principal / (principal + interest)).toFloat() else 360f
            paint.color = Color.rgb(26, 35, 126)
            // Arcs start at -90, the top, and sweep clockwise, so the interest arc begins where
            // the principal arc ends.
            canvas.drawArc(oval, -90f, principalSweep, true, paint)
            canvas.drawText("Principal: " + summaryUtility.formatValue(principal), pad, pad + size + pad, paint)
            paint.color = Color.rgb(255, 112, 67)
            canvas.drawArc(oval, -90f + principalSweep, 360f - principalSweep, true, paint)
            canvas.drawText("Total interest: " + summaryUtility.formatValue(interest), pad, pad + size + 2 * pad, paint)
        }
    }
}
