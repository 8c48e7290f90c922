/*
 * Drives the reference tab of a Robolectric-built MainActivity through its header, pager, title
 * dropdown, search, example list and first-visit dialog. It checks each against the order
 * AttributeOrderManager loads and the examples ActivityExampleRepository returns. Every test
 * starts at reference(), and most reach the shown page through page(), which looks it up in the
 * pager adapter by the pager's current item. Tests that call reference() twice rely on the last
 * dimension and the dismissed motivation dialog lasting into the second activity.
 */
package com.obvetro.grownup.ui.reference

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityExampleRepository
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.ServerStandInJobs
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.tapAtCentre
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.record.DetailExplanationDialogFragment
import com.obvetro.grownup.ui.record.FavoritesDialogFragment
import com.obvetro.grownup.utils.AttributeOrderManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs 35-39: the reference tab, opened from the bottom navigation as a user taps it. */
@RunWith(RobolectricTestRunner::class)
class ReferenceJobsTest : ServerStandInJobs() {


    /**
     * Each call builds a fresh activity, so a second call in one test sees only what the first
     * left in stored state; the cast fails if the tab does not land on ReferenceFragment.
     */
    private fun reference(): Pair<MainActivity, ReferenceFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        touch(main.findViewById(R.id.nav_reference))
        idle(1000)
        return main to main.currentFragment as ReferenceFragment
    }

    private fun page(ref: ReferenceFragment) =
        ref.pagerAdapter.fragmentsByPosition[ref.viewPager.currentItem] as ReferencePageFragment

    /**
     * A RecyclerView has child rows only after measure and layout, so this forces an exact 1080 by
     * 1920 pass; without it, getChildAt would return null in tests that draw no window.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theReferenceTabsHeaderIconsReadOnIt() {
        // The title and the four icon buttons are each checked against what lies behind them, on
        // the native-graphics 411dp-wide screen the annotations set.
        val v = reference().second.requireView()
        listOf(R.id.title_container, R.id.btn_previous_dimension, R.id.btn_next_dimension, R.id.btn_search, R.id.btn_filter_favorite)
            .forEach { assertStandsOut(v.findViewById(it)) }
    }

    @Test
    fun job35PagesFollowTheAttributeOrderShowEachDimensionsExamplesAndKeepTheLastDimension() {
        val (_, ref) = reference()
        // The pager must list dimensions in exactly the loaded order, so any change to the stored
        // order shows here.
        val order = AttributeOrderManager(app).loadOrder()
        assertEquals(order, ref.pagerAdapter.attributeTypes)

        val page = page(ref)
        val examples = ActivityExampleRepository().getCategorizedExamplesByAttribute(page.attributeType)
        // The visible list is the page dimension's examples flattened category by category in map
        // order, and the first category key starts selected.
        assertEquals(examples.values.flatMap { it.values.flatten() }, page.simpleExampleAdapter.visibleExamples)
        assertEquals(examples.keys.first(), page.categoryAdapter.selectedCategory)

        // Wraps from the last page, e.g. with five dimensions and item 4, next is (4 + 1) % 5 = 0.
        val next = (ref.viewPager.currentItem + 1) % order.size
        touch(ref.btnNextDimension)
        assertEquals(next, ref.viewPager.currentItem)
        assertEquals(order[next].displayName, ref.titleContainer.text.toString())

        // A fresh launch opens on the page left selected.
        val (_, again) = reference()
        assertEquals(next, again.viewPager.currentItem)
    }

    @Test
    fun theArrowsWrapAroundAtBothEnds() {
        val (_, ref) = reference()
        // From page 0, previous must jump to the last index and next from there back to 0;
        // setCurrentItem without smooth scrolling moves at once.
        val last = ref.pagerAdapter.itemCount - 1
        ref.viewPager.setCurrentItem(0, false)
        touch(ref.btnPreviousDimension)
        assertEquals(last, ref.viewPager.currentItem)
        touch(ref.btnNextDimension)
        assertEquals(0, ref.viewPager.currentItem)
    }

    @Test
    fun job36TheTitleDropdownSwitchesToThePickedDimension() {
        val (_, ref) = reference()
        touch(ref.titleContainer)
        // The dropdown is a PopupWindow, found through the application shadow rather than the
        // fragment manager; the !! fails if the tap opened none.
        val popup = shadowOf(app).latestPopupWindow!!
        val rv = laidOut(popup.contentView.findViewById(R.id.recycler_dimensions))
        val order = AttributeOrderManager(app).loadOrder()
        // Two steps ahead, wrapping, so the target differs from the current page when there are at
        // least three dimensions; row index equals dimension index, which the name check confirms
        // before tapping.
        val target = (ref.viewPager.currentItem + 2) % order.size
        assertEquals(order[target].displayName, rv.getChildAt(target).findViewById<TextView>(R.id.tv_dimension_name).text.toString())

        touch(rv.getChildAt(target))
        idle(500)
        // Both the pager and selectedAttribute must follow the picked row.
        assertEquals(target, ref.viewPager.currentItem)
        assertEquals(order[target], ref.selectedAttribute)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job36TheTitleDropdownShowsItsDimensionsOnItsPanel() {
        val (main, ref) = reference()
        // The first-visit motivation dialog may cover the tab, so it is dismissed if present
        // before the centre tap and the pixel checks.
        main.supportFragmentManager.findFragmentByTag("ReferenceMotivation")?.let { (it as ReferenceMotivationDialogFragment).dismiss() }
        idle(500)
        tapAtCentre(ref.titleContainer)
        idle(500)
        // The card's own 1dp ring of 10% theme colour and its corners are 2.2% of this small popup,
        // so its rows, where every control lies, are what is checked for a solid panel
        val rows = shadowOf(app).latestPopupWindow!!.contentView.findViewById<RecyclerView>(R.id.recycler_dimensions)
        assertSolidPanel(rows)
        assertStandsOut(rows.getChildAt(0).findViewById(R.id.tv_dimension_name))
    }

    @Test
    fun job37SearchKeepsOnlyMatchingExamplesAndFindsNothingForAWordNoExampleHolds() {
        val (_, ref) = reference()
        val page = page(ref)
        // The first two characters of the first example guarantee at least one match; the list
        // must hold exactly the examples containing the word.
        val word = page.allExamples.first().take(2)
        touch(ref.btnSearch)
        ref.editSearch.setText(word)
        val found = page.simpleExampleAdapter.visibleExamples
        assertTrue(found.isNotEmpty() && found.all { it.contains(word) })
        assertEquals(page.allExamples.count { it.contains(word) }, found.size)

        // A word held by no example empties both the examples and the category strip.
        ref.editSearch.setText("不存在的活动词")
        assertTrue(page.simpleExampleAdapter.visibleExamples.isEmpty())
        assertEquals(0, page.categoryAdapter.itemCount)

        // Closing search restores the full list in its original order.
        ref.btnCloseSearch.performClick()
        assertEquals(page.allExamples, page.simpleExampleAdapter.visibleExamples)
    }

    @Test
    fun job38AnItemOpensItsExplanationAndTheToolbarOpensFavourites() {
        val (main, ref) = reference()
        // An account is stored before the row is tapped, so the tap runs with a logged-in user.
        runBlocking { UserPreferences(app).saveUserAccountInfo(UserAccountInfo(userId = 1, phoneNumber = "13800000000")) }
        val page = page(ref)
        val rv = laidOut(page.examplesRecyclerView)
        touch(rv.getChildAt(0))
        idle(1500)
        // The dialog under ExampleDetail must carry the tapped text, and the click also stores it
        // in reference_prefs under a key ending in the page's attribute name.
        val detail = main.supportFragmentManager.findFragmentByTag("ExampleDetail") as DetailExplanationDialogFragment
        assertEquals(page.allExamples[0], detail.exampleText)
        val prefs = app.getSharedPreferences("reference_prefs", Context.MODE_PRIVATE)
        assertEquals(page.allExamples[0], prefs.getString("last_clicked_example_${page.attributeType.name}", null))

        ref.btnFilterFavorite.performClick()
        idle(500)
        assertTrue(main.supportFragmentManager.findFragmentByTag("FavoritesDialog") is FavoritesDialogFragment)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job38AnExamplesBookIconOpensItsExplanation() {
        val (main, ref) = reference()
        main.supportFragmentManager.findFragmentByTag("ReferenceMotivation")?.let { (it as ReferenceMotivationDialogFragment).dismiss() }
        runBlocking { UserPreferences(app).saveUserAccountInfo(UserAccountInfo(userId = 1, phoneNumber = "13800000000")) }
        idle(500)
        val page = page(ref)
        // Taps the centre of the second row's book icon, so a tap that reaches the row but misses
        // the icon fails; the !! needs position 1 bound.
        tapAtCentre(page.examplesRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.iv_book_icon_container))
        idle(1500)
        val detail = main.supportFragmentManager.findFragmentByTag("ExampleDetail") as DetailExplanationDialogFragment
        // Compared with visibleExamples, since that is what position 1 shows.
        assertEquals(page.simpleExampleAdapter.visibleExamples[1], detail.exampleText)
    }

    @Test
    fun job39TheMotivationShowsOnTheFirstVisitUntilItsButtonIsTapped() {
        val (main, _) = reference()
        // On the first visit the dialog is already present under its tag; the cast fails if it is
        // missing.
        val dialog = main.supportFragmentManager.findFragmentByTag("ReferenceMotivation") as ReferenceMotivationDialogFragment
        idle(1000)
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.tv_motivation_content).text.isNotEmpty())
        // The start button removes it at once, and the fresh launch below finds none, so the shown
        // state outlives the activity.
        touch(dialog.requireView().findViewById(R.id.btn_start_learning))
        assertNull(main.supportFragmentManager.findFragmentByTag("ReferenceMotivation"))

        val (again, _) = reference()
        assertNull(again.supportFragmentManager.findFragmentByTag("ReferenceMotivation"))
    }
}
