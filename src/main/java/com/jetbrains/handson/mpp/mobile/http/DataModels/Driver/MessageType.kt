/*
 * Message kinds, each tied to a fixed integer code.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

enum class MessageType(val code: Int) {
    NONE(0),
    TRIP_RELOAD(1),
    FORCE_LOGOUT(2),
    FORCE_LOGOUT_INACTIVE(3),
    /**
     * Codes differ from ordinals from here on: SOS has ordinal 4 but code 10.
     */
    SOS(10),
    NORMAL(20),
    TRIP_MSG(30),
    TRIP_CANCEL(40),
    WRONG_ARRIVE(45),
    WRONG_DROP_OFF(50),
    WRONG_PICK_UP(60),
    NO_CARNO(70),
    CARNO_ASSIGNED(71),
    CCENTER_NORMAL(100),
    CCENTER_FORCE_LOG_OUT(110),
}
