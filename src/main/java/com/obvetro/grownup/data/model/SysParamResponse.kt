/*
 * Carries an update flag, a latest-update time string and parameter entries.
 */
package com.obvetro.grownup.data.model

data class SysParamResponse(
    val needUpdate: Boolean,
    val latestUpdateTime: String,
    val obj: List<SysParam>
)
