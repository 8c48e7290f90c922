package com.obvetro.grownup.utils

import android.content.Context
import android.content.SharedPreferences
import com.obvetro.grownup.data.model.AttributeType

/**
 * 维度排序管理器
 * The dashboard saves the dragged order under "attribute_order" (enum names joined by commas,
 * see AttributesTabCallback kind 3); Dashboard, Reference and Examples read it back with loadOrder.
 */
class AttributeOrderManager(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("attribute_order_prefs", Context.MODE_PRIVATE)

    /** The saved order; types it doesn't name follow in their enum order. */
    fun loadOrder(): List<AttributeType> {
        val saved = prefs.getString("attribute_order", null)?.split(",").orEmpty()
            .mapNotNull { name -> AttributeType.values().find { it.name == name } }
            .distinct()
        return saved + AttributeType.values().filter { it !in saved }
    }

    companion object {
        fun getInstance(context: Context): AttributeOrderManager = AttributeOrderManager(context.applicationContext)
    }
}
