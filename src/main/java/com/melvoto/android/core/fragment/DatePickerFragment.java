package com.melvoto.android.core.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog. Arguments: "picked_date" (Date, optional; today when missing) is shown
 * first, "max_date" (Date, optional) is the latest date that can be picked. The chosen date goes
 * to the host activity, which must implement DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        Date maxDate = null;
        Bundle args = getArguments();
        if (args != null) {
            Date pickedDate = (Date) args.getSerializable("picked_date");
            if (pickedDate != null) {
                cal.setTime(pickedDate);
            }
            maxDate = (Date) args.getSerializable("max_date");
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        return dialog;
    }
}
