package com.obvetro.grownup.data.model

/**
 * This type holds only the sync state itself. It carries no retry count or error detail.
 */
enum class SyncStatus {
    PENDING,  // 等待同步
    SYNCED,   // 已同步
    FAILED    // 同步失败
}
