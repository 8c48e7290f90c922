/*
 * Loads a user avatar into an ImageView through Glide, circle-cropped, with the default avatar
 * shown while loading, on failure and when no URL is given. Each non-empty URL is also stored in
 * the image_cache_prefs preferences before loading starts, whether or not the load succeeds.
 * Glide's disk cache keeps both the downloaded file and the cropped result, and the listener only
 * logs where the image came from.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.obvetro.grownup.R

object ImageCacheManager {
    
    /**
     * 加载头像（带本地文件缓存）
     */
    fun loadAvatar(context: Context, imageView: ImageView, avatarUrl: String?) {
        val defaultAvatar = R.drawable.ic_default_avatar
        
        // Both null and "" skip Glide entirely and set the default drawable directly.
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            println("📷 头像加载：URL为空，使用默认头像")
            imageView.setImageResource(defaultAvatar)
            return
        }
        
        // 保存URL到缓存
        val prefs = context.getSharedPreferences("image_cache_prefs", Context.MODE_PRIVATE)
        // This overwrites the previously stored URL on every call, including calls whose load
        // later fails.
        prefs.edit().putString("avatar_url", avatarUrl).apply()
        
        println("📷 头像加载：开始加载 URL=$avatarUrl")
        
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context)
            .load(avatarUrl)
            .transform(CircleCrop())
            .placeholder(defaultAvatar)
            .error(defaultAvatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)  // 同时缓存原图和转换后的图
            .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                override fun onLoadFailed(
                    e: com.bumptech.glide.load.engine.GlideException?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    println("❌ 头像加载失败：URL=$avatarUrl, 错误=${e?.message}")
                    e?.printStackTrace()
                    // Returning false lets Glide go on to show the error drawable.
                    return false
                }
                
                override fun onResourceReady(
                    resource: android.graphics.drawable.Drawable,
                    model: Any,
                    target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>,
                    dataSource: com.bumptech.glide.load.DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Because its result is assigned, this when has no else branch and must cover
                    // every DataSource constant.
                    val sourceType = when (dataSource) {
                        com.bumptech.glide.load.DataSource.LOCAL -> "本地文件"
                        com.bumptech.glide.load.DataSource.REMOTE -> "网络下载"
                        com.bumptech.glide.load.DataSource.DATA_DISK_CACHE -> "磁盘缓存(原始)"
                        com.bumptech.glide.load.DataSource.RESOURCE_DISK_CACHE -> "磁盘缓存(转换后)"
                        com.bumptech.glide.load.DataSource.MEMORY_CACHE -> "内存缓存"
                    }
                    println("✅ 头像加载成功：URL=$avatarUrl, 来源=$sourceType")
                    // Returning false lets Glide put the resource into the ImageView as usual.
                    return false
                }
            })
            .into(imageView)
    }
}
