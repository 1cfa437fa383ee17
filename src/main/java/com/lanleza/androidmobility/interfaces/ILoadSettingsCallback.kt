package com.lanleza.androidmobility.interfaces

/**
 * Work to run once the company settings have been loaded (LoadSettingsHandler calls it whether
 * or not the settings arrived).
 */
interface ILoadSettingsCallback {
    fun executeJob()
}
