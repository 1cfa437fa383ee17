/*
 * A serializable form field model holding integer metadata, which defaults to -1, and an optional
 * ValueObject with up to two string values. Nested enums map integer ids to field kinds and
 * start/end inclusion. The setters store "TRUE"/"FALSE" as "1"/"0" in value0, and the getters
 * return a caller-supplied default when no ValueObject is set.
 */
package com.jetbrains.handson.mpp.mobile.Models

import kotlinx.serialization.Serializable

@Serializable
class FormField {
    var id: Int = -1

    var Description: String = ""

    var fieldType: Int = -1

    var groupID: Int = -1

    var includeOnStartEnd: Int = -1

    var DisplayOrder: Int = -1

    var formType: Int = -1

    var enabled: Boolean? = null

    var HyperGroup: Int? = null

    var optional:Boolean? = null

    enum class FieldType(val id: Int){
        GROUP(0) ,
        CHECK(1),
        INTEGER(2),
        DOUBLE(3),
        STRING(4),
        DATETIME(5),
        CHECK_AND_STRING(6),
        TIME(7);

        companion object {
            /**
             * Scans the constants in order and returns null for an id no constant has, e.g.
             * fromID(8) gives null.
             */
            fun fromID(v:Int): FieldType? {
                for( types in values()){
                    if (types.id === v){
                        return types
                    }
                }
                return null
            }
        }
    }

    enum class IncludeType(val id: Int){
        START(0),
        END(1),
        BOTH(2);

        companion object {
            fun fromID(v:Int): IncludeType? {
                for( types in values()){
                    if (types.id === v){
                        return types
                    }
                }
                return null
            }
        }
    }

    var values: ValueObject? = null


    /**
     * Only vIdx 0 selects value0; any other index, such as 1 or 5, returns value1.
     */
    fun getValue(vIdx: Int,defValue: String):String{
        if (values != null) {
            return if (vIdx==0){
                values!!.value0
            }else{
                values!!.value1
            }
        }else {
            return defValue
        }
    }

    fun getValueBoolean(vIdx: Int,defValue: Boolean):Boolean{
        return try {
            // When values is null, the default comes back as "true" or "false" text and is parsed
            // below. For example, "1" gives true, "0" gives false, and "yes" gives false because
            // toBoolean only accepts "true" in any case.
            val value = getValue(vIdx,defValue.toString())
            // "1"/"TRUE" and "0"/"FALSE" are accepted besides the plain boolean text
            value == "1" || value.uppercase() == "TRUE" || value != "0" && value.uppercase() != "FALSE" && value.toBoolean()
        } catch (nfe: NumberFormatException) {
            defValue
        }
    }

    fun setValue(value: String){
        // Each call replaces the whole ValueObject, discarding any earlier value1.
        this.values = ValueObject()
        if (value.uppercase() == "TRUE"){
            this.values!!.value0 = "1"
        } else if (value.uppercase() == "FALSE"){
            this.values!!.value0 = "0"
        } else {
            this.values!!.value0 = value
        }
    }
    fun setValue(value0: String,value1: String){
        this.values = ValueObject()
        if (value0.uppercase() == "TRUE"){
            this.values!!.value0 = "1"
        } else if (value0.uppercase() == "FALSE"){
            this.values!!.value0 = "0"
        } else {
            this.values!!.value0 = value0
        }
        // value1 is stored as given, without the TRUE/FALSE normalization applied to value0.
        this.values!!.value1 = value1
    }
}
