/*
 * Declares an empty singleton object with no members.
 */
package com.obvetro.grownup.utils

object PreferencesManager
