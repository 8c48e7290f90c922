package com.obvetro.grownup.ui.record
