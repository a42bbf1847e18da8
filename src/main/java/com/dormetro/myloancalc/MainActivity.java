package com.dormetro.myloancalc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    // Titles of the result rows
    public String[] rowTitles;

    private EditText startDateField;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private String[] monthNames;

    private AdView adView;
    private AdRequest adRequest;

    private InterstitialAd interstitialAd;

    public String periodPrompt;
    public String paymentCountPrompt;
    public String tableErrorMessage;
    public String calcErrorMessage;

    /**
     * Loan length choices; the index is the value minus 1, so index 0 is "1".
     */
    String[] periodOptions = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",  "30"};
    /**
     * Payments-per-year choices; index 11 is "12", the default.
     */
    String[] paymentCountOptions = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20", "21", "22", "23", "24"};

    /**
     * Working fields shared by the calculate and table handlers. Each handler zeroes them before
     * use.
     */
    int totalPayments, numPeriods, paymentsPerYear;
    double principal, periodicRate, periodicPayment, extraPayment, numberOfPayments, totalExtra, totalInterest,
            interestPortion, principalPortion, remainingBalance, paymentAmount, previousBalance, fullPayment;
    NumberFormat currencyFormat;
    String formattedPayment, formattedPaymentCount, formattedTotalExtra, formattedTotalInterest;

    // Variables for the main screen of the app
    private EditText loanAmountField;
    private EditText interestRateField;
    private EditText extraPayField;
    private Spinner periodSpinner;
    private Spinner paymentCountSpinner;
    private ListView resultList;
    private Button calcButton, tableButton, clearButton;

    // Updates the start date when a date is picked
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The pick is stored so onPrepareDialog reopens the picker on it.
                    selectedYear = year;
                    selectedMonth = monthOfYear;
                    selectedDay = dayOfMonth;

                    // This builds the same text as formatDate; monthOfYear is 0-based.
                    String dateSelected = monthNames[selectedMonth] + " " +
                            padLeft("" + selectedDay, "0", 2) + ", " + selectedYear;
                    startDateField.setText(dateSelected);
                }
            };

    // Format the given date
    private String formatDate(int year, int month, int day)
    {

        // month is 0-based, as from Calendar.MONTH and DatePicker, so monthNames must hold at
        // least 12 entries, indexed 0 to 11.
        return monthNames[month] + " " + padLeft("" + day, "0", 2) + ", " + year;
    }

    // Convert a long string date to a short one
    private String toIsoDate(String dateString) {
        SimpleDateFormat dateStringFormat = new SimpleDateFormat("MMM dd, yyyyy");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // SimpleDateFormat uses the device's default locale for month names. Parsing succeeds
            // only when monthNames match that locale's month names.
            date = dateStringFormat.parse(dateString);
            dateString = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the input is returned unchanged.
        return dateString;
    }

    // Pad a string on the left up to the given length
    private static String padLeft(String s, String c, int n) {
        // Prepends c until the length reaches n. Longer strings stay as they are. Example: ("7",
        // "0", 2) gives "07".
        int sLength = s.length();
        for (int i = sLength; i < n; i++) {
            s = c + s;
        }
        return s;
    }

    // Show Interstitial Ad
    private void showInterstitialIfLoaded() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme must be set before setContentView inflates the views.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);

        // Start the banner ad loading
        adView = findViewById(R.id.adViewc);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE rather than INVISIBLE, so a failed banner takes no layout space.
                adView.setVisibility(View.GONE);
            }
        });
        adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Start the interstitial ad loading
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Read in data from strings.xml
        rowTitles = getResources().getStringArray(R.array.mainlist_array);
        monthNames = getResources().getStringArray(R.array.month_array);
        periodPrompt = getResources().getString(R.string.period_name);
        paymentCountPrompt = getResources().getString(R.string.numberpay_name);
        tableErrorMessage = getResources().getString(R.string.mtoast1_name);
        calcErrorMessage = getResources().getString(R.string.mtoast2_name);

        // Load fields from layout
        loanAmountField = findViewById(R.id.eloanamount);
        interestRateField = findViewById(R.id.eintrate);
        extraPayField = findViewById(R.id.eextrapay);
        periodSpinner = findViewById(R.id.eperiod);
        paymentCountSpinner = findViewById(R.id.enoofpay);
        startDateField = findViewById(R.id.estartdate);
        // This uses the default locale's grouping and decimal sign, with exactly two decimals.
        // Example: 1234.5 gives "1,234.50" in an English locale.
        currencyFormat = NumberFormat.getInstance(); // DecimalFormat
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);

        // Adapter for the loan period spinner
        ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, periodOptions);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setPrompt(periodPrompt);

        // Adapter for the payments per year spinner
        ArrayAdapter<String> paymentCountAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, paymentCountOptions);
        paymentCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentCountSpinner.setAdapter(paymentCountAdapter);
        paymentCountSpinner.setPrompt(paymentCountPrompt);

        // Initialize the listing
        resultList = findViewById(R.id.mresult);

        // To hold the row id and a piece of data
        String[] from = new String[] {"rowid", "col_1"};

        // The views used to display the row id and data
        int[] to = new int[] {R.id.main_title, R.id.main_data};

        // Prepare information for the table
        List rowList = new ArrayList();

        for (int i = 0; i < 5; i++) {
            // Store the row id and data in a Map
            Map row = new HashMap();
            row.put("rowid", rowTitles[i]);
            row.put("col_1", "");
            rowList.add(row);
        }

        // Map to the row view
        SimpleAdapter resultAdapter = new SimpleAdapter(this, rowList, R.layout.main_row, from, to);
        resultList.setAdapter(resultAdapter);

        // Default to 12 times per year
        paymentCountSpinner.setSelection(11);

        // Initialize the date variables
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is 0-based, matching monthNames and DatePickerDialog, and Calendar.DATE
        // is the day of the month.
        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH);
        selectedDay = cal.get(Calendar.DATE);

        String dateSelected = formatDate(selectedYear, selectedMonth, selectedDay);
        startDateField.setText(dateSelected);

        // Bring up the DatePicker
        startDateField.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent event) {
                // Called for each touch event. Returning true consumes the events, so the field
                // does not take the touch for its own editing.
                showDialog(0);
                return true;
            }
        });

        // Add listener to prevent values from starting with .
        loanAmountField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Double.parseDouble would throw on a lone ".", so it becomes "0.". setText
                // re-enters this watcher, but "0." no longer equals ".", so it does not loop. The
                // cursor is moved past the dot so typing continues at the end.
                if((loanAmountField.length() > 0) && ((loanAmountField.getText().toString()).contentEquals("."))) {
                    loanAmountField.setText("0.");
                    loanAmountField.setSelection(loanAmountField.getText().length());
                }
            }
        });

        // Add listener to prevent values from starting with .
        interestRateField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rewrite as for the loan amount: a lone "." becomes "0." with the cursor at
                // the end.
                if((interestRateField.length() > 0) && ((interestRateField.getText().toString()).contentEquals("."))) {
                    interestRateField.setText("0.");
                    interestRateField.setSelection(interestRateField.getText().length());
                }
            }
        });

        // Add listener to prevent values from starting with .
        extraPayField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rewrite as for the loan amount: a lone "." becomes "0." with the cursor at
                // the end.
                if((extraPayField.length() > 0) && ((extraPayField.getText().toString()).contentEquals("."))) {
                    extraPayField.setText("0.");
                    extraPayField.setSelection(extraPayField.getText().length());
                }
            }
        });

        // Listener for the CLEAR button
        clearButton = findViewById(R.id.clearbutton);

        clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Show an interstitial ad if one is loaded
                if ((loanAmountField.length() > 0) && (interestRateField.length() > 0)) {
                    // The check above must run before the fields are emptied below. Moved after
                    // them, it would never find text and never show the ad.
                    showInterstitialIfLoaded();
                }

                // Reset the numeric variables
                totalPayments = 0;
                numPeriods = 0;
                paymentsPerYear = 0;
                principal = 0.00;
                periodicRate = 0.00;
                periodicPayment = 0.00;
                extraPayment = 0.00;
                numberOfPayments = 0.00;
                totalExtra = 0.00;
                totalInterest = 0.00;
                interestPortion = 0.00;
                principalPortion = 0.00;
                remainingBalance = 0.00;
                paymentAmount = 0.00;
                previousBalance = 0.00;
                fullPayment = 0.00;


                loanAmountField.setText("");
                interestRateField.setText("");

                startDateField.setText("");
                extraPayField.setText("");
                // Index 0 selects a loan period of "1".
                periodSpinner.setSelection(0);
                // Index 11 selects "12" payments a year, the same default as at start-up.
                paymentCountSpinner.setSelection(11);

                // Initialize date variables
                Calendar cal = Calendar.getInstance();
                selectedYear = cal.get(Calendar.YEAR);
                selectedMonth = cal.get(Calendar.MONTH);
                selectedDay = cal.get(Calendar.DATE);

                String dateSelected = formatDate(selectedYear, selectedMonth, selectedDay);
                startDateField.setText(dateSelected);

                // To hold the row id and a piece of data
                String[] from = new String[] {"rowid", "col_1"};

                // The views used to display the row id and data
                int[] to = new int[] {R.id.main_title, R.id.main_data};

                // Prepare information for the table
                List rowList = new ArrayList();

                for (int i = 0; i < 5; i++) {
                    // Store the row id and data in a Map
                    Map row = new HashMap();
                    row.put("rowid", rowTitles[i]);
                    row.put("col_1","");
                    rowList.add(row);
                }

                // Map to the row view
                SimpleAdapter resultAdapter = new SimpleAdapter(MainActivity.this, rowList, R.layout.main_row, from, to);
                resultList.setAdapter(resultAdapter);

                loanAmountField.requestFocus();

                // Show the soft keyboard for the focused field
                View view = getCurrentFocus();
                // getCurrentFocus can return null when nothing holds focus, so the keyboard call
                // is skipped then.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(view, 0);
                }
            }
        });

        // Listener for the SHOW TABLE button
        tableButton = findViewById(R.id.tablebutton);

        tableButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Reset the numeric variables
                totalPayments = 0;
                // These fields are shared by all three button handlers, and the totals below are
                // built up by adding to their old values. Every run must start from zero, or a
                // second press would add to the previous results.
                numPeriods = 0;
                paymentsPerYear = 0;
                principal = 0.00;
                periodicRate = 0.00;
                periodicPayment = 0.00;
                extraPayment = 0.00;
                numberOfPayments = 0.00;
                totalExtra = 0.00;
                totalInterest = 0.00;
                interestPortion = 0.00;
                principalPortion = 0.00;
                remainingBalance = 0.00;
                paymentAmount = 0.00;
                previousBalance = 0.00;
                fullPayment = 0.00;
                // Only display if a loan amount, rate and start date are entered
                if (loanAmountField.getText().toString().trim().length() != 0
                        && interestRateField.getText().toString().trim().length() != 0
                        && startDateField.getText().toString().trim().length() != 0) {
                    // Show an interstitial ad if one is loaded
                    showInterstitialIfLoaded();

                    // Get the loan amount
                    String loanInputData = loanAmountField.getText().toString();

                    if (loanAmountField.getText().toString().trim().length() == 0) {
                        principal = 0.00;
                    } else {
                        // The trim check above keeps empty text out, but any other non-numeric
                        // text makes parseDouble throw. A lone "." never reaches here, because the
                        // watcher turns it into "0.", which parses as 0.0.
                        principal = Double.parseDouble(loanInputData);
                    }

                    // Get the interest rate
                    String rateInputData = interestRateField.getText().toString();

                    if (interestRateField.getText().toString().trim().length() == 0) {
                        periodicRate = 0.00;
                    } else {
                        periodicRate = Double.parseDouble(rateInputData);
                    }

                    // Get the selected loan period
                    String strLoanPeriodData = (String) periodSpinner.getSelectedItem();
                    // Spinner items are always digit strings from periodOptions, so parseInt
                    // cannot throw here. numPeriods holds years at this point.
                    numPeriods = Integer.parseInt(strLoanPeriodData);

                    // Get the selected payment count
                    String strPayCountData = (String) paymentCountSpinner.getSelectedItem();
                    paymentsPerYear = Integer.parseInt(strPayCountData);

                    // Get the additional amount
                    String payExtraInputData = extraPayField.getText().toString();

                    if (extraPayField.getText().toString().trim().length() == 0) {
                        extraPayment = 0.00;
                    } else {
                        extraPayment = Double.parseDouble(payExtraInputData);
                    }

                    // Calculate total payments for later table display
                    totalPayments = (numPeriods * paymentsPerYear);

                    // Calculate number of months
                    numPeriods = numPeriods * paymentsPerYear;

                    // Calculate interest rate
                    periodicRate = (periodicRate / 100);
                    // With the division by 100 above, this turns the annual percentage into a rate
                    // per payment. Example: 6 with 12 payments a year gives 0.06 / 12 = 0.005.
                    periodicRate = (periodicRate / paymentsPerYear);

                    // Calculate payment amount
                    periodicPayment =
                            (principal * (periodicRate * (Math.pow((1 + periodicRate), numPeriods))) /
                                    ((Math.pow((1 + periodicRate), numPeriods)) - 1));

                    // At a zero rate the formula is 0 / 0, so the loan is split evenly.
                    if (periodicRate == 0.00) {
                        periodicPayment = principal / numPeriods;
                    }

                    // Make sure it doesn't see the loan amount as negative or zero
                    if (periodicPayment <= 0.00) {
                        // Example: principal 1000, 12 % a year, 1 year and 12 payments a year give
                        // r = 0.01 and n = 12. The payment is 1000 * 0.01 * 1.01^12 / (1.01^12 -
                        // 1) ≈ 88.85. A zero principal gives 0 and a negative one a negative
                        // payment; both are shown as 0.
                        periodicPayment = 0.00;
                    }

                    // Calculate the number of periods
                    if (extraPayment == 0.00) {
                        // numPeriods was already multiplied by paymentsPerYear above. Re-reading
                        // the spinner restores the year count, so numberOfPayments ends up as
                        // years times payments per year, the same as totalPayments.
                        numPeriods = Integer.parseInt(strLoanPeriodData);
                        numberOfPayments = (numPeriods * paymentsPerYear);
                    } else {
                        // This solves for the count of payments needed when each payment is
                        // periodicPayment + extraPayment. Example: payment 88.85, extra 11.15,
                        // principal 1000 and rate 0.01 give log(100 / 90) / log(1.01) ≈ 10.59,
                        // rounded up below to 11. For a positive rate and principal,
                        // periodicPayment is always above principal * periodicRate. A non-negative
                        // extra therefore keeps the ratio above 1 and the count positive.
                        numberOfPayments =
                                ((Math.log(((periodicPayment + extraPayment) /
                                        ((periodicPayment + extraPayment) - (principal * periodicRate))) )
                                        / Math.log(1 + periodicRate)));

                        // At a zero rate the log formula is 0 / 0; the principal is divided by the
                        // larger payment instead.
                        if (periodicRate == 0.00) {
                            numberOfPayments = principal / (periodicPayment + extraPayment);
                        }

                        // Round up to a whole number of payments
                        numberOfPayments = Math.ceil(numberOfPayments);
                    }

                    // Reset the remaining balance to the amount of the loan
                    remainingBalance = principal;
                    previousBalance = principal;

                    // Add the number of periods to the amortization schedule
                    for (int loanPeriod = 1; loanPeriod <= numberOfPayments; loanPeriod++) {
                        // Interest payment for the period
                        interestPortion = (periodicRate * remainingBalance);

                        // Principal payment for the period
                        principalPortion = (periodicPayment - interestPortion + extraPayment);

                        // Preserve the previous remaining balance
                        if (loanPeriod >= 2) {
                            // previousBalance takes the balance at the start of this period.
                            // Period 1 skips this and keeps the principal set before the loop.
                            previousBalance = remainingBalance;
                        }

                        // Remaining balance for the period
                        remainingBalance = remainingBalance - principalPortion;

                        paymentAmount = (periodicPayment + extraPayment);

                        // Check to see whether it's time for the last payment
                        if ((remainingBalance < 0.00) || (loanPeriod == numberOfPayments)) {
                            // This branch runs on whichever comes first: the period that takes the
                            // balance below zero, or the last counted period. fullPayment keeps
                            // the full payment before paymentAmount is cut down.
                            fullPayment = paymentAmount;
                            // Adding principalPortion back undoes the subtraction above.
                            // paymentAmount becomes the balance owed at the start of this period,
                            // without the interest.
                            paymentAmount = (remainingBalance + principalPortion);

                            // The extra is reduced by how much the full payment overshot the final
                            // amount. Example: a full payment of 100 against a final amount of 40
                            // takes 60 off an extra of 11.15, and the negative result is clamped
                            // to 0 below.
                            extraPayment = (extraPayment - (fullPayment - paymentAmount));

                            if (extraPayment < 0.00) {
                                extraPayment = 0.00;
                            }

                            principalPortion = (paymentAmount - interestPortion);
                            // The balance is forced to exactly zero, so no rounding leftover
                            // carries into a further period.
                            remainingBalance = 0.00;
                        }

                        // Totals for the reporting period
                        totalInterest = (totalInterest + interestPortion);
                        totalExtra = (totalExtra + extraPayment);

                        // Make sure it doesn't see the loan amount as negative or zero
                        if (totalExtra < 0) {
                            totalExtra = 0.00;
                        }
                    }

                    // To hold the row id and a piece of data
                    String[] from = new String[] {"rowid", "col_1"};

                    // The views used to display the row id and data
                    int[] to = new int[] {R.id.main_title, R.id.main_data};

                    // Prepare information for the table
                    List rowList = new ArrayList();

                    // rowTitles needs at least 5 entries or this loop goes out of bounds. Row i
                    // gets the value picked for index i below.
                    for (int i = 0; i < 5; i++) {
                        // Store the row id and data in a Map
                        Map row = new HashMap();
                        row.put("rowid", rowTitles[i]);

                        formattedPayment = currencyFormat.format(periodicPayment);
                        // This uses a fresh default-locale format with up to 3 fraction digits,
                        // not currencyFormat. Whole counts print with no decimals, e.g. 11.0 gives
                        // "11".
                        formattedPaymentCount = NumberFormat.getInstance().format(numberOfPayments);
                        formattedTotalExtra = currencyFormat.format(totalExtra);
                        formattedTotalInterest = currencyFormat.format(totalInterest);

                        // Rows in order: periodicPayment, totalPayments, numberOfPayments,
                        // totalExtra, totalInterest.
                        if (i == 0) {
                            row.put("col_1", formattedPayment);
                        } else if (i == 1) {
                            row.put("col_1", String.valueOf(totalPayments));
                        } else if (i == 2) {
                            row.put("col_1", formattedPaymentCount);
                        } else if (i == 3) {
                            row.put("col_1", formattedTotalExtra);
                        } else if (i == 4) {
                            row.put("col_1", formattedTotalInterest);
                        }

                        rowList.add(row);
                    }

                    // Map to the row view
                    SimpleAdapter resultAdapter = new SimpleAdapter(MainActivity.this, rowList, R.layout.main_row, from, to);
                    resultList.setAdapter(resultAdapter);

                    // Collect the values to pass to the table
                    String loanToSend = loanAmountField.getText().toString();
                    String rateToSend = interestRateField.getText().toString();
                    String yearToSend = (String) periodSpinner.getSelectedItem();
                    String countToSend = (String) paymentCountSpinner.getSelectedItem();
                    String startToSend = startDateField.getText().toString();
                    // The picked date is sent twice, as typed and converted by toIsoDate. If
                    // parsing fails, both extras carry the same text.
                    String isoStartToSend = toIsoDate(startToSend);
                    String extraToSend = extraPayField.getText().toString();

                    // Call the Table results to show
                    Intent myIntent = new Intent(MainActivity.this, TableActivity.class);
                    // Values go as the raw strings from the fields and spinners, not the parsed
                    // numbers.
                    myIntent.putExtra("LOAN_AMOUNT", loanToSend);
                    myIntent.putExtra("INTEREST_RATE", rateToSend);
                    myIntent.putExtra("LOAN_PERIOD", yearToSend);
                    myIntent.putExtra("NO_OF_PAYMENT", countToSend);
                    myIntent.putExtra("START_DATE", startToSend);
                    myIntent.putExtra("START_DATE1", isoStartToSend);

                    // An empty extra field is sent as "0", so this extra always carries a number
                    // string.
                    if (extraPayField.getText().toString().trim().length() == 0) {
                        myIntent.putExtra("EXTRA_PAYMENT", "0");
                    } else {
                        myIntent.putExtra("EXTRA_PAYMENT", extraToSend);
                    }

                    // Call the activity
                    startActivity(myIntent);

                } else {
                    // The table button also needs a start date, unlike the calculate button.
                    Toast toast = Toast.makeText(MainActivity.this, tableErrorMessage,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Listener for the CALCULATE button
        calcButton = findViewById(R.id.calcbutton);

        calcButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Reset the numeric variables
                totalPayments = 0;
                numPeriods = 0;
                paymentsPerYear = 0;
                principal = 0.00;
                periodicRate = 0.00;
                periodicPayment = 0.00;
                extraPayment = 0.00;
                // As in the table handler, every total is zeroed, because the loop below adds to
                // the old values.
                numberOfPayments = 0.00;
                totalExtra = 0.00;
                totalInterest = 0.00;
                interestPortion = 0.00;
                principalPortion = 0.00;
                remainingBalance = 0.00;
                paymentAmount = 0.00;
                previousBalance = 0.00;
                fullPayment = 0.00;
                // Only display if a loan amount and rate are entered
                if (loanAmountField.getText().toString().trim().length() != 0
                        && interestRateField.getText().toString().trim().length() != 0) {
                    // Hide the soft keyboard
                    View view = getCurrentFocus();
                    // There is nothing to hide when no view holds focus.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        // hide the keyboard
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Get the loan amount
                    String loanInputData = loanAmountField.getText().toString();

                    if (loanAmountField.getText().toString().trim().length() == 0) {
                        principal = 0.00;
                    } else {
                        // Empty text is kept out above. A lone "." has already become "0." through
                        // the watcher.
                        principal = Double.parseDouble(loanInputData);
                    }

                    // Get the interest rate
                    String rateInputData = interestRateField.getText().toString();

                    if (interestRateField.getText().toString().trim().length() == 0) {
                        periodicRate = 0.00;
                    } else {
                        periodicRate = Double.parseDouble(rateInputData);
                    }

                    // Get the selected loan period
                    String strLoanPeriodData = (String) periodSpinner.getSelectedItem();
                    // Spinner items are always digit strings, so parseInt cannot throw. numPeriods
                    // holds years here.
                    numPeriods = Integer.parseInt(strLoanPeriodData);

                    // Get the selected payment count
                    String strPayCountData = (String) paymentCountSpinner.getSelectedItem();
                    paymentsPerYear = Integer.parseInt(strPayCountData);

                    // Get the additional amount
                    String payExtraInputData = extraPayField.getText().toString();

                    if (extraPayField.getText().toString().trim().length() == 0) {
                        extraPayment = 0.00;
                    } else {
                        extraPayment = Double.parseDouble(payExtraInputData);
                    }

                    // Calculate total payments for later table display
                    totalPayments = (numPeriods * paymentsPerYear);

                    // Calculate number of months
                    numPeriods = numPeriods * paymentsPerYear;

                    // Calculate interest rate
                    periodicRate = (periodicRate / 100);
                    // With the division by 100 above, this gives the rate per payment. Example: 6
                    // with 12 a year gives 0.005.
                    periodicRate = (periodicRate / paymentsPerYear);

                    // Calculate payment amount
                    periodicPayment =
                            (principal * (periodicRate * (Math.pow((1 + periodicRate), numPeriods))) /
                                    ((Math.pow((1 + periodicRate), numPeriods)) - 1));

                    // At a zero rate the formula is 0 / 0, so the loan is split evenly.
                    if (periodicRate == 0.00) {
                        periodicPayment = principal / numPeriods;
                    }

                    // Make sure it doesn't see the loan amount as negative or zero
                    if (periodicPayment <= 0.00) {
                        // A zero or negative principal gives a payment of 0.
                        periodicPayment = 0.00;
                    }

                    // Calculate the number of periods
                    if (extraPayment == 0.00) {
                        // The year count is restored because numPeriods was already multiplied
                        // above.
                        numPeriods = Integer.parseInt(strLoanPeriodData);
                        numberOfPayments = (numPeriods * paymentsPerYear);
                    } else {
                        // Payment count at payment plus extra, rounded up below. Example: log(100
                        // / 90) / log(1.01) ≈ 10.59 gives 11.
                        numberOfPayments =
                                ((Math.log(((periodicPayment + extraPayment) /
                                        ((periodicPayment + extraPayment) - (principal * periodicRate))) )
                                        / Math.log(1 + periodicRate)));

                        // At a zero rate the log formula is 0 / 0; the principal is divided by the
                        // larger payment instead.
                        if (periodicRate == 0.00) {
                            numberOfPayments = principal / (periodicPayment + extraPayment);
                        }

                        // Round up to a whole number of payments
                        numberOfPayments = Math.ceil(numberOfPayments);
                    }

                    // Reset the remaining balance to the amount of the loan
                    remainingBalance = principal;
                    previousBalance = principal;

                    // Add the number of periods to the amortization schedule
                    for (int loanPeriod = 1; loanPeriod <= numberOfPayments; loanPeriod++) {
                        // Interest payment for the period
                        interestPortion = (periodicRate * remainingBalance);

                        // Principal payment for the period
                        principalPortion = (periodicPayment - interestPortion + extraPayment);

                        // Preserve the previous remaining balance
                        if (loanPeriod >= 2) {
                            // The balance at the start of this period; period 1 keeps the
                            // principal.
                            previousBalance = remainingBalance;
                        }

                        // Remaining balance for the period
                        remainingBalance = remainingBalance - principalPortion;

                        paymentAmount = (periodicPayment + extraPayment);

                        // Check to see whether it's time for the last payment
                        if ((remainingBalance < 0.00) || (loanPeriod == numberOfPayments)) {
                            fullPayment = paymentAmount;
                            // Undoes the subtraction above, giving the balance owed at the start
                            // of this period.
                            paymentAmount = (remainingBalance + principalPortion);

                            // The overshoot of the full payment comes off the extra, clamped at 0
                            // below.
                            extraPayment = (extraPayment - (fullPayment - paymentAmount));

                            if (extraPayment < 0.00) {
                                extraPayment = 0.00;
                            }

                            principalPortion = (paymentAmount - interestPortion);
                            // The balance is forced to zero so no rounding leftover carries
                            // forward.
                            remainingBalance = 0.00;
                        }

                        // Totals for the reporting period
                        totalInterest = (totalInterest + interestPortion);
                        totalExtra = (totalExtra + extraPayment);

                        // Make sure it doesn't see the loan amount as negative or zero
                        if (totalExtra < 0) {
                            totalExtra = 0.00;
                        }
                    }

                    // To hold the row id and a piece of data
                    String[] from = new String[] {"rowid", "col_1"};

                    // The views used to display the row id and data
                    int[] to = new int[] {R.id.main_title, R.id.main_data};

                    // Prepare information for the table
                    List rowList = new ArrayList();

                    for (int i = 0; i < 5; i++) {
                        // Store the row id and data in a Map
                        Map row = new HashMap();
                        row.put("rowid", rowTitles[i]);

                        formattedPayment = currencyFormat.format(periodicPayment);
                        // Whole counts print with no decimals, e.g. 11.0 gives "11".
                        formattedPaymentCount = NumberFormat.getInstance().format(numberOfPayments);
                        formattedTotalExtra = currencyFormat.format(totalExtra);
                        formattedTotalInterest = currencyFormat.format(totalInterest);

                        if (i == 0) {
                            row.put("col_1", formattedPayment);
                        } else if (i == 1) {
                            row.put("col_1", String.valueOf(totalPayments));
                        } else if (i == 2) {
                            row.put("col_1", formattedPaymentCount);
                        } else if (i == 3) {
                            row.put("col_1", formattedTotalExtra);
                        } else if (i == 4) {
                            row.put("col_1", formattedTotalInterest);
                        }

                        rowList.add(row);
                    }

                    // Map to the row view
                    SimpleAdapter resultAdapter = new SimpleAdapter(MainActivity.this, rowList, R.layout.main_row, from, to);
                    resultList.setAdapter(resultAdapter);
                } else {
                    // The calculate button needs only a loan amount and a rate.
                    Toast toast = Toast.makeText(MainActivity.this, calcErrorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    // Set the date for the InputDialog prompt
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // id 0 must match showDialog(0) above. Any other id gets null.
                return new DatePickerDialog(this,
                        dateSetListener,
                        selectedYear, selectedMonth,
                        selectedDay);
        }
        return null;
    }

    // Set the date for the InputDialog prompt
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Managed dialogs are created once and reused, so the date is pushed in each time the
            // dialog opens. After CLEAR resets the date to today, the picker opens on today, not
            // on the last pick.
            case 0:
                ((DatePickerDialog) dialog).updateDate(selectedYear, selectedMonth, selectedDay);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;

        switch (item.getItemId()) {
            case R.id.aboutmenu:
                // Start the activity
                myIntent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(myIntent);
                break;
            case R.id.adfreemenu:
                // Open the link to the pro version
                myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("market://details?id=com.dormetro.myloancalcpro"));
                startActivity(myIntent);
                break;
            case R.id.promenu:
                // Open the link to the pro version
                myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("market://details?id=com.dormetro.myloancalcpro"));
                startActivity(myIntent);
                break;
            case R.id.ratemenu:
                // Open the link to the free version
                myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("market://details?id=com.dormetro.myloancalc"));
                startActivity(myIntent);
                break;
            case R.id.sharemenu:
                // Share the app through a chosen app
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharedetails_name));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.setDataAndType(Uri.parse(""), "text/plain");
                Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.via_name));
                startActivity(chooser);
                break;
            case R.id.sparklemenu:
                // Open the publisher's page in the store
                myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("market://search?q=pub:\"Acme Softworks\""));
                startActivity(myIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }
}
