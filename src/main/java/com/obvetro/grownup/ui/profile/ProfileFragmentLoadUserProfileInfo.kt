/*
 * Fills the profile header (nickname, ID, avatar and VIP icon) from the user service's account
 * info, logging each step to stdout. A non-null result drives all four views from its own fields.
 * A null result, or any exception thrown along the way, resets them to the same defaults: a
 * placeholder nickname, the fragment's getUserId(), the default avatar drawable and a non-VIP
 * icon. Because the try also covers the view updates, a failure partway through can leave some
 * fields set from the account before the defaults overwrite them.
 */
package com.obvetro.grownup.ui.profile

import com.obvetro.grownup.R
import com.obvetro.grownup.utils.ImageCacheManager

/**
 * 加载用户信息（抽取自 ProfileFragment）：
 * 1. 从 UserService 获取 UserAccountInfo
 * 2. 刷新昵称/ID/头像/VIP图标区域
 */
suspend fun ProfileFragment.fetchAndShowUserProfileInfo() {
    try {
        println("🔄 [ProfileFragment] 正在调用 userService.getUserAccountInfo()...")
        val userInfo = userService.getUserAccountInfo()
        println("📥 [ProfileFragment] getUserAccountInfo() 返回结果:")
        println("   - userInfo 是否为null: ${userInfo == null}")
        if (userInfo != null) {
            println("   - VIP状态: ${userInfo.vip}")
            println("   - VIP到期时间: ${userInfo.vipExpireDate}")
            println("   - 用户昵称: ${userInfo.nickName}")
            println("   - 用户ID: ${userInfo.userId}")
        }
        
        if (userInfo != null) {
            // 设置昵称
            tvNickname.text = userInfo.nickName.ifEmpty { "用户${userInfo.userId}" }
            println("✅ [ProfileFragment] 已设置昵称: ${tvNickname.text}")
            
            // 设置ID
            tvUserId.text = "ID: ${userInfo.userId}"
            
            // 设置头像
            ImageCacheManager.loadAvatar(requireContext(), ivAvatar, userInfo.headImgUrl.ifEmpty { null })
            
            // 更新VIP图标
            println("🔄 [ProfileFragment] 准备调用 updateVipIcon(${userInfo.vip}, ${userInfo.vipExpireDate}, ${userInfo.headImgUrl})")
            // The expiry date and avatar URL are passed along with the VIP flag.
            updateVipIcon(
                userInfo.vip,
                userInfo.vipExpireDate,
                userInfo.headImgUrl
            )
            println("✅ [ProfileFragment] 用户信息加载完成")
            println("   ========================================")
        } else {
            // 使用默认数据
            tvNickname.text = "我的昵称"
            tvUserId.text = "ID: ${getUserId()}"
            ivAvatar.setImageResource(R.drawable.ic_default_avatar)
            // 默认显示：普通用户图标
            updateVipIcon(false, "", "")
            println("⚠️ [ProfileFragment] 未找到用户信息，使用默认信息")
        }
    } catch (e: Exception) {
        println("❌ [ProfileFragment] 加载用户信息失败: ${e.message}")
        e.printStackTrace()
        tvNickname.text = "我的昵称"
        tvUserId.text = "ID: ${getUserId()}"
        ivAvatar.setImageResource(R.drawable.ic_default_avatar)
        // 默认显示：普通用户图标
        updateVipIcon(false, "", "")
    }
}
