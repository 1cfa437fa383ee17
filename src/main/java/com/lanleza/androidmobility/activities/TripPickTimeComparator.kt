/*
 * Orders trips by pickDatetime ascending through compareValues, which places null pick times
 * first.
 */
package com.lanleza.androidmobility.activities

import com.jetbrains.handson.mpp.mobile.Models.TripModel

class TripPickTimeComparator() : Comparator<TripModel> {

    override fun compare(first: TripModel, second: TripModel): Int {
        return compareValues(first.pickDatetime, second.pickDatetime)
    }

}
