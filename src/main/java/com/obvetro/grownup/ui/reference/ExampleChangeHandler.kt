/*
 * Runs when the detail dialog moves to another example: it marks the example as selected in the
 * adapter and saves it as last clicked, along with the pair that contains it.
 */
package com.obvetro.grownup.ui.reference

/**
 * 参考范例切换处理器
 * 
 * 处理用户切换查看不同范例时的回调
 */
class ExampleChangeHandler(
    private val fragment: ReferencePageFragment,
    private val examples: ArrayList<String>
) : (String) -> Unit {
    override fun invoke(newExample: String) {
        fragment.simpleExampleAdapter.setSelectedExample(newExample)
        val index = examples.indexOf(newExample)
        if (index >= 0) {
            // 从 examplesByPair 中找到该 example 所属的配对
            for ((pair, examplesList) in fragment.examplesByPair) {
                if (examplesList.contains(newExample)) {
                    val (category, subcategory) = pair
                    fragment.saveLastClicked(newExample, category, subcategory)
                    break
                }
            }
        }
    }
}
