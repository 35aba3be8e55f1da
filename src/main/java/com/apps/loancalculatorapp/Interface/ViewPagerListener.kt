/*
 * A callback that a host activity implements so fragments can ask it to refresh the pager.
 */
package com.apps.loancalculatorapp.Interface

interface ViewPagerListener {
    // type 0: the input was stored, every page shows the new figures.
    fun updateViewPager(type: Int)
}
