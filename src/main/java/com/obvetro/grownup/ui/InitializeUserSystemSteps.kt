/*
 * Brings the local user online at startup: an existing user is logged in automatically, otherwise
 * a new one is created through userService. In either branch, a successful result with a non-null
 * userId makes SysParamManager initialize system parameters keyed by that id as a string. Failures
 * are only logged, so startup continues without system parameters.
 */
package com.obvetro.grownup.ui

import com.obvetro.grownup.service.SysParamManager

/**
 * 初始化用户系统
 */
internal suspend fun MainActivity.initializeUserSystemSteps() {
    try {
        android.util.Log.d("MainActivity", "开始初始化用户系统...")
        
        // 检查用户是否已创建
        val isUserCreated = userService.isUserCreated()
        android.util.Log.d("MainActivity", "用户是否已创建: $isUserCreated")
        
        // The two branches differ only in which userService call they make and in their log text;
        // both handle the outcome through onSuccess and onFailure.
        if (isUserCreated) {
            // 已创建：自动登录
            android.util.Log.d("MainActivity", "用户已创建，开始自动登录...")
            // If userInfo or its userId is null, the success is logged but initSysParams is not
            // called.
            userService.autoLogin()
            .onSuccess { userInfo ->
                android.util.Log.d("MainActivity", "自动登录成功: 用户ID=${userInfo?.userId}, 昵称=${userInfo?.nickName}")

                // 登录成功，触发系统参数初始化
                userInfo?.userId?.toString()?.let { userId ->
                    SysParamManager.getInstance(this@initializeUserSystemSteps).initSysParams(userId)
                    println("📡 [MainActivity] 开始初始化系统参数, userId=$userId")
                    android.util.Log.d("MainActivity", "✅ 用户登录成功，已触发系统参数初始化")
                }
            }
            .onFailure { error ->
                android.util.Log.e("MainActivity", "自动登录失败", error)
            }
        } else {
            // 未创建：创建新用户
            android.util.Log.d("MainActivity", "用户未创建，开始创建新用户...")
            userService.createUserIfNeeded()
            .onSuccess { userInfo ->
                android.util.Log.d("MainActivity", "用户创建成功: 用户ID=${userInfo?.userId}, 昵称=${userInfo?.nickName}")

                // 注册成功，触发系统参数初始化
                userInfo?.userId?.toString()?.let { userId ->
                    SysParamManager.getInstance(this@initializeUserSystemSteps).initSysParams(userId)
                    println("📡 [MainActivity] 开始初始化系统参数, userId=$userId")
                    android.util.Log.d("MainActivity", "✅ 新用户创建成功，已触发系统参数初始化")
                }
            }
            .onFailure { error ->
                android.util.Log.e("MainActivity", "用户创建失败", error)
                android.util.Log.d("MainActivity", "创建用户失败，继续使用离线模式")
            }
        }

        
    } catch (e: Exception) {
        // Catches any Exception thrown outside the result handlers, for example by isUserCreated,
        // so it does not reach the caller.
        android.util.Log.e("MainActivity", "用户系统初始化异常", e)
    }
}
