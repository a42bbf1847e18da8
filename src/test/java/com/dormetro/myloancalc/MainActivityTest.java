/*
 * Robolectric tests that drive the main loan screen as a user would: they type into its fields,
 * click its buttons, then read the five result rows, the toasts, the dialogs and the started
 * intents. The setup method builds a fresh activity for each test, so no state carries from one
 * test to the next. Of the helpers, row lays the results list out before reading it, because the
 * rows exist only after layout. The last tests cover the menu, the About screen and the ad calls
 * made across the lifecycle.
 */
package com.dormetro.myloancalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume and makes the window visible, so the views, the
        // spinners' defaults and the date field are ready before a test touches them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * performClick runs the click listener at once on this thread, so the results can be read on
     * the very next line.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of view viewId in result row i, after the list has laid out its rows. */
    private String row(int i, int viewId) {
        ListView list = activity.findViewById(R.id.mresult);
        // A ListView makes its child rows only while it lays itself out, so without measure and
        // layout getChildAt returns null; the 2000-pixel height fits all five rows, which makes
        // child i result row i.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString();
    }

    private String[] results() {
        String[] values = new String[5];
        for (int i = 0; i < 5; i++) {
            values[i] = row(i, R.id.main_data);
        }
        return values;
    }

    private static String today() {
        // Today's date in the form the date field is expected to show, such as Mar 05, 2027;
        // Locale.US keeps the month abbreviation English on any machine.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(Calendar.getInstance().getTime());
    }

    private DatePickerDialog touchDateField() {
        // The date field opens its picker on a touch rather than a click, so a synthetic
        // ACTION_DOWN is sent and the dialog is fetched as the latest one shown.
        field(R.id.estartdate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsEmptyResultsTodayAndTwelvePaymentsAYear() {
        assertNotNull(activity.getSupportActionBar());
        String[] titles = {"Payment", "Total Payments", "Number of Payments", "Total Extra Payments",
                "Total Interest"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], row(i, R.id.main_title));
            assertEquals("", row(i, R.id.main_data));
        }
        assertEquals(today(), field(R.id.estartdate).getText().toString());
        // The spinners hold strings: assertEquals uses String.equals here, which is false for any
        // other type.
        assertEquals("12", ((Spinner) activity.findViewById(R.id.enoofpay)).getSelectedItem());
        Spinner period = activity.findViewById(R.id.eperiod);
        assertEquals("1", period.getSelectedItem());
        assertEquals(activity.getString(R.string.period_name), period.getPrompt());
        // The ad stub fails every load, and the banner is expected to be gone from the start.
        assertEquals(View.GONE, activity.findViewById(R.id.adViewc).getVisibility());
    }

    @Test
    public void calculateFillsResultsAndExtraPaymentShortensTheLoan() {
        field(R.id.eloanamount).setText("1000");
        field(R.id.eintrate).setText("12");
        click(R.id.calcbutton);
        // A second press starts from zero again rather than adding to the first.
        click(R.id.calcbutton);
        // 1000 at 12% a year over one year with 12 payments is 0.01 a month: 1000 × 0.01 / (1 −
        // 1.01^−12) = 88.85, and 12 × 88.8488 − 1000 = 66.19 of interest.
        assertEquals("[88.85, 12, 12, 0.00, 66.19]", Arrays.toString(results()));

        field(R.id.eextrapay).setText("11.15");
        click(R.id.calcbutton);
        // With 11.15 extra each payment is 100; after ten of them about 58.40 is left, under the
        // regular 88.85 even with a month's interest, so the eleventh clears it with no extra and
        // the extras total 10 × 11.15 = 111.50.
        assertEquals("[88.85, 12, 11, 111.50, 58.99]", Arrays.toString(results()));

        // At a zero rate the loan is split evenly, and the extra shortens it with no interest.
        field(R.id.eloanamount).setText("1200");
        field(R.id.eintrate).setText("0");
        field(R.id.eextrapay).setText("");
        click(R.id.calcbutton);
        // 1200 / 12 = 100.00 a payment, with no interest.
        assertEquals("[100.00, 12, 12, 0.00, 0.00]", Arrays.toString(results()));
        field(R.id.eextrapay).setText("20");
        click(R.id.calcbutton);
        // With 20 extra each payment is 120, so 1200 / 120 = 10 payments and 10 × 20 = 200.00 of
        // extras.
        assertEquals("[100.00, 12, 10, 200.00, 0.00]", Arrays.toString(results()));
    }

    @Test
    public void showTableFillsResultsAndStartsTheScheduleWithTheInputs() {
        field(R.id.eloanamount).setText("1000");
        field(R.id.eintrate).setText("12");
        field(R.id.estartdate).setText("Jan 15, 2027");
        click(R.id.tablebutton);

        assertEquals("[88.85, 12, 12, 0.00, 66.19]", Arrays.toString(results()));
        // getNextStartedActivity returns the intent the button started and removes it, so a later
        // call sees only a newer one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1000", intent.getStringExtra("LOAN_AMOUNT"));
        assertEquals("12", intent.getStringExtra("INTEREST_RATE"));
        // The period and payment count carry the spinners' defaults, 1 and 12; every extra is sent
        // as a string.
        assertEquals("1", intent.getStringExtra("LOAN_PERIOD"));
        assertEquals("12", intent.getStringExtra("NO_OF_PAYMENT"));
        assertEquals("Jan 15, 2027", intent.getStringExtra("START_DATE"));
        assertEquals("2027-01-15", intent.getStringExtra("START_DATE1"));
        // An empty extra-payment field is sent as 0.
        assertEquals("0", intent.getStringExtra("EXTRA_PAYMENT"));

        field(R.id.eintrate).setText("0");
        field(R.id.eextrapay).setText("20");
        click(R.id.tablebutton);
        // 1000 / 12 = 83.33; with 20 extra each payment is 103.33, nine of them leave 70.03, under
        // 83.33, so the tenth carries no extra: ten payments and 9 × 20 = 180.00.
        assertEquals("[83.33, 12, 10, 180.00, 0.00]", Arrays.toString(results()));
    }

    @Test
    public void missingInputsShowTheButtonsToasts() {
        field(R.id.eloanamount).setText("1000");
        click(R.id.calcbutton);
        // With the rate still empty, Calculate shows mtoast2_name.
        assertEquals(activity.getString(R.string.mtoast2_name), ShadowToast.getTextOfLatestToast());

        field(R.id.eintrate).setText("12");
        field(R.id.estartdate).setText("");
        click(R.id.tablebutton);
        // With amount and rate filled but no start date, Show table shows mtoast1_name instead.
        assertEquals(activity.getString(R.string.mtoast1_name), ShadowToast.getTextOfLatestToast());
        // Neither failed press calculates anything or starts the schedule, so the results stay
        // empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", row(0, R.id.main_data));
    }

    @Test
    public void clearEmptiesTheFormAndResetsSpinnersDateAndResults() {
        field(R.id.eloanamount).setText("1000");
        field(R.id.eintrate).setText("12");
        field(R.id.eextrapay).setText("5");
        ((Spinner) activity.findViewById(R.id.eperiod)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.enoofpay)).setSelection(3);
        field(R.id.estartdate).setText("Jan 15, 2027");
        click(R.id.calcbutton);
        // Clear comes after a calculation so that the reset of the results can be seen.
        click(R.id.clearbutton);

        assertEquals("", field(R.id.eloanamount).getText().toString());
        assertEquals("", field(R.id.eintrate).getText().toString());
        assertEquals("", field(R.id.eextrapay).getText().toString());
        assertEquals("1", ((Spinner) activity.findViewById(R.id.eperiod)).getSelectedItem());
        assertEquals("12", ((Spinner) activity.findViewById(R.id.enoofpay)).getSelectedItem());
        assertEquals(today(), field(R.id.estartdate).getText().toString());
        assertEquals("[, , , , ]", Arrays.toString(results()));
        assertTrue(field(R.id.eloanamount).hasFocus());
    }

    @Test
    public void datePickerWritesThePickAndOpensOnTodayAfterClear() {
        DatePickerDialog dialog = touchDateField();
        assertTrue(dialog.isShowing());
        // DatePicker months count from 0, so 2 is March and the field should read Mar 05, 2027.
        dialog.updateDate(2027, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button delivers its click through a message on the main looper, which must
        // run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mar 05, 2027", field(R.id.estartdate).getText().toString());

        click(R.id.clearbutton);
        // Android prepares a managed dialog each time it is shown again; Robolectric's showDialog
        // does so only when it creates the dialog, so the test makes the call Android makes.
        activity.onPrepareDialog(0, dialog);
        dialog = touchDateField();
        Calendar now = Calendar.getInstance();
        // After Clear the picker opens on today, not on the date picked before.
        assertEquals(now.get(Calendar.YEAR), dialog.getDatePicker().getYear());
        assertEquals(now.get(Calendar.MONTH), dialog.getDatePicker().getMonth());
        assertEquals(now.get(Calendar.DATE), dialog.getDatePicker().getDayOfMonth());
    }

    @Test
    public void aLoneDotBecomesZeroDot() {
        for (int id : new int[] {R.id.eloanamount, R.id.eintrate, R.id.eextrapay}) {
            // Each of the three fields rewrites a lone dot to 0. as it is set.
            field(id).setText(".");
            assertEquals("0.", field(id).getText().toString());
        }
    }

    private Intent select(Menu menu, int id) {
        // The item goes straight to the handler, as a tap would send it, and the intent it started
        // is returned.
        activity.onOptionsItemSelected(menu.findItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensAboutStoreLinksAndShare() {
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));

        assertEquals(AboutActivity.class.getName(), select(menu, R.id.aboutmenu).getComponent().getClassName());
        String pro = "market://details?id=com.dormetro.myloancalcpro";
        assertEquals(pro, select(menu, R.id.adfreemenu).getDataString());
        assertEquals(pro, select(menu, R.id.promenu).getDataString());
        Intent rate = select(menu, R.id.ratemenu);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dormetro.myloancalc", rate.getDataString());
        assertEquals("market://search?q=pub:\"Acme Softworks\"", select(menu, R.id.sparklemenu).getDataString());

        // Share wraps an ACTION_SEND of the share text in a chooser titled via_name.
        Intent chooser = select(menu, R.id.sharemenu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.via_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.sharedetails_name), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAppNameAndWhatItDoes() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.aboutname)).getText().toString());
        assertEquals(about.getString(R.string.about_text),
                ((TextView) about.findViewById(R.id.abouttext)).getText().toString());
    }

    @Test
    public void adsFailQuietlyThroughPauseResumeAndDestroy() {
        // No assertions: the test passes if the ad calls, whose loads the stub always fails,
        // survive pause, resume, stop and destroy without an exception.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume().pause().stop().destroy();
    }
}
