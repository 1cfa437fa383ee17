/*
 * Serializable form holding groups of nested field lists plus saved start and end values. The type
 * is kept as a raw Int and decoded with FormType.fromID.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Form {
    enum class FormType(val id:Int) {
        DEFAULT(1),
        PUMP(2);

        fun id() : Int = id

        companion object {
            // falls back to DEFAULT for unknown ids
            fun fromID(v:Int) : FormType {
                // Linear scan where the first matching id wins, so 2 gives PUMP and 7 gives
                // DEFAULT.
                for (e in FormType.values()) {
                    if(e.id() == v)
                        return e
                }
                return DEFAULT
            }
        }
    }

    @SerialName("Groups") var groups:List<FormGroup> = emptyList()
    /**
     * Holds the raw id, 1 by default, rather than the enum.
     */
    var formType:Int = FormType.DEFAULT.id()
    var LastStartValues:List<ValueObjectWithID> = emptyList()
    var LastEndValues:List<ValueObjectWithID> = emptyList()
    var ServerDate:Long ? = null
    var PendingFormDate:Long ? = null

    fun clearOldValues() { // set values to null for every field of every group
        groups.forEach {
            it.items.forEach {
                it.forEach {
                    it.values = null
                }
            }
        }
    }

    /**
     * Picks the start or end list by isStart and returns the first entry whose fieldID equals id,
     * or null if none matches.
     */
    fun findData(isStart:Boolean, id: Int): ValueObject ? {
        val savedValues = when(isStart) {
            true -> LastStartValues
            else -> LastEndValues
        }
        savedValues.forEach {
            if(it.fieldID == id)
                return it
        }
        return null
    }
}
