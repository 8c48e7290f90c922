/*
 * Always returns the same RecordFragment it was built with, serving as the ViewModel owner.
 */
package com.obvetro.grownup.ui.record

    class ViewModelOwnerProducer(private val thisViewModels: RecordFragment) : () -> RecordFragment {
        override fun invoke(): RecordFragment = thisViewModels
    }
