/*
 * Writes the error type, the operation name, the message and the app's package name as one Logcat
 * line under the tag ErrorLogger. Errors also carry the optional throwable's stack trace; warnings
 * do not.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.util.Log

/** Kinds of failure that ErrorLogger records. */
enum class ErrorType {
    PERMISSION
}

/**
 * 错误日志：把一次操作的错误或警告写入日志，带上错误类型和所在的操作。
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    fun logError(context: Context, errorType: ErrorType, errorMessage: String, exception: Throwable? = null, operationContext: String = "") {
        Log.e(TAG, "[${errorType.name}] $operationContext: $errorMessage (${context.packageName})", exception)
    }

    fun logWarning(context: Context, errorType: ErrorType, warningMessage: String, operationContext: String = "") {
        Log.w(TAG, "[${errorType.name}] $operationContext: $warningMessage (${context.packageName})")
    }
}
