/*
 * Collects sign-up details for a new email account, checks them, and sends them to
 * AuthManager.createUser. On create, the layout is inflated and the resource list of optional
 * field numbers is read before bindWidgets, which needs that list to decide which visible fields
 * are required. Those required fields gate the sign-up button through a text watcher attached to
 * every field. The date of birth is entered only through a picker fragment whose result comes back
 * in onDateSet and is kept in mInternalDob. createAccount validates each visible field, then on
 * server success may register with Appetize before handing off to handleUserLogin.
 */
package com.melvoto.android.core.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.auth.NewUser;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.fragment.DatePickerFragment;
import com.melvoto.android.core.interfaces.OperationListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CreateAccountActivity extends LoginHelperActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Field numbers as used in the optional-fields resource array; each equals the position of its
     * field in edtArray plus one, so email at index 0 is 1 and phone at index 6 is 7.
     */
    public static final int REGISTRATION_FIELD_EMAIL = 1;
    public static final int REGISTRATION_FIELD_PASSWORD = 2;
    public static final int REGISTRATION_FIELD_DATEOFBIRTH = 3;
    public static final int REGISTRATION_FIELD_ZIP = 4;
    public static final int REGISTRATION_FIELD_FNAME = 5;
    public static final int REGISTRATION_FIELD_LNAME = 6;
    public static final int REGISTRATION_FIELD_PHONE_NUMBER = 7;

    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mDobView;
    private EditText mZipView;
    private EditText mFNameView;
    private EditText mLNameView;
    private EditText mPhoneView;
    private Button mSignUpButton;

    /**
     * Field numbers read from the resource array; a number present here makes that field optional,
     * meaning it may be left empty.
     */
    private int[] mOptionArray;
    /**
     * Built once in bindWidgets from mOptionArray; the stored value is always true and only key
     * presence is ever tested.
     */
    private Map<Integer,Boolean> optionalFieldMap;
    /**
     * The seven fields in field-number order, so index i stands for field number i + 1.
     */
    private EditText[] edtArray;
    private int oneOptionalField;

    /**
     * Visible fields that are not optional, filled once by setAlphaOnSignUpButton; the sign-up
     * button is enabled only while each of them holds text.
     */
    private ArrayList<EditText> visibleEdtList=new ArrayList<EditText>();

    private ProgressWidget mProgress;
    /**
     * Date of birth in the signup string format from DateTimeHelper, independent of the display
     * format shown in mDobView; it is what gets parsed for validation and sent as dateOfBirth, and
     * it stays null until a date is picked.
     */
    private String mInternalDob;

    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account);
        // Must be read before bindWidgets, since setAlphaOnSignUpButton relies on the
        // optional-field map built from it to pick the required fields.
        mOptionArray =getResources().getIntArray(R.array.array_optional_signup_fields);
        bindWidgets();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen records the view again.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_REGISTER_USER_WITH_EMAIL.toString(), null);
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Login with Facebook", "Login Success", 1, "");
            AnalyticsManager.Instance.trackGoogleScreenView("Email Sign In", this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean monitorLiveScorecard() {
        return false;
    }

    @Override
    protected void showProgressBar(boolean show) {
        // mProgress is created in bindWidgets, so this relies on onCreate having run first.
        mProgress.showProgress(show);
    }

    /**
     * Looks up all seven fields and the button first, because the optional-field map, the button
     * state and every listener set up below depend on them.
     */
    private void bindWidgets()
    {
        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mDobView = (EditText)findViewById(R.id.dob);
        mZipView = (EditText)findViewById(R.id.zip);
        mFNameView = (EditText)findViewById(R.id.fname);
        mLNameView = (EditText)findViewById(R.id.lname);
        mPhoneView = (EditText)findViewById(R.id.phone);
        mSignUpButton=(Button)findViewById(R.id.create_account_button);
        edtArray=new EditText[]{mEmailView, mPasswordView, mDobView,
                mZipView, mFNameView, mLNameView, mPhoneView};

        // Keys are field numbers; a number repeated in the resource array just overwrites the same
        // key.
        optionalFieldMap=new HashMap<Integer, Boolean>();
        if(mOptionArray!=null) {
            for (int index : mOptionArray) {
                optionalFieldMap.put(index, true);
            }
        }
        // Has to run after optionalFieldMap is filled and edtArray exists, because it reads both;
        // visibility is read only here, so a field shown or hidden later does not change which
        // fields are required.
        setAlphaOnSignUpButton();
        mProgress = new ProgressWidget();
        mProgress.loadWidget(this, findViewById(R.id.scrollview_form));

        // Set up the dob
        mDobView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    launchDatePicker();
                }
            }
        });
        mDobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatePicker();
            }
        });
        // With no input type the keyboard cannot edit the text, so the date only comes from the
        // picker and mInternalDob stays in step with what is shown.
        mDobView.setInputType(InputType.TYPE_NULL);

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccount();
            }
        });

        WidgetHelper.makeTextViewLink(this, (TextView)findViewById(R.id.tos), R.string.signup_instructions);
    }

    /**
     * Clears every field's error marker so that only problems found by the current attempt are
     * shown.
     */
    private void resetErrors()
    {
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mDobView.setError(null);
        mZipView.setError(null);
        mFNameView.setError(null);
        mLNameView.setError(null);
        mPhoneView.setError(null);
    }

    /**
     * Picker callback; month is zero-based just as Calendar.MONTH expects, so it is passed
     * straight through, and month 0 is January.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        mDobView.setError(null);
        // The calendar keeps the current time of day; only year, month and day are replaced.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        // This sets the internal field ignoring user locale so they can still see a mm/dd/yyyy date
        mInternalDob = DateTimeHelper.getSignupDateStr(cal);
        // When displaying it to the user ensure the locale applies format for display
        mDobView.setText(Config.Instance.getConfigBoolVal(ConfigValue.US_Date_Format) ?
                mInternalDob : DateTimeHelper.getSignupDateStrEurope(cal));

        // Moves focus on to the next field below so entry continues after the date; if none is
        // found, focus stays where it is.
        View viewNext = mDobView.focusSearch(View.FOCUS_DOWN);
        if (viewNext != null){
            viewNext.requestFocus();
        }
    }

    private void launchDatePicker()
    {
        // Hides any keyboard left open by another field so it does not cover the picker dialog.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mDobView.getWindowToken(), 0);

        Date pickedDate = null;

        // Only convert it if it is not empty
        if (!TextUtils.isEmpty(mInternalDob))
        {
            try {
                // Parses the internal string, not the displayed text, so a European display format
                // never reaches the parser.
                pickedDate = DateTimeHelper.getSignupDate(mInternalDob);
            } catch (ParseException e) {
                // Ignore the error since if the string they typed in was incorrect then just display today's date
            }
        }
        DatePickerFragment picker = new DatePickerFragment();

        // Now set bundle with arguments
        Bundle bundle = new Bundle();
        Calendar c = Calendar.getInstance();
        if (pickedDate != null){
            bundle.putSerializable("picked_date", pickedDate); // The Date has been transformed into logical date
        }
        // Today as max_date keeps a future birth date from being picked; with no picked_date the
        // fragment chooses its own starting date.
        bundle.putSerializable("max_date", c.getTime());
        picker.setArguments(bundle);
        picker.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Validates the visible fields and, if all pass, registers the user; each failing check sets
     * its own field's error and cancel, so several errors can show at once.
     */
    private void createAccount()
    {
        // Reset errors.
        resetErrors();

        // Store values at the time of the login attempt.
        final String emailVal = mEmailView.getText().toString();
        final String passwordVal = mPasswordView.getText().toString();
        final String zipVal = mZipView.getText().toString();
        final String fNameVal = mFNameView.getText().toString();
        final String lNameVal = mLNameView.getText().toString();
        final String phoneVal = mPhoneView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        //Adding optional variables values in map form the mOptionArray
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        if(mOptionArray!=null) {
            for (int index : mOptionArray) {
                map.put(index, true);
            }
        }

        // validate values; an empty optional field is skipped
        if(mPhoneView.getVisibility()==View.VISIBLE){

            // isUseable is false only when the field is both empty and optional: an empty optional
            // phone skips every check, but a filled optional phone is still checked for format and
            // length.
            boolean isUseable=!(TextUtils.isEmpty(phoneVal) && map.containsKey(REGISTRATION_FIELD_PHONE_NUMBER));
            if(isUseable)
            {
                // Failing the platform PHONE pattern shows the required-field message rather than
                // the invalid-number one.
                if (TextUtils.isEmpty(phoneVal) || !Patterns.PHONE.matcher(phoneVal).matches()) {
                    mPhoneView.setError(getString(R.string.error_field_required));
                    focusView = mPhoneView;
                    cancel = true;
                } else {
                    // check length
                    if (phoneVal.length() < 10 || phoneVal.length() > 15) {
                        mPhoneView.setError(getString(R.string.error_invalid_phone_number));
                        focusView = mPhoneView;
                        cancel = true;
                    }
                }
            }
        }
        if(mLNameView.getVisibility()==View.VISIBLE){
            boolean isUseable=!(TextUtils.isEmpty(lNameVal) && map.containsKey(REGISTRATION_FIELD_LNAME));

            if (isUseable) {
                if (TextUtils.isEmpty(lNameVal)) {
                    mLNameView.setError(getString(R.string.error_field_required));
                    focusView = mLNameView;
                    cancel = true;
                }
            }
        }
        if(mFNameView.getVisibility()==View.VISIBLE){
            boolean isUseable=!(TextUtils.isEmpty(fNameVal) && map.containsKey(REGISTRATION_FIELD_FNAME));
            if(isUseable){
                if (TextUtils.isEmpty(fNameVal)) {
                    mFNameView.setError(getString(R.string.error_field_required));
                    focusView = mFNameView;
                    cancel = true;
                }
            }
        }
        if(mPasswordView.getVisibility()==View.VISIBLE){
            boolean isUsable=!(TextUtils.isEmpty(passwordVal) && map.containsKey(REGISTRATION_FIELD_PASSWORD));
            if(isUsable){
                if (TextUtils.isEmpty(passwordVal)) {
                    mPasswordView.setError(getString(R.string.error_field_required));
                    focusView = mPasswordView;
                    cancel = true;
                } else if (passwordVal.length() < 6 || passwordVal.contains(" ")) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    focusView = mPasswordView;
                    cancel = true;
                }
            }
        }

        // User age in years, sent as a user property
        int age = -1;

        if(mDobView.getVisibility()==View.VISIBLE){
            boolean isUsable=!(TextUtils.isEmpty(mInternalDob) && map.containsKey(REGISTRATION_FIELD_DATEOFBIRTH));
            if(isUsable){
                if (TextUtils.isEmpty(mInternalDob)) {
                    mDobView.setError(getString(R.string.error_field_required));
                    focusView = mDobView;
                    cancel = true;
                } else {
                    try {
                        Date dob = DateTimeHelper.getSignupDate(mInternalDob);

                        final Calendar cal = Calendar.getInstance();
                        final int currYear = cal.get(Calendar.YEAR);
                        final int currDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

                        // Now verify they are at least 13
                        cal.roll(Calendar.YEAR, -13);
                        if (cal.getTimeInMillis() < dob.getTime()) {
                            mDobView.setError(getString(R.string.error_underage_signup));
                            // This error and the parse error below set cancel without setting
                            // focusView.
                            cancel = true;
                        }

                        cal.setTime(dob);
                        // Age is the year difference, less one while this year's birthday
                        // day-of-year is still ahead: born on day 150, checked on day 100 of a
                        // year 24 years later, gives 24 - 1 = 23.
                        age = currYear - cal.get(Calendar.YEAR);
                        if (currDayOfYear < cal.get(Calendar.DAY_OF_YEAR)) {
                            age -= 1;
                        }
                    } catch (ParseException e) {
                        mDobView.setError(getString(R.string.error_invalid_date));
                        cancel = true;
                    }
                }
            }
        }

        if(mEmailView.getVisibility()==View.VISIBLE){
            boolean isUsable=!(TextUtils.isEmpty(emailVal) && map.containsKey(REGISTRATION_FIELD_EMAIL));
            if(isUsable) {
                if (TextUtils.isEmpty(emailVal)) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    focusView = mEmailView;
                    cancel = true;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailVal).matches()) {
                    mEmailView.setError(getString(R.string.error_invalid_email));
                    focusView = mEmailView;
                    cancel = true;
                }
            }
        }

        if(mZipView.getVisibility()==View.VISIBLE){
            boolean isUsable=!(TextUtils.isEmpty(zipVal) && map.containsKey(REGISTRATION_FIELD_ZIP));
            if(isUsable) {
                if (TextUtils.isEmpty(zipVal)) {
                    mZipView.setError(getString(R.string.error_field_required));
                    focusView = mZipView;
                    cancel = true;
                }
            }
        }



        // Each failing check overwrites focusView, so among failures the one checked last gets
        // focus, zip over email over password and so on back to phone; focusView stays null when
        // only date-of-birth errors occurred, leaving focus where it was.
        if (cancel) {
            // There was an error; don't attempt register and focus the first form field with an error.
            if ( null != focusView ) {
                focusView.requestFocus();
            }
        } else {
            // Register forms are valid so perform registration
            mProgress.setStatus(R.string.login_progress_signing_in);
            mProgress.showProgress(true);

            // The initialiser block fills the NewUser from the final locals captured at validation
            // time; authSrc is a fixed value and mInternalDob is read at this moment.
            final NewUser userInfo = new NewUser() {{
                authSrc=65536;
                email = emailVal;
                password = passwordVal;
                firstName = fNameVal;
                lastName = lNameVal;
                dateOfBirth = mInternalDob;
                zipCode = zipVal;
                phone = phoneVal;
            }};
            // Copied into a final local so the callbacks below can read it.
            final int userAge = age;
            AuthManager.Instance.createUser(userInfo, new OperationListener() {
                @Override
                public void onOperationComplete(int errorCode, String errorMsg) {
                    // errorCode 0 means the account was created; any other code is a failure
                    // handled in the else branch.
                    if (errorCode==0){
                        mDobView.setOnFocusChangeListener(null);
                        // With the Appetize SDK in use, progress stays shown until Appetize
                        // registration returns, and handleUserLogin runs whichever way it ends;
                        // only the analytics differ.
                        if (CoreApplication.getInstance().usingAppetizeSDK()){
                            mDobView.setOnFocusChangeListener(null);
                            AppetizeManager.Instance.registerUserWithAppetize(CoreApplication.getInstance(),
                                    userInfo.email, userInfo.password, userInfo.getUserFullName(), userInfo.zipCode,
                                    new OperationListener()
                                    {
                                        @Override
                                        public void onOperationComplete(int errorCode, String errorMsg) {

                                            if (errorCode == 0)
                                            {
                                                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                                                    Map<AnalyticsEventProperty, String> map = new HashMap<>();
                                                    map.put(AnalyticsEventProperty.result, "success");
                                                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_EMAIL_REGISTRATION.toString(), map);
                                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding","Register with Email","Registration Success", 1, "");
                                                    // userAge is -1 when no birth date was parsed, as
                                                    // with an empty optional date, so no age is set.
                                                    if(userAge > -1) {
                                                        AnalyticsManager.Instance.setUserAge(userAge);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                                                    Map<AnalyticsEventProperty, String> map = new HashMap<>();
                                                    map.put(AnalyticsEventProperty.result, "fail");
                                                    map.put(AnalyticsEventProperty.msg, errorMsg);
                                                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_EMAIL_REGISTRATION_APPETIZE.toString(), map);
                                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Email", errorMsg, 0, "");
                                                }
                                            }

                                            mProgress.showProgress(false);
                                            handleUserLogin();
                                        }
                                    });
                        }
                        else{
                            mProgress.showProgress(false);
                            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                                map.put(AnalyticsEventProperty.result, "success");
                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EMAIL_REGISTRATION, map);
                                if(userAge > -1) {
                                    AnalyticsManager.Instance.setUserAge(userAge);
                                }
                            }
                            handleUserLogin();
                        }
                    }
                    else{
                        mProgress.showProgress(false);
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){
                            Map<AnalyticsEventProperty, String> map = new HashMap<>();
                            map.put(AnalyticsEventProperty.result, "fail");
                            map.put(AnalyticsEventProperty.msg, errorMsg);
                            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_EMAIL_REGISTRATION.toString(), map);
                        }
                        // Code 5 is shown on the email field with the already-registered text as
                        // fallback; any other code goes to a dialog with the generic signup text
                        // as fallback.
                        if (errorCode == 5) {
                            mEmailView.setError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_email_already_registered)));
                        } else {
                            ErrorDialog errDlg = new ErrorDialog(CreateAccountActivity.this);
                            errDlg.setValues(R.string.title_activity_create_account, getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_signup)));
                            errDlg.show();
                        }
                        // Focus returns to the email field in both failure cases.
                        mEmailView.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Runs once from bindWidgets; calling it again would add the same fields to visibleEdtList a
     * second time and attach a second watcher to each field. Index i maps to field number i + 1,
     * so a visible password field at index 1 is required unless 2 is listed as optional.
     */
    private void setAlphaOnSignUpButton() {
        for (int i = 0; i < edtArray.length; i++) {
            if (edtArray[i].getVisibility() == View.VISIBLE) {
                if (!optionalFieldMap.containsKey(i + 1)) {
                    visibleEdtList.add(edtArray[i]);
                }
            }
        }
            // The button starts disabled while a required field is shown; only a text change
            // through the watchers can enable it then.
            mSignUpButton.setAlpha(visibleEdtList.isEmpty() ? 1f : 0.5f);
            mSignUpButton.setEnabled(visibleEdtList.isEmpty());

        // Every field gets a watcher, including hidden and optional ones, so typing in any of them
        // re-evaluates the button.
        for(int j=0;j<edtArray.length;j++){
            edtArray[j].addTextChangedListener(new GenericTextWatcher());
        }

    }
    /**
     * Re-evaluates the sign-up button after each text change in any field.
     */
    private class GenericTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The button ends enabled only when every required field has text: with three required
            // fields and the second empty, the first pass enables it and the second disables it
            // and stops.
            for(int i=0;i<visibleEdtList.size();i++){
                // Stops at the first empty required field with the button disabled. With no
                // required visible fields the loop body never runs, and the button stays enabled.
                if(visibleEdtList.get(i).getText().length()==0){
                    mSignUpButton.setAlpha(0.5f);
                    mSignUpButton.setEnabled(false);
                    break;
                }
                else{
                    mSignUpButton.setAlpha(1f);
                    mSignUpButton.setEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar home button closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            // Use up navigation handled by base activity
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }
}
