package com.lanleza.androidmobility.services

import android.app.Application
import android.content.Intent

class GPSServiceHandler {
    companion object {
        fun StartService(app: Application) {
            val startIntent = Intent(app, FusedLocationService::class.java)
            startIntent.action = FusedLocationService.START_SERVICE_ACTION
            app.startService(startIntent)
        }

        /**
         * stopService bypasses onStartCommand, so STOP_SERVICE_ACTION is never handled there;
         * cleanup runs in onDestroy.
         */
        fun StopService(app: Application) {
            val stopIntent = Intent(app, FusedLocationService::class.java)
            stopIntent.action = FusedLocationService.STOP_SERVICE_ACTION
            app.stopService(stopIntent)
        }

        /**
         * If the service is not running, this starts it and begins tracking.
         */
        fun UpdateNotification(app: Application) {
            val notifyIntent = Intent(app, FusedLocationService::class.java)
            notifyIntent.action = FusedLocationService.UPDATE_NOTIFICATION
            app.startService(notifyIntent)
        }

        fun HideNotification(app: Application) {
            val notifyIntent = Intent(app, FusedLocationService::class.java)
            notifyIntent.action = FusedLocationService.HIDE_NOTIFICATION
            app.startService(notifyIntent)
        }
    }
}
