/*
 * Shows a Form as a full-screen fragment whose ListView lists each visible group header followed
 * by its fields, lets the user edit them, checks mileage and posts the values to the server. The
 * adapter builds its rows from the form and isStart, then text watchers, checkbox listeners and
 * the date/time picker overlay write input straight into the FormField objects, which sendForm
 * later reads instead of the views. The Cancel and Submit buttons are created in onCreateView with
 * no handlers; the first onStart runs the show listener that attaches them, and both change
 * meaning while showingDates is true. Submitting checks mileage for PUMP and DEFAULT forms, then
 * required fields, then sends through a retry dialog and hides the fragment when the server
 * reports success.
 */
package com.lanleza.androidmobility.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.activities.MainActivity;
import com.lanleza.androidmobility.dialogs.CommDialogRetry;
import com.lanleza.androidmobility.utils.Keyboard;
import com.lanleza.androidmobility.utils.TextWatcherHandler;
import com.jetbrains.handson.mpp.mobile.Models.Form;
import com.jetbrains.handson.mpp.mobile.Models.FormField;
import com.jetbrains.handson.mpp.mobile.Models.FormGroup;
import com.jetbrains.handson.mpp.mobile.Models.SubmitForm;
import com.jetbrains.handson.mpp.mobile.Models.ValueObject;
import com.jetbrains.handson.mpp.mobile.Models.ValueObjectPost;
import com.jetbrains.handson.mpp.mobile.http.DriverAPI;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

/**
 * A Fragment laid out like a dialog: MainActivity shows and hides it, and its buttons sit in a map
 * keyed by the AlertDialog BUTTON_ constants, though no AlertDialog holds them.
 */
public class FormDialog extends Fragment {

    /**
     * The form being edited, set only by createInstance; it must be set before onCreateView,
     * because the adapter builds its rows from it and a null form gives an empty list.
     */
    private Form _form;
    /**
     * Created in onCreateView; sendForm and the mileage checks read their values from its rows.
     */
    private FormDialogAdapter formDialogAdapter;
    private DialogInterface.OnShowListener onShowListener;
    /**
     * True for a start form, false for an end form: it picks which DEFAULT fields appear, which
     * stored values are loaded and which mileage rules apply, and it is sent with the SubmitForm.
     */
    private boolean isStart;
    /**
     * Cancel and Submit buttons keyed by AlertDialog.BUTTON_NEGATIVE and BUTTON_POSITIVE;
     * setButton replaces the entry for a key.
     */
    private final HashMap<Integer, Button> buttons = new HashMap<>();

    /**
     * True while the picker overlay is shown; Submit then commits the picked value and Cancel
     * closes the overlay instead of the form.
     */
    private boolean showingDates;
    /**
     * Overlay holding both pickers, faded in by date and time cells and faded out by
     * positiveDateClick or cancelDateClick.
     */
    private View formDialogPickersLL;
    private ListView listView = null;
    private TimePicker formDialogTimePicker;
    private DatePicker formDialogDatePicker;

    /**
     * Set together with _selectedField by the touch handler of a date or time cell;
     * positiveDateClick writes the picked value into both.
     */
    private EditText _selectedEditText;
    private FormField _selectedField;
    private int _selectedFieldIndex;
    /**
     * Built once when the class loads, so MainActivity.getInstance() must already return an
     * instance by the first time FormDialog is used. positiveDateClick writes the picked date with
     * it, so the month/day order follows DATE_FORMAT.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(MainActivity.getInstance().DATE_FORMAT + "/yyyy HH:mm", Locale.US);
    /**
     * 24-hour time used for TIME cells, both to show values and, through getValueDate, to read
     * them back.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private CommDialogRetry commDialogRetrydlg;

    /**
     * Makes onStart run the show listener only once, so the button handlers are attached a single
     * time even if the fragment starts again.
     */
    private boolean initial = true;
    /**
     * The instance most recently built by createInstance, returned by getLatestInstance; nothing
     * here clears it.
     */
    private static FormDialog _latestInstance;
    /**
     * Largest rise over the stored start mileage that an end DEFAULT form accepts without a
     * warning; a start of 1000 allows up to 1500.
     */
    int intervalDiff = 500;

