/*
 * Acts as the click handler for a theme selection dialog fragment and picks one of five behaviours
 * from an integer action id. The mode actions only move the fragment's radio selection, and cancel
 * only dismisses, so nothing is saved while choices are staged. The select action compares the
 * staged colour and mode with what the fragment's themeManager currently reports. If any of them
 * differ, it opens a non-cancelable restart confirmation dialog. Only confirming that dialog
 * writes the choices through themeManager and relaunches the app from SplashActivity, and the
 * selection fragment itself is dismissed in every select path.
 */
package com.obvetro.grownup.ui.settings

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.splash.SplashActivity
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * Keeps a reference to the fragment and reads its radio buttons, selectedColor and themeManager
 * directly, so those members must be ready by the time invoke runs.
 */
class TouchClickAction(
    private val fragment: ThemeSelectionDialogFragment,
    private val actionId: Int
) : () -> Unit {

    override fun invoke() {
        // Ids 0 to 3 map to select, cancel, day and night, and every other value, including
        // negatives, falls through to follow system.
        when (actionId) {
            0 -> onSelectClick()
            1 -> onCancelClick()
            2 -> onDayModeClick()
            3 -> onNightModeClick()
            else -> onFollowSystemClick()
        }
    }

    private fun onFollowSystemClick() {
        // 选中跟随系统
        fragment.rbFollowSystem.isChecked = true
    }

    private fun onDayModeClick() {
        // 切换到日间模式
        fragment.rbDayMode.isChecked = true
    }

    private fun onNightModeClick() {
        // 切换到夜间模式
        fragment.rbNightMode.isChecked = true
    }

    private fun onCancelClick() {
        fragment.dismiss()
    }

    private fun onSelectClick() {
        val themeManager = fragment.themeManager
        // This is the stored colour, falling back to 5 when the key is absent, so on a fresh
        // install a selectedColor of 5 counts as unchanged.
        val originalColor = themeManager.preferences.getInt("theme_color", 5)
        val wasFollowSystem = themeManager.isFollowSystem()
        val wasNightMode = themeManager.isNightMode()
        val isFollowSystem = fragment.rbFollowSystem.isChecked
        val isNightMode = fragment.rbNightMode.isChecked
        val colorChanged = fragment.selectedColor != originalColor
        val followSystemChanged = isFollowSystem != wasFollowSystem
        // A day/night flip only counts when follow-system is off both before and after. For
        // example, stored day and staged night, both with follow-system off, gives true. Toggling
        // night while follow-system stays on gives false. Any follow-system switch is already
        // caught by followSystemChanged.
        val nightModeChanged = if (!isFollowSystem && !wasFollowSystem) {
            isNightMode != wasNightMode
        } else {
            false
        }
        // With nothing changed, the fragment just closes. With no host activity nothing is shown,
        // since the relaunch below needs an activity.
        if (colorChanged || followSystemChanged || nightModeChanged) {
            val activity = fragment.activity
            if (activity != null) {
                // 1. 准备应用于弹窗本身的数据
                val currentIsNightMode = themeManager.isNightMode()
                val primaryColor = ThemeUtils.getPrimaryColor(fragment.requireContext())
                // 2. 加载弹窗布局
                val dialogView: View = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_restart_confirm, null)

                // 3. 创建弹窗，使用透明背景以显示自定义圆角
                val dialog: AlertDialog = AlertDialog.Builder(fragment.requireContext())
                    .setView(dialogView)
                    .setCancelable(false) // 确认弹窗设为不可取消
                    .create().apply {
                        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        // 弹窗显示时调整位置并播放入场动画
                        setOnShowListener {
                            window?.let { win ->
                                val params = win.attributes
                                // A negative y shifts the window up from its gravity position by
                                // 100dp, so at density 3.0 it becomes -300 px.
                                params.y = -(100 * context.resources.displayMetrics.density).toInt()
                                win.attributes = params

                                // The animation is started on the decor view only once the dialog
                                // is showing, so the window and its view exist.
                                val animation = AnimationUtils.loadAnimation(win.context, com.obvetro.grownup.R.anim.habit_list_item_fade_in)
                                win.decorView.startAnimation(animation)
                            }
                        }
                    }

                // 4. 将自定义的样式应用到弹窗内容上
                
                // 应用标准弹窗样式
                (dialogView as? ConstraintLayout)?.let { root ->
                    DialogStyleUtils.applyFullRoundStyle(root, fragment.requireContext(), currentIsNightMode)
                }

                // 夜间模式下调整弹窗内容颜色
                if (currentIsNightMode) {
                    // 消息文字颜色
                    dialogView.findViewById<TextView>(R.id.tv_message)?.setTextColor(Color.parseColor("#E0E0E0"))
                    // 标题文字颜色 (title_bar 里的 TextView)
                    dialogView.findViewById<LinearLayout>(R.id.title_bar)?.let { titleBar ->
                         for (i in 0 until titleBar.childCount) {
                             val child = titleBar.getChildAt(i)
                             // Only the first TextView child of the title bar is recoloured, and
                             // the loop stops there.
                             if (child is TextView) {
                                 child.setTextColor(Color.parseColor("#E0E0E0"))
                                 break
                             }
                         }
                    }
                    // 关闭按钮图标颜色
                    dialogView.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(Color.parseColor("#E0E0E0"))
                }

                // 5. 找到按钮并设置样式
                val restartButton = dialogView.findViewById<MaterialButton>(R.id.btn_restart)!!
                val cancelButton = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)!!

                val baseTextColor = Color.WHITE
                // 按钮高度与全圆圆角
                val density = fragment.requireContext().resources.displayMetrics.density
                // The radius is half the height, which gives fully rounded ends: at density 3.0
                // the button is 144 px tall with a 72 px radius.
                val heightPx = (48 * density).toInt()
                val radiusPx = (24 * density).toInt() // 胶囊形按钮

                // 设置"重启应用"按钮 - 胶囊风格
                restartButton.cornerRadius = radiusPx
                restartButton.backgroundTintList = ColorStateList.valueOf(primaryColor)
                restartButton.setTextColor(baseTextColor)
                restartButton.strokeWidth = 0 // 去掉描边
                restartButton.minimumHeight = heightPx

                // 根据内容自适应宽度
                restartButton.measure(0, 0) // 测量内容宽度
                // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth is the button's natural
                // content width. A 200 px result becomes 240 px, and a zero result falls back to
                // 120dp.
                val contentWidth = if (restartButton.measuredWidth > 0) {
                    (restartButton.measuredWidth * 1.2f).toInt() // 留20%余量
                } else {
                    (120 * density).toInt() // 备用宽度
                }
                // Replaces the width and height in the inflated layout params with the values
                // computed above.
                restartButton.layoutParams = restartButton.layoutParams?.apply {
                    height = heightPx
                    width = contentWidth
                }
                // Zero padding and insets stop MaterialButton's default vertical insets from
                // shrinking the visible background inside the 48dp height.
                restartButton.setPadding(0, 0, 0, 0)
                restartButton.insetTop = 0
                restartButton.insetBottom = 0

                // 设置"取消"按钮 - 胶囊风格
                cancelButton.cornerRadius = radiusPx
                cancelButton.minimumHeight = heightPx

                // 根据内容自适应宽度（与确认按钮保持一致）
                cancelButton.measure(0, 0) // 测量内容宽度
                val cancelContentWidth = if (cancelButton.measuredWidth > 0) {
                    (cancelButton.measuredWidth * 1.2f).toInt() // 留20%余量
                } else {
                    (120 * density).toInt() // 备用宽度
                }
                cancelButton.layoutParams = cancelButton.layoutParams?.apply {
                    height = heightPx
                    width = cancelContentWidth
                }
                cancelButton.setPadding(0, 0, 0, 0)
                cancelButton.insetTop = 0
                cancelButton.insetBottom = 0

                // Night and day use different fixed fills, and only day mode adds a 1dp stroke and
                // uses the primary colour for the text.
                if (currentIsNightMode) {
                    cancelButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#424242"))
                    cancelButton.setTextColor(Color.WHITE)
                    cancelButton.strokeWidth = 0
                } else {
                    cancelButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F5F5F5"))
                    cancelButton.setTextColor(primaryColor)
                    cancelButton.strokeWidth = (1 * density).toInt()
                    cancelButton.strokeColor = ColorStateList.valueOf(Color.parseColor("#E0E0E0"))
                }

                // 6. 绑定按钮事件
                dialogView.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
                    // The close icon only dismisses the dialog, so the staged choices are not
                    // saved.
                    TouchAnimationHelper.safeDismissAndExecute(dialog, fragment) { /* 只关闭弹窗 */ }
                }

                // 重启按钮：添加按压动画 + 点击事件
                TouchAnimationHelper.bindTouchListener(restartButton, {
                    TouchAnimationHelper.safeDismissAndExecute(dialog, fragment) {
                        // Skips the save and relaunch if, by the time the action runs, the dialog
                        // has lost its window or the activity is finishing or destroyed.
                        if (dialog.window == null || activity.isFinishing || activity.isDestroyed) return@safeDismissAndExecute

                        try {
                            // Settings are persisted only here, with all three values in one chain
                            // ending in apply, using the radio states and selectedColor as read at
                            // click time.
                            fragment.themeManager
                                .setFollowSystem(fragment.rbFollowSystem.isChecked)
                                .setNightMode(fragment.rbNightMode.isChecked)
                                .setThemeColor(fragment.selectedColor)
                                .apply()
                            // 通过闪屏页重新进入应用以应用新主题
                            val intent = Intent(activity, SplashActivity::class.java)
                            // CLEAR_TASK together with NEW_TASK clears the current task before
                            // SplashActivity starts, so no existing screen survives the relaunch,
                            // and finish() then ends this activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            // 重启失败，记录错误
                            com.obvetro.grownup.utils.ErrorLogger.logError(
                                context = activity,
                                errorType = com.obvetro.grownup.utils.ErrorType.PERMISSION,
                                errorMessage = "应用重启失败",
                                exception = e,
                                operationContext = "主题设置重启"
                            )
                        }
                    }
                })

                // 取消按钮：添加按压动画 + 点击事件
                TouchAnimationHelper.bindTouchListener(cancelButton, {
                    // 关闭弹窗
                    TouchAnimationHelper.safeDismissAndExecute(dialog, fragment) {
                        // 用户取消操作
                        com.obvetro.grownup.utils.ErrorLogger.logWarning(
                            context = dialog.context,
                            errorType = com.obvetro.grownup.utils.ErrorType.PERMISSION,
                            warningMessage = "用户取消应用重启",
                            operationContext = "主题设置取消"
                        )
                    }
                })

                // 7. 显示弹窗
                dialog.show()
                
                // Writes the mode to standard output after the dialog is shown and has no effect
                // on behaviour.
                val modeName = if (currentIsNightMode) "夜间模式" else "日间模式"
                println("🎨 [RestartDialog] 使用标准小弹窗样式，当前模式: $modeName")
            }
        } else {
            fragment.dismiss()
        }
        // Runs after either branch, so the selection fragment is closed whether or not the restart
        // dialog was shown.
        fragment.dismiss()
    }
}
