/*
 * Flattens the repository's category, subcategory and example map into allExamples while recording
 * two indexes, pairPositions for each pair's start row and examplesByPair for its list. These
 * indexes link the two lists in both directions. A scroll looks up the pair that covers the first
 * visible row, and picking a pair looks up its start row. All adapter and scroll work goes through
 * posted ReferencePageRunnable tasks, which run after onViewCreated returns, when the lateinit
 * fields are already set. A non-empty query switches scrollToPair to positions in the adapter's
 * visible list.
 */
package com.obvetro.grownup.ui.reference

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityExampleRepository
import com.obvetro.grownup.ui.record.SimpleExampleAdapter

/**
 * 参考页：一个维度的分类与活动
 * Left, the categories and sub-categories of one attribute (CategoryAdapter); right, all of its
 * examples in one list, pair after pair. Picking a sub-category scrolls the list to it; scrolling
 * the list moves the selection; the last clicked example is kept per attribute and restored.
 */
class ReferencePageFragment : Fragment() {

    companion object {
        /**
         * One prefs file holds the last click of every attribute; the keys carry
         * attributeType.name.
         */
        private const val PREFS_NAME = "reference_prefs"
    }

    /**
     * Set in onViewCreated; ReferencePageRunnable reads them, so they must be set before any
     * posted task runs.
     */
    lateinit var attributeType: AttributeType
    lateinit var examplesRecyclerView: RecyclerView
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var simpleExampleAdapter: SimpleExampleAdapter

    /**
     * Each category's subcategory names, in the repository map's order; this is what
     * CategoryAdapter is built from.
     */
    var subcategoriesByCategory: Map<String, List<String>> = emptyMap()
    /**
     * LinkedHashMap keeps insertion order, which is the same order the lists are appended to
     * allExamples.
     */
    val examplesByPair = LinkedHashMap<Pair<String, String>, List<String>>()
    /** Position of each pair's first example in allExamples. */
    val pairPositions = HashMap<Pair<String, String>, Int>()
    var allExamples: List<String> = emptyList()
    /**
     * Set once onViewCreated has built the lists and attached the adapters.
     */
    var loaded = false
    /**
     * Pair the category list should show; it is set by the default below, by a restored click and
     * by user scrolling.
     */
    var selectedCategory = ""
    var selectedSubcategory = ""
    /**
     * While non-empty, scrolling does not move the selection and scrollToPair searches the visible
     * list.
     */
    private var currentQuery = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reference_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing or wrong-typed argument makes this cast throw.
        attributeType = requireArguments().getSerializable("attribute_type") as AttributeType

        val categorized = ActivityExampleRepository().getCategorizedExamplesByAttribute(attributeType)
        subcategoriesByCategory = categorized.mapValues { it.value.keys.toList() }
        val examples = mutableListOf<String>()
        categorized.forEach { (category, subcategories) ->
            subcategories.forEach { (subcategory, list) ->
                pairPositions[Pair(category, subcategory)] = examples.size
                examplesByPair[Pair(category, subcategory)] = list
                examples.addAll(list)
            }
        }
        allExamples = examples

        val categoryRecyclerView = view.findViewById<RecyclerView>(R.id.category_recycler_view)
        categoryAdapter = CategoryAdapter(requireContext(), subcategoriesByCategory, ReferenceCategorySelectedHandler(this))
        categoryRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        categoryRecyclerView.adapter = categoryAdapter

        examplesRecyclerView = view.findViewById(R.id.examples_recycler_view)
        simpleExampleAdapter = SimpleExampleAdapter(
            requireContext(),
            attributeType,
            allExamples,
            onItemClick = ExampleClickHandler(this, 0),
            onItemLongClick = ExampleClickHandler(this, 1),
            onBookIconClick = ExampleClickHandler(this, 0)
        )
        examplesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        examplesRecyclerView.adapter = simpleExampleAdapter
        examplesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only the user's scrolling moves the selection (a jump reports dy 0); while a
                // search filters the list, positions no longer match pairPositions.
                if (dy == 0 || currentQuery.isNotEmpty()) return
                // Returns -1 when no row is visible; no start is at or below -1, so the next line
                // returns.
                val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // Picks the pair with the largest start not past the first visible row: with
                // starts 0 and 3, row 4 maps to the second pair and row 2 to the first.
                val pair = pairPositions.entries.filter { it.value <= first }.maxByOrNull { it.value }?.key ?: return
                // The selection fields change before posting, so later frames in the same pair
                // compare equal and post nothing.
                if (pair.first != selectedCategory || pair.second != selectedSubcategory) {
                    selectedCategory = pair.first
                    selectedSubcategory = pair.second
                    // Posting moves the category adapter refresh out of the scroll callback.
                    recyclerView.post(ReferencePageRunnable(this@ReferencePageFragment, first, pair.first, pair.second, 0))
                }
            }
        })

        // Defaults to the first category and its first subcategory, or to "" when that category
        // has none; with no categories, both stay "".
        subcategoriesByCategory.entries.firstOrNull()?.let { (category, subcategories) ->
            selectedCategory = category
            selectedSubcategory = subcategories.firstOrNull() ?: ""
        }
        loaded = true

        // 恢复上次点击
        val prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val lastExample = prefs.getString("last_clicked_example_${attributeType.name}", null)
        val lastCategory = prefs.getString("last_clicked_category_${attributeType.name}", null)
        val lastSubcategory = prefs.getString("last_clicked_subcategory_${attributeType.name}", null)
        // The saved pair must still exist in the current data; otherwise the defaults above stay.
        if (lastExample != null && lastCategory != null && lastSubcategory != null &&
            examplesByPair.containsKey(Pair(lastCategory, lastSubcategory))
        ) {
            selectedCategory = lastCategory
            selectedSubcategory = lastSubcategory
            // Posted, so it runs after both RecyclerViews have their adapters; kind 2 falls into
            // the runnable's restore branch.
            examplesRecyclerView.post(ReferencePageRunnable(this, lastExample, lastCategory, lastSubcategory, 2))
        }
    }

    /**
     * Only stores the query; no list is changed here.
     */
    fun setSearchQuery(query: String) {
        currentQuery = query
    }

    /** Scrolls the examples to the first one of the pair and marks the pair in the category list. */
    fun scrollToPair(category: String, subcategory: String) {
        val examples = examplesByPair[Pair(category, subcategory)] ?: return
        // Unfiltered, this is the pair's start in allExamples; filtered, it is the first visible
        // example belonging to the pair. In either case it returns without scrolling if nothing is
        // found.
        val position = if (currentQuery.isEmpty()) {
            pairPositions[Pair(category, subcategory)] ?: return
        } else {
            simpleExampleAdapter.visibleExamples.indexOfFirst { it in examples }.takeIf { it >= 0 } ?: return
        }
        // Posted tasks run in order: the examples list scrolls first, then the category list is
        // updated.
        examplesRecyclerView.post(ReferencePageRunnable(this, position, category, subcategory, 1))
        examplesRecyclerView.post(ReferencePageRunnable(this, position, category, subcategory, 0))
    }

    fun saveLastClicked(example: String, category: String, subcategory: String) {
        // All three keys go in one edit, and apply writes them in the background.
        requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString("last_clicked_example_${attributeType.name}", example)
            .putString("last_clicked_category_${attributeType.name}", category)
            .putString("last_clicked_subcategory_${attributeType.name}", subcategory)
            .apply()
    }
}
