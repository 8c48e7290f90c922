/*
 * Fetches the account info, then shows an edit dialog seeded with it; failures in fetching or
 * showing are printed, not rethrown.
 */
package com.obvetro.grownup.ui.profile

suspend fun ProfileFragment.runShowEditProfileDialog() {
    try {
        val currentUser = userService.getUserAccountInfo()
        val dialog = EditProfileDialogFragment().apply {
            this.userInfo = currentUser
            // Reloads the profile after the dialog reports a successful save.
            this.onSaveSuccess = {
                loadUserInfo()
            }
        }
        dialog.show(parentFragmentManager, "EditProfileDialog")
        println("📝 显示编辑个人资料对话框")
    } catch (e: Exception) {
        println("❌ 显示编辑对话框失败: ${e.message}")
        e.printStackTrace()
    }
}
