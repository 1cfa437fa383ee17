package com.lanleza.androidmobility.views

/**
 * TripInfoView.updateRouteCall's result handler: a failed report is kept in tripReports.
 */
typealias RouteUpdateCallback = com.lanleza.androidmobility.activities.UpdateRouteResultHandler
