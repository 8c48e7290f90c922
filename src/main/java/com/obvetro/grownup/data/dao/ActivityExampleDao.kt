/*
 * Reads and writes reference examples in activity_examples, keyed by attribute type and grouped
 * into a category and an optional subcategory. Categories whose name starts with '默认' form the
 * default set: they can be counted and removed together per attribute, while
 * getCustomExamplesByAttribute returns every other category.
 */
package com.obvetro.grownup.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.obvetro.grownup.data.model.ActivityExample
import com.obvetro.grownup.data.model.AttributeType

/**
 * 活动参考案例数据访问对象
 */
@Dao
interface ActivityExampleDao {
    
    /**
     * Returns the row id Room assigns to the new example; update and delete find the row by
     * primary key and change nothing when it is absent.
     */
    @Insert
    suspend fun insert(example: ActivityExample): Long
    
    @Update
    suspend fun update(example: ActivityExample)

    @Delete
    suspend fun delete(example: ActivityExample)

    @Query("DELETE FROM activity_examples WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM activity_examples")
    suspend fun deleteAll()

    /**
     * LIKE '默认%' matches only categories that begin with that prefix, and rows of other attributes
     * stay untouched.
     */
    @Query("DELETE FROM activity_examples WHERE attributeType = :attributeType AND category LIKE '默认%'")
    suspend fun deleteDefaultExamplesByAttribute(attributeType: AttributeType)
    
    @Query("SELECT * FROM activity_examples WHERE attributeType = :attributeType ORDER BY category, subcategory")
    suspend fun getExamplesByAttribute(attributeType: AttributeType): List<ActivityExample>
    
    @Query("SELECT * FROM activity_examples WHERE attributeType = :attributeType AND category = :category")
    suspend fun getExamplesByAttributeAndCategory(attributeType: AttributeType, category: String): List<ActivityExample>
    
    @Query("SELECT * FROM activity_examples WHERE attributeType = :attributeType AND category = :category AND subcategory = :subcategory")
    suspend fun getExamplesByAttributeAndSubcategory(attributeType: AttributeType, category: String, subcategory: String): List<ActivityExample>
    
    /**
     * Each category with at least one example under this attribute appears once, sorted as text.
     */
    @Query("SELECT DISTINCT category FROM activity_examples WHERE attributeType = :attributeType ORDER BY category")
    suspend fun getCategoriesByAttribute(attributeType: AttributeType): List<String>
    
    /**
     * Rows with a null subcategory are left out, so a category holding only such rows yields an
     * empty list.
     */
    @Query("SELECT DISTINCT subcategory FROM activity_examples WHERE attributeType = :attributeType AND category = :category AND subcategory IS NOT NULL ORDER BY subcategory")
    suspend fun getSubcategoriesByCategory(attributeType: AttributeType, category: String): List<String>
    
    /**
     * Zero when this attribute has no default examples.
     */
    @Query("SELECT COUNT(*) FROM activity_examples WHERE attributeType = :attributeType AND category LIKE '默认%'")
    suspend fun getDefaultExamplesCount(attributeType: AttributeType): Int

    @Query("SELECT * FROM activity_examples WHERE attributeType = :attributeType AND category NOT LIKE '默认%' ORDER BY category, subcategory")
    suspend fun getCustomExamplesByAttribute(attributeType: AttributeType): List<ActivityExample>

}
