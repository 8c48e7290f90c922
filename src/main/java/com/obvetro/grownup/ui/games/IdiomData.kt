/*
 * Shared in-memory idiom list, with a flag recording whether it was loaded.
 */
package com.obvetro.grownup.ui.games

object IdiomData {

    var isLoaded = false
    var items = listOf<Idiom>()

}
