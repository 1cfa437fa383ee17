/*
 * Shows a trip's price breakdown and total in a dialog. The figures are filled in only when the
 * SHOW_PRICE_TO_DRIVERS setting reads "1"; otherwise the total shows as "$ 0.0".
 */
package com.lanleza.androidmobility.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.lanleza.androidmobility.R
import com.lanleza.androidmobility.database.DB_Setting
import com.jetbrains.handson.mpp.mobile.Models.TripModel

class TripCostDialog(context: Context, val trip: TripModel) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_trip_cost)

        // A null result is treated like any value other than "1", so the breakdown is skipped.
        val showPriceSetting = DB_Setting.getSetting("SHOW_PRICE_TO_DRIVERS", "1")

        var total = 0.0f
        // The price breakdown is only filled in when drivers may see prices
        if (showPriceSetting != null && showPriceSetting.settingValue == "1") {
            val fare = trip.driverMoneyAmt
            val tolls = trip.tollMoney + trip.driverTollsAmount
            val collectMoney = trip.driverCollectMoney
            val congestion = trip.congestionMoney
            val extras = trip.extrasMoney
            val salesTax = trip.salesTaxMoney
            val blackCarFund = trip.blackCarFund

            // Tolls and collected money count only when their flags are set. Example: fare 50,
            // tolls 5+2 with tollsFlag true, collect money hidden, congestion 2.75, extras 0, tax
            // 3 and fund 1.25 give 64.0, shown as "$ 64.0".
            total = fare + 0.0f +
                    (if (trip.tollsFlag) tolls else 0.0f) +
                    (if (trip.showDriverCollectMoney) collectMoney else 0.0f) +
                    congestion +
                    extras +
                    salesTax +
                    blackCarFund

            // Each label shows the float's default text, so 50 appears as "$ 50.0". The toll and
            // collect lines show 0.0 when their flag is off, which matches what went into the
            // total.
            findViewById<TextView>(R.id.tv_fare).text = "\$ " + fare
            findViewById<TextView>(R.id.tv_tolls).text = "\$ " + if (trip.tollsFlag) tolls else 0.0f
            findViewById<TextView>(R.id.tv_collect_money).text = "\$ " + if (trip.showDriverCollectMoney) collectMoney else 0.0f
            findViewById<TextView>(R.id.tv_congestion).text = "\$ " + congestion
            findViewById<TextView>(R.id.tv_extras).text = "\$ " + extras
            findViewById<TextView>(R.id.tv_sales_tax).text = "\$ " + salesTax
            findViewById<TextView>(R.id.tv_black_car_fund).text = "\$ " + blackCarFund
        }
        findViewById<TextView>(R.id.tv_total).text = "\$ $total"

        findViewById<Button>(R.id.close_button).setOnClickListener {
            dismiss()
        }
    }

}
