/*
 * Supplies the four pages of the main screen's pager. It also forces every page to be rebuilt
 * whenever the adapter is told that the data changed.
 */
package com.apps.loancalculatorapp.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.apps.loancalculatorapp.Fragments.ChartFragment
import com.apps.loancalculatorapp.Fragments.InputFragment
import com.apps.loancalculatorapp.Fragments.TableFragment

/**
 * The pages of the main screen, in the order of its tab icons: input, table, graph, chart.
 */
class DetailsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * The length of this array sets the page count, so a new page needs a title here and a case in
     * getItem.
     */
    private val titles = arrayOf("Input", "Table", "Graph", "Chart")

    /**
     * Positions 2 and 3 pass their position on as the chart type: 2 draws the balance line and 3
     * draws the pie.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> InputFragment()
        1 -> TableFragment()
        else -> ChartFragment.newInstance(position)
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    // Every page is rebuilt on notifyDataSetChanged, so it shows the new figures.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
