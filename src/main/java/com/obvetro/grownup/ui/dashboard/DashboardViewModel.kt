/*
 * Exposes a loading flag and an attribute list to the dashboard as read-only LiveData over mutable
 * backing fields. From construction the repository's allAttributes LiveData is observed forever,
 * and the observer is removed in onCleared, so those two steps must stay paired. Both loaders run
 * on viewModelScope and print any exception rather than rethrowing it.
 */
package com.obvetro.grownup.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.repository.UserAttributeRepository
import kotlinx.coroutines.launch

/**
 * 仪表板ViewModel
 */
class DashboardViewModel(
    private val userAttributeRepository: UserAttributeRepository
) : ViewModel() {
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * Internal rather than private, so other code in the same module can write to it; attributes
     * is the read-only view the UI observes.
     */
    internal val _attributes = MutableLiveData<List<UserAttribute>>()
    val attributes: LiveData<List<UserAttribute>> = _attributes
    
    val allAttributes = userAttributeRepository.getAllAttributes()
    
    // 数据库中的维度变化发布到 attributes（DashboardUpdateCallback kind 1）
    private val attributesObserver = Observer<List<UserAttribute>>(DashboardUpdateCallback(1, this))
    
    /**
     * observeForever is needed because a ViewModel has no LifecycleOwner, and it keeps a reference
     * to the observer until removeObserver runs in onCleared.
     */
    init {
        // 观察属性变化，自动更新UI
        allAttributes.observeForever(attributesObserver)
    }
    
    /**
     * 加载数据
     */
    fun loadData() {
        _isLoading.value = true
        viewModelScope.launch {
            try {
                userAttributeRepository.initializeAttributesIfNeeded()
                // 确保数据已加载
                val loadedAttributes = userAttributeRepository.getAllAttributesSync()
                println("加载完成，获取到 ${loadedAttributes.size} 个维度")
                // loadData only counts the synchronous result and does not write attributes. The
                // flag is cleared on success and on failure alike.
                _isLoading.value = false
            } catch (e: Exception) {
                println("加载数据异常: ${e.message}")
                e.printStackTrace()
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 刷新维度数据
     */
    fun refreshAttributes() {
        viewModelScope.launch {
            try {
                // 强制从数据库读取最新数据
                val loadedAttributes = userAttributeRepository.getAllAttributesSync()
                // Setting value directly works because viewModelScope dispatches to the main
                // thread.
                _attributes.value = loadedAttributes
                println("刷新维度完成: ${loadedAttributes.size} 个维度")
            } catch (e: Exception) {
                println("刷新维度异常: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        allAttributes.removeObserver(attributesObserver)
    }
}
