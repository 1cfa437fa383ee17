package com.jetbrains.handson.mpp.mobile.http.Models.Trip

/**
 * state codes must stay unique for getEnumFromValue. next() follows declaration order, so
 * inserting or reordering constants changes its result.
 */
public enum class TripState(val state: Int ) {
    NONE(0),
    CREATED(10),//创建行程
    CUST_CONFIRMED(20), // customer confirmed
    CUST_CONFIRMED_NO(21), // customer says "No" to my trip
    CUST_CONFIRMED_LM(22),
    CUST_CONFIRMED_WN(23),
    ASSIGNED(30), //分配行程
    CONFIRM(40),  //司机确认行程
    START(50), //司机开始前往接乘客
    AUTO_ARRIVE(55),  //车辆自动到达接客点
    ARRIVE(60), //司机到达接点
    CALL_OUT(65), //司机打电话
    PICK(70), //司机接人上车
    SIGN(80),  //乘客签字
    AUTO_DROPPED_OFF(85),//车辆自动到达下车点
    DROP(90),  //送客下车
    CANCEL_REQUEST(95), //取消请求
    CANCELLED_AT_DOOR(97),  //在门口取消
    CANCEL(100),    //取消
    PAUSED(200),    //暂停
    PAID(300),  //付款
}

/**
 * Linear scan over every constant; a code with no match, such as 15, gives null.
 */
fun getEnumFromValue(stateCode: Int): TripState?{
    for (tripState in TripState.values()) {
        if(tripState.state == stateCode) {
            return tripState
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
