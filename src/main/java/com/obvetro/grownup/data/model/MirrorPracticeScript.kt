/*
 * Parcelable script of title, content and tips, so it can be passed through Intents or Bundles.
 */
package com.obvetro.grownup.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MirrorPracticeScript(
    val title: String,
    val content: String,
    val tips: String
) : Parcelable
