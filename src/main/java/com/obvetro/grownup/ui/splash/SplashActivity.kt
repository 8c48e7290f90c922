/*
 * Shows a full-screen splash with a transparent status bar and starts the logo animation. It then
 * schedules three timed steps, handed to SplashRunnable with ids 1, 2 and 0.
 */
package com.obvetro.grownup.ui.splash

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.obvetro.grownup.R
import app.splash.SplashRunnable

/**
 * 启动闪屏Activity
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {
    
    // UI组件
    lateinit var logoImage: ImageView
    /**
     * These are public and assigned in initViews, so reading any of them before onCreate reaches
     * initViews throws.
     */
    lateinit var appNameText: TextView
    lateinit var sloganText: TextView
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置启动闪屏背景
        window?.setBackgroundDrawableResource(R.drawable.splash_background)

        // 透明状态栏，深色背景用白色文字
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window?.statusBarColor = android.graphics.Color.TRANSPARENT
        // Light status bar appearance is turned off, so the status bar icons draw light over the
        // splash background.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        // Must run before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.activity_splash)

        // 初始化UI组件
        initViews()

        // Logo动画
        val fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_logo_anim)
        logoImage.startAnimation(fadeInAnimation)

        // 依次延时执行闪屏后续步骤
        Handler(Looper.getMainLooper()).postDelayed(
            SplashRunnable(this, 1),
            400L
        )

        // All three delays count from onCreate on the main looper, so the steps run in order: 1 at
        // 400 ms, 2 at 800 ms, then 0 at 2500 ms.
        Handler(Looper.getMainLooper()).postDelayed(
            SplashRunnable(this, 2),
            800L
        )

        Handler(Looper.getMainLooper()).postDelayed(
            SplashRunnable(this, 0),
            2500L // 总闪屏时间2.5秒
        )

    }
    
    /**
     * 初始化UI组件
     */
    private fun initViews() {
        logoImage = findViewById(R.id.iv_splash_logo)
        appNameText = findViewById(R.id.tv_app_name)
        sloganText = findViewById(R.id.tv_slogan)
        val versionText = findViewById<TextView>(R.id.tv_version)

        versionText.text = "v1.2.0"
    }
}
