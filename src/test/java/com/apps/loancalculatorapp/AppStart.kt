/*
 * Starts MainActivity under Robolectric with native graphics on a fixed 400 by 720 dp screen, then
 * records what it shows. It prints the toolbar title, each tab and whether it has an icon, and
 * every visible text, field hint and content description, walking the view tree. It also saves the
 * drawn window as a PNG. There are no asserts, so it fails only if something throws.
 */
package com.apps.loancalculatorapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.apps.loancalculatorapp.Activities.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of a start: Robolectric creates AppCore, then MainActivity runs through its
 * lifecycle. Prints what the main screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
class AppStart {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        val tabs = activity.findViewById<TabLayout>(R.id.details_tabs)
        // The !! is sound because every index stays below tabCount.
        for (i in 0 until tabs.tabCount) println("Tab: " + tabs.getTabAt(i)!!.text + (if (tabs.getTabAt(i)!!.icon != null) " (icon)" else ""))
        printTexts(activity.window.decorView)
        val view = activity.window.decorView
        // setup() has already measured and laid out the decor view, so its width and height are
        // nonzero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test run's working directory. The target
        // directory must already exist, or opening the stream throws.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/main-screen.png")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown) return
        if (view is TextInputLayout) println("Field: " + view.hint)
        // An empty TextView, or any other view with a content description, falls through to the
        // Button line. Note that a TextInputLayout's inner field prints again here when it holds
        // text.
        if (view is TextView && view.text.isNotEmpty()) println("Text: " + view.text)
        else if (view.contentDescription != null) println("Button: " + view.contentDescription)
        // Depth-first in child order, so the output follows the view tree in layout order.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
