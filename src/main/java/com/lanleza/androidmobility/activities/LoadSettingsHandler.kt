/*
 * Stores each setting the server sent into the local setting table, then signals the callback. A
 * result with no settings map skips storage but still calls executeJob.
 */
package com.lanleza.androidmobility.activities

import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.interfaces.ILoadSettingsCallback
import com.jetbrains.handson.mpp.mobile.http.DataModels.Dispatcher.ServerSettingsResponse
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult

class LoadSettingsHandler(private val callback: ILoadSettingsCallback?) : Function1<BaseResult<ServerSettingsResponse>?, Unit> {
    override fun invoke(settings: BaseResult<ServerSettingsResponse>?) {
        if (settings?.result?.settings != null) {
            for(setting in settings.result!!.settings!!.entries) {
                // Each entry's value overwrites the stored row's value before it is saved, so
                // server values replace local ones.
                val item = DB_Setting.getSetting(setting.key, setting.value)

                item?.settingValue = setting.value
                DB_Setting.saveSetting(item)
            }
        }

        callback?.executeJob()
    }
}
