/*
 * Defines a mutable driver form record that kotlinx.serialization can encode and decode.
 */
package com.jetbrains.handson.mpp.mobile.http.DataModels.Driver

import kotlinx.serialization.Serializable

/**
 * Property names, capitalization included, become the serialized keys, so renaming one changes the
 * expected format; nullable properties accept null but are still required.
 */
@Serializable
data class IQ_DriverForm(var id:Int,
                         var Description:String,
                         var fieldType:Int?,
                         var groupID:Int?,
                         var includeOnStartEnd:Int,
                         var DisplayOrder:Int?,
                         var formType:Int?,
                         var enabled:Boolean,
                         var HyperGroup:Int?,
                         var optional:Boolean?)
