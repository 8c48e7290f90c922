/*
 * Supplies one ReferencePageFragment per AttributeType to a ViewPager2, passing the type in its
 * arguments under "attribute_type".
 */
package com.obvetro.grownup.ui.reference

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.obvetro.grownup.data.model.AttributeType

class ReferencePagerAdapter(
    activity: FragmentActivity,
    val attributeTypes: List<AttributeType>
) : FragmentStateAdapter(activity) {

    /**
     * Holds the most recently created fragment for each position; a recreated page replaces the
     * entry, and nothing here removes entries.
     */
    val fragmentsByPosition = mutableMapOf<Int, Fragment>()

    override fun getItemCount(): Int = attributeTypes.size

    override fun createFragment(position: Int): Fragment {
        val fragment = ReferencePageFragment().apply {
            arguments = Bundle().apply {
                putSerializable("attribute_type", attributeTypes[position])
            }
        }
        fragmentsByPosition[position] = fragment
        return fragment
    }
}
