package com.obvetro.grownup.ui.record

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 深度学习对话框Fragment
 */
class DeepStudyDialogFragment : DialogFragment() {

    private lateinit var exampleText: String
    private lateinit var attributeType: AttributeType
    private var category: String = ""

    /**
     * 更新收藏按钮状态
     */
    private fun updateFavoriteButton(button: com.google.android.material.button.MaterialButton) {
        // The coroutine is cancelled when the fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            try {
                val database = AppDatabase.getDatabase(requireContext())
                
                // 检查活动是否已在收藏中
                val isFavorite = if (category == "每日语录") {
                    // Daily quotes are looked up by text alone.
                    val dailyQuote = withContext(Dispatchers.IO) {
                        database.favoriteDailyQuoteDao().getFavoriteQuoteByText(exampleText)
                    }
                    dailyQuote != null
                } else {
                    // A favorite matches only when both the text and the attribute type name are
                    // equal, so the same text under another type counts as not favorited.
                    database.favoriteActivityDao().getAllFavoriteActivitiesDirect().any { 
                        it.activityText == exampleText && it.attributeType == attributeType.name
                    }
                }
                
                withContext(Dispatchers.Main) {
                    setFavoriteState(button, isFavorite)
                }
            } catch (e: Exception) {
                // Any failure, including exampleText or attributeType not yet set, leaves the
                // button in the unfavorited state.
                withContext(Dispatchers.Main) {
                    e.printStackTrace()
                    button.isSelected = false
                    button.setIconResource(R.drawable.ic_favorite_border)
                    button.contentDescription = "收藏活动"
                }
            }
        }
    }
}
