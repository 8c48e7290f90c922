package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.AttributeType

class ActivityExampleRepository {
    
    /**
     * 根据属性类型获取分类列表
     */
    fun getCategoriesByAttribute(attributeType: AttributeType): List<String> {
        return getCategorizedExamplesByAttribute(attributeType).keys.toList()
    }
    
    /**
     * 根据属性类型获取分类化的示例
     */
    fun getCategorizedExamplesByAttribute(attributeType: AttributeType): Map<String, Map<String, List<String>>> {
        return when (attributeType) {
            AttributeType.INTELLIGENCE -> getIntelligenceExamples()
            AttributeType.PHYSIQUE -> getPhysiqueExamples()
            AttributeType.AGILITY -> getAgilityExamples()
            AttributeType.CHARISMA -> getCharismaExamples()
            AttributeType.MENTALITY -> getMentalityExamples()
        }
    }
    
    /**
     * 根据分类和子分类获取示例活动列表
     */
    fun getExamplesBySubcategory(
        attributeType: AttributeType,
        category: String,
        subcategory: String
    ): List<String> {
        val categorizedExamples = getCategorizedExamplesByAttribute(attributeType)
        // An unknown category or subcategory gives an empty list, never null.
        return categorizedExamples[category]?.get(subcategory) ?: emptyList()
    }
    
    /**
     * 根据属性类型和分类获取子分类列表
     */
    fun getSubcategoriesByCategory(
        attributeType: AttributeType,
        category: String
    ): List<String> {
        val categorizedExamples = getCategorizedExamplesByAttribute(attributeType)
        return categorizedExamples[category]?.keys?.toList() ?: emptyList()
    }
    
    /**
     * 根据关键词搜索活动示例
     */
    fun searchExamples(attributeType: AttributeType, query: String): Map<String, List<String>> {
        val categorizedExamples = getCategorizedExamplesByAttribute(attributeType)
        val result = mutableMapOf<String, List<String>>()
        
        // Each entry maps a category to the names of matching subcategories, not to the
        // activities. An empty query matches every subcategory, because contains("") is always
        // true.
        categorizedExamples.forEach { (category, subcategories) ->
            val matchedSubcategories = mutableListOf<String>()
            
            subcategories.forEach { (subcategory, activities) ->
                if (subcategory.contains(query, ignoreCase = true) || 
                    activities.any { it.contains(query, ignoreCase = true) }) {
                    matchedSubcategories.add(subcategory)
                }
            }
            
            // Categories with no match are left out, so the result never holds an empty list.
            if (matchedSubcategories.isNotEmpty()) {
                result[category] = matchedSubcategories
            }
        }
        
        return result
    }
    
}