    public static FormDialog getLatestInstance() {
        return _latestInstance;
    }

    /**
     * Clears the form's old values before handing it over, then stores the form and isStart on a
     * new fragment; calculateData loads any stored values for the chosen start or end side once
     * the view is created.
     */
    public static FormDialog createInstance(Context context, Form form, boolean isStart) {
        FormDialog formDialog = new FormDialog();
        form.clearOldValues();

        formDialog._form = form;
        formDialog.isStart = isStart;
        _latestInstance = formDialog;
        return formDialog;
    }

    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    /**
     * onCreateView has run by now, so the listener it set can reach both buttons; the null
     * argument is not used by that listener.
     */
    public void onStart() {
        super.onStart();
        if (initial) {
            initial = false;
            onShowListener.onShow(null);
        }
    }

    /**
     * Hands the fragment to the hosting MainActivity to display; getActivity() must return a
     * MainActivity at this point.
     */
    public void show() {
        MainActivity activity = (MainActivity) getActivity();
        activity.showFragment(this);
    }

    /**
     * Closes the picker overlay without writing anything: at fade start Submit gets its label back
     * and showingDates is cleared, so the next press submits; the overlay is set GONE when the
     * fade ends, so it no longer takes touches.
     */
    private void cancelDateClick() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(formDialogPickersLL, "alpha", 1.0f, 0.0f);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.submit);
                showingDates = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                formDialogPickersLL.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }

    /**
     * Returns null for a key that setButton has not stored yet.
     */
    private Button getButton(int buttonType) {
        return buttons.get(buttonType);
    }

    /**
     * Hides the fragment through MainActivity rather than removing it here.
     */
    private void dismiss() {
        MainActivity activity = (MainActivity) getActivity();
        activity.hideFragment(this);
    }

    /**
     * Removes any earlier button for the key from its parent, then adds a new one to the button
     * row with width 0 and weight 1, so the buttons share the row evenly. The listener passed here
     * is null; the show listener attaches the real handlers later.
     */
    private void setButton(View v, int key, String title, final View.OnClickListener listener) {
        Button old = getButton(key);
        if (old != null && old.getParent() != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }

        ColorStateList colors = getResources().getColorStateList(R.color.dialog_button_bg);

        Button btn = new Button(getActivity());
        btn.setText(title);
        btn.setOnClickListener(listener);
        btn.setTextColor(colors);
        btn.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout ll = v.findViewById(R.id.formDialogButtonsLL);
        ll.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        buttons.put(key, btn);
    }

    /**
     * Commits the picked value as the overlay fades out. DATETIME fields take date and time
     * through dateTimeFormat; a TIME field gets zero-padded hours and minutes only. Both the
     * EditText and the field are set because date and time cells get no text watcher in getView.
     */
    private void positiveDateClick() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(formDialogPickersLL, "alpha", 1.0f, 0.0f);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.submit);
                showingDates = false;
                String formattedDate = null;

                int hours = formDialogTimePicker.getCurrentHour();
                int minutes = formDialogTimePicker.getCurrentMinute();
                if (_selectedField.getFieldType() == FormField.FieldType.DATETIME.getId()) {
                    // DatePicker months are zero-based
                    int month = formDialogDatePicker.getMonth() + 1;
                    int day = formDialogDatePicker.getDayOfMonth();
                    int year = formDialogDatePicker.getYear();

                    // Written in dateTimeFormat's order (DATE_FORMAT). For example, hours 9 and
                    // minutes 5 give "09:05" at the end of the string.
                    formattedDate = dateTimeFormat.format(new GregorianCalendar(year, month - 1, day, hours, minutes).getTime());
                } else {
                    // For example 7 and 30 give "07:30".
                    formattedDate = String.format("%02d:%02d", hours, minutes);
                }
                _selectedEditText.setText(formattedDate);
                _selectedField.setValue(formattedDate);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                formDialogPickersLL.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }


    /**
     * Builds the list, the picker overlay and the two buttons. The show listener must be set
     * before onStart calls it, and both buttons must exist by then, since it looks them up by key.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own size is not applied; full-size params are
        // set on the root below.
        View v = inflater.inflate(R.layout.form_dialog, null);

        //Disable touch outside
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch that reaches the root, so touches on empty areas do not
                // pass to views behind the fragment.
                return true;
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);

        listView = v.findViewById(R.id.formDialogListView);
        formDialogAdapter = new FormDialogAdapter();

        listView.setAdapter(formDialogAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // When a row becomes selected, focus moves to that row's formCellValue view.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                EditText cv = view.findViewById(R.id.formCellValue);
                cv.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        formDialogPickersLL = v.findViewById(R.id.formDialogPickersLL);
        formDialogPickersLL.setSoundEffectsEnabled(false);
        // The empty click listener makes the overlay clickable, so taps on it are consumed and do
        // not reach the list under it; the click sound is off because nothing happens.
        formDialogPickersLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        formDialogTimePicker = formDialogPickersLL.findViewById(R.id.formDialogTimePicker);
        formDialogDatePicker = formDialogPickersLL.findViewById(R.id.formDialogDatePicker);

        // Attaches the real button handlers; onStart runs this once, after both buttons exist.
        setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                Button btn = getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While the overlay is up, Submit only commits the picked date or time and
                        // never submits.
                        if (showingDates)
                        {
                            positiveDateClick();
                        }
                        else
                        {
                            // Used when no stored mileage is found, so the new reading is compared
                            // against 0.
                            String currentMile="0";

                            // PUMP forms compare row 1 against the stored end-side value for id 3.
                            // Row 0 is always a group header, since calculateData adds each header
                            // before its fields. Example: stored 1200 and entered 1250 give diff
                            // 50 and the form is sent; entered 1200 gives 0 and a warning.
                            if (_form.getFormType() == Form.FormType.PUMP.getId()) {
                                ValueObject data = _form.findData(false, 3);


                                if (data != null)
                                    currentMile = data.getValue0();

                                String newMileage = formDialogAdapter._data.get(1).getValues().getValue0();

                                if (!newMileage.isEmpty()) {
                                    // An empty stored value skips the comparison and sends at
                                    // once.
                                    if(!currentMile.isEmpty()){
                                        // A reading that is not a whole number warns as well.
                                        try {
                                            int diff = Integer.parseInt(newMileage) - Integer.parseInt(currentMile);
                                            if (diff > 0) {
                                                sendForm();
                                            } else {
                                                showMileageDialog( "Please enter mileage correctly.\n"+"\n" +
                                                        "TIP: Mileage can not be less than last register value (" + currentMile + ")\n"+"\n"+
                                                        "This form has not been submitted.");
                                            }
                                        } catch (NumberFormatException e) {
                                            showMileageDialog( "Please enter mileage correctly.\n"+"\n" +
                                                    "TIP: Mileage must be a whole number\n"+"\n"+
                                                    "This form has not been submitted.");
                                        }
                                    }
                                    else
                                        sendForm();
                                } else {
                                    showMileageDialog( "Please enter mileage correctly.\n"+"\n" +
                                            "TIP: Empty Mileage field not allowed\n"+"\n"+
                                            "This form has not been submitted.");
                                }
                            }
                            else if (_form.getFormType() == Form.FormType.DEFAULT.getId()) {
                                // DEFAULT forms compare against the stored start-side value for id
                                // 2, on both start and end forms.
                                ValueObject data = _form.findData(true, 2);

                                if (data != null)
                                    currentMile = data.getValue0();

                                String newMileage = Objects.requireNonNull(formDialogAdapter._data.get(1).getValues()).getValue0();
                                Integer diff;
                                if (!newMileage.isEmpty()) {
                                    if(!currentMile.isEmpty()){
                                        try {
                                             diff = Integer.parseInt(newMileage) - Integer.parseInt(currentMile);
                                            // A start form only needs the reading to go up; an end
                                            // form must also stay within intervalDiff. With a
                                            // stored 1000, an end reading of 1400 gives 400 and is
                                            // sent, 1600 gives 600 and warns, 1000 gives 0 and
                                            // warns.
                                            if (isStart) {
                                                if (diff > 0) {
                                                    sendForm();
                                                } else {
                                                    showMileageDialog( "Please enter mileage correctly.\n"+"\n" +
                                                            "TIP: Mileage can not be less than last register value (" + currentMile + ")"+"\n\n" +
                                                            "This form has not been submitted.");
                                                }
                                            } else {
                                                if(diff>0){
                                                    if(diff>intervalDiff){
                                                        showMileageDialog( "Please enter mileage correctly.\n"+"\n" +
                                                                "TIP: Less than "+intervalDiff+" more, from last starting mileage(" + currentMile + ") and try again!\n"+"\n" +
                                                                "This form has not been submitted.");
                                                    }else {
                                                        sendForm();
                                                    }
                                                }else {
                                                    showMileageDialog( "Please enter mileage correctly.\n"+"\n" +
                                                            "TIP: Mileage can not be less than last register value (" + currentMile + ")"+"\n\n" +
                                                            "This form has not been submitted.");
                                                }
                                            }
                                        }
                                        catch (Exception e){
                                            // Here a reading that fails to parse is only logged:
                                            // no warning appears and nothing is sent.
                                            Log.d("lef123", "onClick: "+e.getMessage());
                                        }
                                    }
                                    else
                                        sendForm();
                                } else {
                                    showMileageDialog( "Please enter mileage correctly.\n"+"\n" +
                                            "TIP: Empty Mileage field not allowed\n"+"\n" +
                                            "This form has not been submitted.");
                                }
                            }
                        }
                    }
                });

                // Cancel closes the overlay when it is up, otherwise hides the whole form.
                btn = getButton(AlertDialog.BUTTON_NEGATIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (showingDates)
                            cancelDateClick();
                        else
                            dismiss();
                    }
                });
            }
        });

        // Cancel is added before Submit, so it comes first in the button row.
        setButton(v, AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), null);
        setButton(v, AlertDialog.BUTTON_POSITIVE, getString(R.string.submit), null);

        return v;
    }

    /**
     * Each warning can be overridden: "Override" sends the form anyway, while "OK" only closes the
     * warning and leaves the form open.
     */
    private void showMileageDialog(String message) {
        new AlertDialog.Builder(getContext())
                .setTitle("Warning")
                .setIcon(R.drawable.ic_baseline_warning_24)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("Override", (dialog, whichButton) -> {
                    sendForm();
                })
                .setPositiveButton("OK", null).show();

    }

    /**
     * Reads values from the FormField objects, which the cell listeners keep current, not from the
     * views. Group headers and fields with no values object are skipped before any check. The
     * first required field found empty stops the whole submission with a toast; the retry dialog
     * is built and shown only if the loop ends without finding one.
     */
    private void sendForm() {
        SubmitForm submitForm = new SubmitForm();
        submitForm.setFormType(_form.getFormType());
        submitForm.setIsStart(isStart);

        for (FormField field : formDialogAdapter._data) {
            try {
                if (field.getFieldType() == FormField.FieldType.GROUP.getId())
                    continue;

                if (field.getValues() == null)
                    continue;

                ValueObjectPost vp = new ValueObjectPost().set(
                        field.getId(),
                        field.getValues()
                );

                if (field.getFieldType() == FormField.FieldType.CHECK_AND_STRING.getId())
                {
                    boolean valueCheck = field.getValueBoolean(0, false);
                    String textCheck = field.getValue(1, "");

                    // A required check-and-text field needs both the box checked (value 0) and
                    // non-empty text (value 1); a checked box with no text, or text with the box
                    // unchecked, still counts as missing.
                    if ( (! field.getOptional()) && ( (valueCheck == false) || (textCheck.isEmpty()) ))
                    {
                        showRequiredFieldMissingDialog(field);
                        return;
                    }

                    submitForm.getValues().add(vp);
                }
                else {
                    // Every other field type is judged only by its first value.
                    String value = field.getValue(0, "");
                    if ( (! field.getOptional()) && ( value.isEmpty()) ) {
                        showRequiredFieldMissingDialog(field);
                        return;
                    }
                    submitForm.getValues().add(vp);
                }
            }

            catch (Exception e) {
                // a field that can't be read is left out of the submission
            }
        }

        // Assigned before show(), so the request and cancel callbacks can reach the dialog through
        // the field.
        commDialogRetrydlg = new CommDialogRetry(getActivity(), R.string.posting_form_data, R.string.please_wait, R.string.comm_error_retry, new CommDialogRetry.ICommDialogRetry() {

            public void OnPerformRequest()
            {
                DriverAPI driverAPI = new DriverAPI();
                // The response callback moves onto the UI thread before touching any dialog. A
                // null response, a null result and a false result all count as failures for the
                // retry dialog; only a true result closes both the retry dialog and the form.
                driverAPI.pushFormsData(submitForm, response -> {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ( (response == null) || (response.getResult() == null) )
                                commDialogRetrydlg.requestFailed();
                            else
                            {
                                if (response.getResult())
                                {
                                    commDialogRetrydlg.dismiss();
                                    dismiss();
                                }
                                else
                                    commDialogRetrydlg.requestFailed();
                            }
                        }
                    });

                    // The callback is a Kotlin function returning Unit, so Java has to return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
            }

            // Cancel was pressed
            public void OnCancelRetry()
            {
                // Dismisses the retry dialog on the UI thread and drops the reference; the form
                // itself stays open.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commDialogRetrydlg != null)
                            commDialogRetrydlg.dismiss();
                        commDialogRetrydlg = null;
                    }
                });
            }

        });

        commDialogRetrydlg.show();
    }

    /**
     * Shows a long toast, not a dialog, naming the field by its description.
     */
    private void showRequiredFieldMissingDialog(FormField field) {
        Toast.makeText(getActivity(),
                getString(R.string.required_dialog_missing, field.getDescription()),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Adapter holding the form's rows. It also drives keyboard focus: firstField gets the keyboard
     * once, then the Next action moves focus row by row through selected.
     */
    private class FormDialogAdapter extends BaseAdapter {

        /**
         * First field kept by calculateData; showKeyboard focuses it and then clears it.
         */
        private FormField firstField;
        private EditText previousEditText;
        /**
         * Row index to focus on the next rebind, set by the Next action; -1 means none.
         */
        private int selected = -1;
        /**
         * DATETIME fields already stamped with the server date; add returns false for these, so a
         * rebind does not overwrite a picked date.
         */
        private final HashSet<FormField> datedFields = new HashSet<>();

        /**
         * Rows in display order: each shown group's header followed by its shown fields.
         */
        private ArrayList<FormField> _data;

        FormDialogAdapter() {
            calculateData();
        }

        /**
         * A group is dropped whole when it has no header for the form type or its header is
         * hidden, and then none of its fields are checked. Each kept field gets any stored value
         * for its id on the current start or end side; lookup or copy errors are printed and the
         * field keeps what it had.
         */
        private void calculateData() {
            _data = new ArrayList<>();

            if (_form == null)
                return;

            boolean isFirst = true;

            for (FormGroup group : _form.getGroups()) {

                FormField groupHeader  = group.getInfoForForm(_form.getFormType());
                if (groupHeader == null)
                    continue;

                if (!shouldShow(_form.getFormType(), groupHeader.getIncludeOnStartEnd(), isStart))
                    continue;

                _data.add(groupHeader);

                for (FormField field : group.getItemsForForm(_form.getFormType())) {
                    if (!shouldShow(_form.getFormType(), field.getIncludeOnStartEnd(), isStart))
                        continue;

                    _data.add(field);

                    if (isFirst) {
                        firstField = field;
                        isFirst = false;
                    }

                    ValueObject data = null;
                    try {
                        data = _form.findData(isStart, field.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        data = null;
                    }

                    if (data == null)
                        continue;

                    try {
                        field.setValues(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * For DEFAULT forms, BOTH always shows, START only on a start form and END only on an end
         * form; any other mode hides the field. PUMP shows everything. Example: an END field on a
         * start DEFAULT form returns false.
         */
        private boolean shouldShow(int formType, int mode, boolean isStart) {

            Form.FormType dataType = Form.FormType.Companion.fromID(formType);
            switch (dataType) {
                case DEFAULT:
                    if (mode == FormField.IncludeType.BOTH.getId())
                        return true;
                    if (isStart && (mode == FormField.IncludeType.START.getId()))
                        return true;
                    if (!isStart && (mode == FormField.IncludeType.END.getId()))
                        return true;
                    break;
                case PUMP:
                    return true;
            }

            return false;
        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public FormField getItem(int i) {
            return _data.get(i);
        }

        /**
         * Every row reports id 0; nothing in this class reads row ids.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Builds or reuses a row and binds its field. A recycled view is reused only if its tag
         * holds the same field type, because each type uses its own layout and the code below
         * expects that layout's child views.
         */
        public View getView(int i, View view, ViewGroup parent) {
            FormField field = _data.get(i);

            int fieldType = field.getFieldType();

            if ((view == null) || (view.getTag() == null) || (!view.getTag().equals(fieldType))) {
                LayoutInflater li = LayoutInflater.from(getActivity());

                if (fieldType == FormField.FieldType.GROUP.getId()) {
                    view = li.inflate(R.layout.form_group_cell, null);
                }
                else if (fieldType == FormField.FieldType.CHECK.getId()) {
                    view = li.inflate(R.layout.form_check_cell, null);
                }
                else if ( (fieldType == FormField.FieldType.DOUBLE.getId()) || (fieldType == FormField.FieldType.INTEGER.getId()) || (fieldType == FormField.FieldType.STRING.getId()) ) {
                    view = li.inflate(R.layout.form_text_cell, null);
                }
                else if (fieldType == FormField.FieldType.CHECK_AND_STRING.getId()) {
                    view = li.inflate(R.layout.form_check_string_cell, null);
                }
                else {
                    view = li.inflate(R.layout.form_datetime_cell, null);
                }
            }

            view.setTag(fieldType);

            TextView tv = view.findViewById(R.id.formCellLabel);
            tv.setText(field.getDescription());

            if (fieldType == FormField.FieldType.CHECK.getId())
            {
                CheckBox cb = view.findViewById(R.id.formCellValue);
                // The tag is set before setChecked, so a listener left from the view's earlier
                // bind writes into this field, and only the value it is being given.
                cb.setTag(field);
                cb.setChecked(field.getValueBoolean(0, false));

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) { FormField field = (FormField)compoundButton.getTag();
                        // Stored as the text "true" or "false".
                        field.setValue(String.valueOf(isChecked));
                    }
                });

            }
            else if (fieldType == FormField.FieldType.CHECK_AND_STRING.getId()) {
                CheckBox cb = view.findViewById(R.id.formCellCheck);
                cb.setTag(field);
                cb.setChecked(field.getValueBoolean(0, false));

                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) { FormField field = (FormField)compoundButton.getTag();
                        // Keeps the text in value 1 while the check state replaces value 0.
                        field.setValue(String.valueOf(isChecked), field.getValue(1, ""));
                    }
                });

                EditText cv = view.findViewById(R.id.formCellValue);
                String data = field.getValue(1, "");

                TextWatcherHandler.sharedInstance().addSoleTextChangedListener(cv, new FormFieldTextWatcher(field));
                cv.setText(data);

                // showKeyboard runs before setNext, so a row chosen by Next is focused even when
                // setNext then clears selected.
                showKeyboard(field, cv, i);

                setNext(cv, i);
            }
            else if ( (fieldType == FormField.FieldType.DOUBLE.getId()) || (fieldType == FormField.FieldType.INTEGER.getId()) || (fieldType == FormField.FieldType.STRING.getId()) ) {
                EditText cv = view.findViewById(R.id.formCellValue);

                String data = field.getValue(0, "");

                // DOUBLE allows a decimal point, STRING any text, INTEGER digits only.
                if (fieldType == FormField.FieldType.DOUBLE.getId())
                    cv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else if (fieldType == FormField.FieldType.STRING.getId())
                    cv.setInputType(InputType.TYPE_CLASS_TEXT);
                else
                    cv.setInputType(InputType.TYPE_CLASS_NUMBER);

                TextWatcherHandler.sharedInstance().addSoleTextChangedListener(cv, new FormFieldTextWatcher(field));
                cv.setText(data);

                showKeyboard(field, cv, i);

                setNext(cv, i);
            }
            else if (fieldType == FormField.FieldType.DATETIME.getId()) {
                EditText cv = view.findViewById(R.id.formCellValue);
                // The server date is in seconds and Date expects milliseconds. The value is
                // written into the field the first time the row is bound, replacing what was
                // there; later binds show the field's value, such as a picked date.
                Long serverDate = _form.getServerDate() != null ? _form.getServerDate() * 1000 : null;
                Date date = serverDate != null? new Date(serverDate): null;

                cv.setTag(field);

                if (date != null && datedFields.add(field)) {
                    String dateS = dateTimeFormat.format(date);
                    field.setValue(dateS);
                }
                cv.setText(field.getValue(0, ""));
                // Touching the cell opens the picker overlay with both pickers instead of editing
                // text; returning true consumes the touch.
                cv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        FormField field = (FormField) view.getTag();

                        _selectedEditText = cv;
                        _selectedField = field;
                        _selectedFieldIndex = 0;
                        ObjectAnimator anim = ObjectAnimator.ofFloat(formDialogPickersLL, "alpha", 0.0f, 1.0f);

                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Set at fade start, not at the end, so Submit and Cancel switch
                                // to picker behaviour at once.
                                showingDates = true;
                                getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.select);
                                formDialogPickersLL.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim.start();

                        formDialogPickersLL.findViewById(R.id.formDialogDatePicker).setVisibility(View.VISIBLE);
                        return true;
                    }
                });

            }
            else if (fieldType == FormField.FieldType.TIME.getId()) {
                EditText cv = view.findViewById(R.id.formCellValue);

                // An empty or unparseable value gives null, and then the server time of day, if
                // there is one, is written into the field.
                Long fieldDateVal = getValueDate(field.getValue(0, ""), true);
                if (  (fieldDateVal == null)  && (_form.getServerDate() != null) ) {
                    // Get time of the day, in milliseconds as Date takes it
                    fieldDateVal = (_form.getServerDate() % 86400) * 1000;
                    // For example a server date of 90000 seconds leaves 3600 seconds, which
                    // becomes 3600000 milliseconds before formatting.
                    field.setValue(timeFormat.format(new Date(fieldDateVal)));
                }

                Date date = fieldDateVal != null ? new Date(fieldDateVal) : null;

                cv.setTag(field);
                // Shows the time reformatted, or blank when there is neither a value nor a server
                // date.
                cv.setText(date != null ? timeFormat.format(date) : "");
                // Same overlay as the date cell, but the date picker is hidden, and
                // positiveDateClick writes only hours and minutes because the field is not
                // DATETIME.
                cv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        FormField field = (FormField) view.getTag();

                        _selectedEditText = cv;
                        _selectedField = field;
                        _selectedFieldIndex = 0;

                        ObjectAnimator anim = ObjectAnimator.ofFloat(formDialogPickersLL, "alpha", 0.0f, 1.0f);

                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                showingDates = true;
                                getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.select);
                                formDialogPickersLL.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim.start();

                        formDialogPickersLL.findViewById(R.id.formDialogDatePicker).setVisibility(View.GONE);
                        return true;
                    }
                });
            }

            return view;
        }

        /**
         * Parses with the time format when time is true, else the date-time format, and returns
         * epoch milliseconds, or null when parsing fails, as for an empty value. Only the time
         * format is asked for in this class.
         */
        private Long getValueDate(String valueAsString, boolean time) {
            SimpleDateFormat sdf = time ? timeFormat : dateTimeFormat;
            try {
                return sdf.parse(valueAsString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Sets the keyboard action of a text cell from the type of the next row. If that row takes
         * typed input, Next selects it and the rebind focuses it; otherwise Done hides the
         * keyboard. Example: an INTEGER row followed by a STRING row gets Next, and one followed
         * by a group header gets Done. The last row gets no action set.
         */
        private void setNext(EditText cv, final int position) {
            if (getCount() <= position+1)
                return;

            boolean isEntry = false;

            int fieldType = getItem(position + 1).getFieldType();

            if ( (fieldType == FormField.FieldType.DOUBLE.getId()) || (fieldType == FormField.FieldType.INTEGER.getId()) || (fieldType == FormField.FieldType.STRING.getId()) || (fieldType == FormField.FieldType.CHECK_AND_STRING.getId()) ) {
                isEntry = true;
            }

            if (isEntry) {
                cv.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
                cv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i ==  EditorInfo.IME_ACTION_NEXT) {
                            selectPosition(position + 1);
                            return true;
                        }
                        return false;
                    }
                });

            }
            else {
                // Cleared without a rebind: this runs while the list binds its rows.
                selected = -1;
                cv.setImeActionLabel(getString(R.string.ok), EditorInfo.IME_ACTION_DONE);
                cv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (i ==  EditorInfo.IME_ACTION_DONE) {

                            Keyboard.hideKeyboard(getActivity());

                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Rebinding every row is what lets showKeyboard see the new index when that row's getView
         * runs again.
         */
        private void selectPosition(int i) {
            selected = i;
            notifyDataSetChanged();
        }

        /**
         * Only the first field or the selected row gets focus. Focus and the soft-keyboard request
         * run 500 ms later from the EditText's queue, not during the bind; firstField is cleared
         * then, so later binds skip it.
         */
        private void showKeyboard(FormField field, EditText cv, int i) {
            if (field.equals(firstField) || (i == selected)) {

                cv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("", "Showing keyboard");
                        cv.requestFocus();
                        InputMethodManager imm = (InputMethodManager) cv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(cv, InputMethodManager.SHOW_IMPLICIT);
                        firstField = null;
                    }
                }, 500);
            }
        }
    }

    /**
     * Copies typed text into its field on each change. The field is held through a WeakReference,
     * so the watcher alone does not keep a field alive.
     */
    private class FormFieldTextWatcher implements TextWatcher {
        private final WeakReference<FormField> formField;

        FormFieldTextWatcher(FormField formField) {
            this.formField = new WeakReference<>(formField);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            FormField field = formField.get();
            int fieldType = field.getFieldType();

            if (fieldType == FormField.FieldType.CHECK_AND_STRING.getId()) {
                // Keeps the check state in value 0, "false" when there is none, and puts the text
                // in value 1.
                field.setValue(field.getValue(0, "false"), charSequence.toString());
            }
            else if ( (fieldType == FormField.FieldType.DOUBLE.getId()) || (fieldType == FormField.FieldType.INTEGER.getId()) || (fieldType == FormField.FieldType.STRING.getId()) ) {
                // Typing leaves fields of any other type unchanged.
                field.setValue(charSequence.toString());
            }
        }
    }

    /**
     * Calls MainActivity.adjustFontSize with the new context on attach, before onCreateView
     * inflates any layout.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        MainActivity.adjustFontSize(context);
    }

}
