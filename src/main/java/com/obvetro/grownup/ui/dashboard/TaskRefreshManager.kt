package com.obvetro.grownup.ui.dashboard

/**
 * Reloads the task tab of the dashboard on screen after a task was saved, completed or deleted.
 */
object TaskRefreshManager {

    fun refreshTasks() {
        DashboardFragment.current?.get()?.tasksTabFragment?.takeIf { it.isAdded }?.loadTaskData()
    }
}
