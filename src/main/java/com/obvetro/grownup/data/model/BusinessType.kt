package com.obvetro.grownup.data.model

/**
 * 业务类型：each practice that can unlock a role title (RoleTitleManager).
 */
enum class BusinessType {
    MIRROR
}
