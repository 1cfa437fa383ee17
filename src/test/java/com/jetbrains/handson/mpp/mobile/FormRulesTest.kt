package com.jetbrains.handson.mpp.mobile

import com.jetbrains.handson.mpp.mobile.Models.Form
import com.jetbrains.handson.mpp.mobile.Models.FormField
import com.jetbrains.handson.mpp.mobile.Models.ValueObject
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FormRulesTest {
    private val form = Json { ignoreUnknownKeys = true }.decodeFromString(Form.serializer(), """
        {"Groups":[{"info":[{"id":1,"Description":"Shift","fieldType":0}],
                    "items":[[{"id":2,"Description":"Mileage","fieldType":2,"includeOnStartEnd":2},
                              {"id":3,"Description":"Clean","fieldType":1,"includeOnStartEnd":0}]]}],
         "LastStartValues":[{"fieldID":2,"value0":"1200","value1":""},{"fieldID":2,"value0":"9","value1":""}],
         "ServerDate":80000}""")

    @Test
    fun aFormIsReadFilledAndCleared() {
        val group = form.groups[0]
        assertEquals("Shift", group.getInfoForForm(Form.FormType.DEFAULT.id)!!.Description)
        assertEquals(2, group.getItemsForForm(Form.FormType.PUMP.id).size)
        assertTrue(group.getItemsForForm(3).isEmpty())
        assertEquals("1200", form.findData(true, 2)!!.value0)
        assertNull(form.findData(false, 2))

        group.setValue(3, ValueObject().apply { value0 = "1" })
        val clean = group.items[0][1]
        assertTrue(clean.getValueBoolean(0, false))
        form.clearOldValues()
        assertEquals("none", clean.getValue(0, "none"))
    }

    @Test
    fun booleanTextIsStoredAsOneOrZero() {
        val field = FormField()
        field.setValue("True")
        assertEquals("1", field.getValue(0, ""))
        field.setValue("FALSE", "note")
        assertEquals("0", field.getValue(0, ""))
        assertEquals("note", field.getValue(1, ""))
        assertFalse(field.getValueBoolean(0, true))
        field.setValue("yes")
        assertFalse(field.getValueBoolean(0, true))
    }

    @Test
    fun unknownIdsGiveNoTypeOrTheDefaultForm() {
        assertNull(FormField.FieldType.fromID(-1))
        assertEquals(FormField.IncludeType.BOTH, FormField.IncludeType.fromID(2))
        assertEquals(Form.FormType.DEFAULT, Form.FormType.fromID(9))
        assertNull(getFormTypeFromId(9))
    }
}
