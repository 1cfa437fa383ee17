/*
 * Drives the driver forms in FormDialog through the app's UI under Robolectric: the
 * start-of-shift, end-of-shift and pump forms, their mileage warnings and required fields, and how
 * server data and dates are shown. Each test gets a new StandIn server started from the seed and
 * stopped afterwards, so the submissions it reads are counted from zero. Helpers open a form from
 * the navigation drawer and wait for a new FormDialog. They also read the form's rows by label,
 * press its buttons, answer the warning dialog, and read submissions back from the server's
 * dispatcher state.
 */
package com.lanleza.androidmobility

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jetbrains.handson.mpp.mobile.Models.Form
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult
import com.lanleza.androidmobility.activities.FormDataResultHandler
import com.lanleza.androidmobility.activities.MainActivity
import com.lanleza.androidmobility.database.DB_Setting
import com.lanleza.androidmobility.fragments.FormDialog
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandIn
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The driver forms (job E1): every test starts from the seed, with the driver's AUTO_SHOW_FORMS on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class FormJobsTest {
    private lateinit var standIn: StandIn
    private lateinit var main: MainActivity

    @Before fun start() { standIn = AppRun.startStandIn() }
    @After fun stop() = standIn.stop()

    @Test
    fun aStartOfShiftFormIsSubmittedAndTheEndOfShiftFormFollowsIt() {
        val start = logInToTheStartForm()
        // The start form shows six rows in this order, and Shift time is prefilled with a time of
        // day as HH:mm.
        assertEquals(listOf("Vehicle", "Mileage", "Fuel level (%)", "Tires and lights checked", "Damage found (describe)", "Shift time"), rows().keys.toList())
        assertTrue(cell("Shift time").text.matches(Regex("\\d\\d:\\d\\d")))
        cell("Mileage").text = "12000"
        // The IME next action moves focus to the next row after a delay, which 600 ms of looper
        // time covers.
        cell("Mileage").onEditorAction(EditorInfo.IME_ACTION_NEXT)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(cell("Fuel level (%)").isFocused)
        cell("Tires and lights checked").performClick()
        cell("Damage found (describe)").text = "scratch"
        // Ticking the damage row's check box sends 1 as value0, next to the text as value1, which
        // gives 6 to 1|scratch.
        rows()["Damage found (describe)"]!!.findViewById<CheckBox>(R.id.formCellCheck).performClick()
        submit(start)
        // Only fields 2, 5 and 6 are compared. The mileage goes as value0, with an empty value1.
        assertEquals(mapOf(2 to "12000|", 5 to "1|", 6 to "1|scratch"), sent(0, true).filterKeys { it in setOf(2, 5, 6) })

        val end = open(R.id.nav_form_end, start)
        // Unlike the start form, the end form has no Tires row and adds two notes rows.
        assertEquals(listOf("Vehicle", "Mileage", "Fuel level (%)", "Damage found (describe)", "Shift time", "Notes", "End of shift notes"), rows().keys.toList())
        cell("Mileage").text = "11999"
        // 11999 is below the 12000 sent at the start, so the submit warns and names the last
        // value. OK on the warning leaves the form open for the correction below.
        assertTrue(warning().contains("last register value (12000)"))
        cell("Mileage").text = "12300"
        cell("End of shift notes").text = "All fine"
        submit(end)
        // The end form is the second submission, with its notes as field 9.
        assertEquals(mapOf(2 to "12300|", 9 to "All fine|"), sent(1, false).filterKeys { it in setOf(2, 9) })

        open(R.id.nav_form_start, end)
        // Opening the start form again refills it from the last start submission, check box
        // included.
        assertEquals("12000", cell("Mileage").text.toString())
        assertEquals("scratch", cell("Damage found (describe)").text.toString())
        assertTrue(rows()["Damage found (describe)"]!!.findViewById<CheckBox>(R.id.formCellCheck).isChecked)
    }

    @Test
    fun submitWarnsOnTheMileageAndNamesTheFirstMissingField() {
        val start = logInToTheStartForm()
        // Answering the empty-mileage warning with its negative button still does not send. A
        // toast names the first missing required field, and the form stays open.
        assertTrue(warning(DialogInterface.BUTTON_NEGATIVE).contains("Empty Mileage"))
        assertEquals("Required field missing: Mileage", AppRun.toastText())
        assertTrue(start.isAdded)
        // Cancel closes the form without sending anything.
        button(0).performClick()
        assertFalse(start.isAdded)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))   // the keyboard's delayed focus finds the form closed

        // No start-of-shift form was sent, so the last start mileage counts as 0 and 600 is too far above it.
        val end = open(R.id.nav_form_end, start)
        cell("Mileage").text = "600"
        // Here the negative button sends the form regardless, so it becomes submission 0, with
        // 600| as field 2.
        assertTrue(warning(DialogInterface.BUTTON_NEGATIVE).contains("Less than 500 more, from last starting mileage(0)"))
        AppRun.waitFor("the overridden form to be sent") { !end.isAdded }
        assertEquals("600|", sent(0, false)[2])
    }

    @Test
    fun aPumpReadingBelowTheLastOneWarns() {
        // Unlike logInToTheStartForm, this test does not set AUTO_SHOW_FORMS, and it opens the
        // pump form from the drawer.
        main = AppRun.logIn(AppRun.launch().get())!!.get()
        val pump = open(R.id.nav_form_pump, null)
        cell("Mileage").text = "1000"
        cell("Gallons").text = "10"
        submit(pump)
        // In the pump form the mileage is field 3.
        assertEquals("1000|", sent(0, false)[3])
        open(R.id.nav_form_pump, pump)
        assertEquals("1000", cell("Mileage").text.toString())
        cell("Mileage").text = "900"
        assertTrue(warning().contains("last register value (1000)"))
        cell("Mileage").text = "1000.5"
        // 1000.5 is not below the last value but is not whole either, which gives a different
        // warning.
        assertTrue(warning().contains("whole number"))
    }

    @Test
    fun formsAreShownWithTheirServerDateOrNoFormData() {
        logInToTheStartForm()
        // Calls the handler directly with hand-made results, as if the server had answered a
        // request for the pump form.
        val show = FormDataResultHandler(Form.FormType.PUMP, main, true)
        // An empty Form makes the handler toast No form data.
        show(BaseResult.Success(Form()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No form data", AppRun.toastText())

        show(BaseResult.Success(dated("")))
        shadowOf(Looper.getMainLooper()).idle()
        // Without a ServerDate, both the At row and the Time row stay empty.
        assertEquals(listOf("", ""), listOf(cell("At").text.toString(), cell("Time").text.toString()))

        show(BaseResult.Success(dated(""",  "ServerDate": 79980""")))
        shadowOf(Looper.getMainLooper()).idle()
        // ServerDate 79980 is taken as seconds: the Time row shows 79980_000 ms formatted as HH:mm
        // in the default time zone.
        assertEquals(SimpleDateFormat("HH:mm").format(Date(79980_000)), cell("Time").text.toString())
        // The pattern is fixed when FormDialog loads; here it takes the day-first order of DATE_FORMAT "1".
        val format = FormDialog::class.java.getDeclaredField("dateTimeFormat").apply { isAccessible = true }.get(null) as SimpleDateFormat
        val was = format.toPattern()
        format.applyPattern("dd/MM/yyyy HH:mm")
        try {
            // A touch on the At cell opens the date and time pickers inside the form.
            cell("At").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            val view = FormDialog.getLatestInstance().requireView()
            // DatePicker counts months from 0, so month 1 is shown as 02 in the expected text
            // below.
            view.findViewById<DatePicker>(R.id.formDialogDatePicker).updateDate(2025, 1, 3)
            view.findViewById<TimePicker>(R.id.formDialogTimePicker).apply { hour = 9; minute = 5 }
            // While the pickers show, button 1 is Select, and it writes the picked date and time
            // into the At cell.
            button(1).performClick()
            // The list binds its rows again (a scroll, another row selected): the picked date stays.
            (list().adapter as BaseAdapter).notifyDataSetChanged()
            assertEquals("03/02/2025 09:05", cell("At").text.toString())
        } finally {
            format.applyPattern(was)
        }
    }

    /**
     * Builds a pump form with one info row and one row of At and Time fields. The text passed in
     * is added after Groups, so a test can include a ServerDate or leave it out.
     */
    private fun dated(serverDate: String) = Json.decodeFromString(Form.serializer(), """{"Groups": [{"info": [{"id": 1, "Description": "Pump", "fieldType": 0}],
        "items": [[{"id": 2, "Description": "At", "fieldType": 5}, {"id": 3, "Description": "Time", "fieldType": 7}]]}]$serverDate}""")

    private fun logInToTheStartForm(): FormDialog {
        val login = AppRun.launch()
        // The setting must be written after launch, because launch clears the settings cache, and
        // before the login that reads it.
        DB_Setting.getSetting("AUTO_SHOW_FORMS", "1").settingValue = "1"   // as the driver sets it in Settings
        main = AppRun.logIn(login.get())!!.get()
        return shown(null)
    }

    /** FormDialog is first touched once MainActivity is up, as in the app (its date format reads it). */
    private fun shown(before: FormDialog?): FormDialog {
        // Waits for a FormDialog other than before, so reopening a form returns the new instance
        // and not the one being replaced.
        AppRun.waitFor("the form") { main.supportFragmentManager.fragments.any { it is FormDialog && it != before } }
        return FormDialog.getLatestInstance()
    }

    private fun open(item: Int, before: FormDialog?): FormDialog {
        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)
        return shown(before)
    }

    private fun list(): ListView = FormDialog.getLatestInstance().requireView().findViewById(R.id.formDialogListView)

    /** The form's rows by label, as the list shows them. */
    private fun rows(): Map<String, View> {
        // Idling first lets the list lay out its rows. Only rows that are laid out are children of
        // the ListView, so a row that is not laid out would be missing from the map.
        shadowOf(Looper.getMainLooper()).idle()
        val list = list()
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.formCellLabel).text.toString() }
    }

    /**
     * !! throws NullPointerException when no row has that label.
     */
    private fun cell(label: String): TextView = rows()[label]!!.findViewById(R.id.formCellValue)

    /** 0 is Cancel, 1 is Submit (or Select while the pickers show). */
    private fun button(i: Int): View = FormDialog.getLatestInstance().requireView().findViewById<LinearLayout>(R.id.formDialogButtonsLL).getChildAt(i)

    private fun submit(form: FormDialog) {
        button(1).performClick()
        // The form counts as sent once its dialog is no longer added.
        AppRun.waitFor("the form to be sent") { !form.isAdded }
    }

    /** Submits, and answers the mileage warning with the given button (OK by default); returns its message. */
    private fun warning(answer: Int = DialogInterface.BUTTON_POSITIVE): String {
        // The submit must raise an AlertDialog. After the chosen button and an idle, that dialog
        // must be gone, and its message is returned for the caller to check.
        button(1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(answer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        return shadowOf(dialog).message.toString()
    }

    /** The n-th submission the stand-in stored, as fieldID to "value0|value1". */
    private fun sent(n: Int, isStart: Boolean): Map<Int, String> {
        val state = JsonParser.parseString(URL("http://127.0.0.1:${standIn.httpPort}/dispatcher/state").readText()).asJsonObject
        // n counts from 0 over all submissions since this test's server started, and IsStart must
        // match the kind of form expected.
        val form = state.getAsJsonObject("Result").getAsJsonArray("formSubmissions")[n].asJsonObject
        assertEquals(isStart, form["IsStart"].asBoolean)
        return form.getAsJsonArray("Values").map { it as JsonObject }.associate { it["fieldID"].asInt to it["value0"].asString + "|" + it["value1"].asString }
    }
}
