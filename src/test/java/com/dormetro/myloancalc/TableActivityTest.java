/*
 * Robolectric tests for the payment schedule screen, started with exactly the intent that the main
 * screen's Show table button sends, so both screens are checked together. Each start call builds a
 * new main activity, fills its form, presses the button and builds the schedule from the intent it
 * started, replacing the activity field. Rows are read through the list's adapter, so no layout is
 * needed.
 */
package com.dormetro.myloancalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {
    private TableActivity activity;

    /** Starts the schedule with the intent that the main screen's Show table button sends. */
    private void start(String rate, String extra, int yearIndex, String startDate) {
        // The loan amount is always 1000; yearIndex is the period spinner's position, where 0
        // gives one year of 12 rows and 1 gives 24.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.eloanamount)).setText("1000");
        ((EditText) main.findViewById(R.id.eintrate)).setText(rate);
        ((EditText) main.findViewById(R.id.eextrapay)).setText(extra);
        ((Spinner) main.findViewById(R.id.eperiod)).setSelection(yearIndex);
        ((EditText) main.findViewById(R.id.estartdate)).setText(startDate);
        main.findViewById(R.id.tablebutton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is handed to the new activity as startActivity would hand it, so its
        // onCreate reads the same extras.
        activity = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
    }

    private int rows() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.tresult)).getAdapter();
        // A list with no adapter counts as empty.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The text of view viewId in schedule row i (from 0), as the list binds it. */
    private String cell(int i, int viewId) {
        ListView list = activity.findViewById(R.id.tresult);
        // getView with no recycled view binds a new row for position i, even one far off screen.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private Intent sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.rvia_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void scheduleListsEveryPaymentAndExtraPaymentShortensIt() {
        start("12", "", 0, "Jan 15, 2027");
        assertEquals(12, rows());
        assertEquals("1", cell(0, R.id.table_pno));
        assertEquals("Feb 15, 2027", cell(0, R.id.table_pdate));
        assertEquals("1,000.00", cell(0, R.id.table_bbal));
        assertEquals("88.85", cell(0, R.id.table_tpay));
        assertEquals("78.85", cell(0, R.id.table_principal));
        // First month: 1000 × 0.01 = 10.00 interest, 88.85 − 10.00 = 78.85 principal, 1000 − 78.85
        // = 921.15 left; the last column sums the interest so far.
        assertEquals("10.00", cell(0, R.id.table_interest));
        assertEquals("921.15", cell(0, R.id.table_ebal));
        assertEquals("10.00", cell(0, R.id.table_cinterest));
        // Payments fall a month apart, beginning a month after the start date, so the twelfth is a
        // year on.
        assertEquals("Jan 15, 2028", cell(11, R.id.table_pdate));
        assertEquals("0.00", cell(11, R.id.table_ebal));
        assertEquals("66.19", cell(11, R.id.table_cinterest));

        start("12", "11.15", 0, "Jan 15, 2027");
        assertEquals(11, rows());
        // 88.85 + 11.15 = 100.00 a payment, and one row fewer.
        assertEquals("100.00", cell(0, R.id.table_tpay));
        assertEquals("0.00", cell(10, R.id.table_ebal));
        assertEquals("58.99", cell(10, R.id.table_cinterest));

        // At a zero rate the loan is split evenly, and the extra shortens it with no interest.
        start("0", "", 0, "Jan 15, 2027");
        assertEquals(12, rows());
        // 1000 / 12 = 83.33; with 16.67 extra, as below, each payment is 100.00, which ends the
        // loan in ten.
        assertEquals("83.33", cell(0, R.id.table_tpay));
        assertEquals("0.00", cell(11, R.id.table_ebal));
        assertEquals("0.00", cell(11, R.id.table_cinterest));
        start("0", "16.67", 0, "Jan 15, 2027");
        assertEquals(10, rows());
        assertEquals("100.00", cell(0, R.id.table_tpay));
        assertEquals("0.00", cell(9, R.id.table_ebal));
    }

    @Test
    public void paymentDatesRollPastMonthEndsAndIntoLeapFebruary() {
        start("12", "", 1, "Jan 31, 2027");
        assertEquals(24, rows());
        // The day 31 is kept: Feb 31, 2027 rolls past February's 28 days to Mar 03, and Apr 31 to
        // May 01, rather than being clamped to the month's last day.
        assertEquals("Mar 03, 2027", cell(0, R.id.table_pdate));
        assertEquals("May 01, 2027", cell(2, R.id.table_pdate));
        // Each date counts months from the start, not from the rolled previous date, so the 31st
        // comes back in January.
        assertEquals("Jan 31, 2028", cell(11, R.id.table_pdate));
        // 2028 is a leap year, so Feb 31 rolls only to Mar 02.
        assertEquals("Mar 02, 2028", cell(12, R.id.table_pdate));
        assertEquals("Dec 31, 2028", cell(22, R.id.table_pdate));
    }

    @Test
    public void searchShowsOnePaymentEmptiesPastTheLastAndClearingRestores() {
        start("12", "", 0, "Jan 15, 2027");
        EditText search = activity.findViewById(R.id.searchpayment);
        search.setText("3");
        // The search keeps only the matching payment number, with that row's own number and date.
        assertEquals(1, rows());
        assertEquals("3", cell(0, R.id.table_pno));
        assertEquals("Apr 15, 2027", cell(0, R.id.table_pdate));
        search.setText("99");
        // A number past the last payment leaves the list empty.
        assertEquals(0, rows());
        search.setText("");
        assertEquals(12, rows());
    }

    @Test
    public void shareButtonAndMenuSendInputsResultsAndSchedule() {
        start("12", "", 0, "Jan 15, 2027");
        activity.findViewById(R.id.rsharebutton).performClick();
        String text = sharedText(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT);
        // The text gives the inputs, a blank line, the five results, a blank line, then one block
        // per payment; the amount gets grouping and two decimals while the rate stays as typed.
        assertTrue(text.startsWith("Loan Amount : 1,000.00\nInterest Rate (%) : 12\nLoan Period (Years) : 1\n"
                + "Payments a Year : 12\nStart Date : Jan 15, 2027\nExtra Payment : 0.00\n\n"
                + "Payment : 88.85\nTotal Payments : 12\nNumber of Payments : 12\n"
                + "Total Extra Payments : 0.00\nTotal Interest : 66.19\n\n"));
        for (int i = 1; i <= 12; i++) {
            assertTrue(text.contains("Payment No. : " + i + "\n"));
        }
        assertTrue(text.contains("Payment Date : Jan 15, 2028\n"));

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onOptionsItemSelected(menu.findItem(R.id.shareresults));
        // The menu item shares exactly the same text as the button.
        assertEquals(text, sharedText(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuOpensTheAdFreeStoreLink() {
        start("12", "", 0, "Jan 15, 2027");
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.adcfreemenu));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.dormetro.myloancalcpro", intent.getDataString());
    }
}
