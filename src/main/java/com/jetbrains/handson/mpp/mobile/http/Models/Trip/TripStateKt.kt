package com.jetbrains.handson.mpp.mobile.http.Models.Trip

/**
 * Linear scan over every constant; a code with no match, such as 15, gives null.
 */
fun getEnumFromValue(mState: Int): TripState?{
    for (myEnum in TripState.values()) {
        if(myEnum.state == mState) {
            return myEnum
        }
    }
    return null
}
/**
 * After the last constant it wraps to the first, so PAID.next() is NONE.
 */
inline fun <reified T : Enum<T>> T.next() : T{
    val values = enumValues<T>()
    // Ordinal 2 jumps five places, so CUST_CONFIRMED.next() is CONFIRM, skipping the three
    // CUST_CONFIRMED_ variants and ASSIGNED.
    val nextOrdinal = if(ordinal==2){
        (ordinal + 5) % values.size
    }else{
        (ordinal + 1) % values.size
    }
    return values[nextOrdinal]
}
