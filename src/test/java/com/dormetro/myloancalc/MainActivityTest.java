package com.dormetro.myloancalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The text of view viewId in result row i, after the list has laid out its rows. */
    private String row(int i, int viewId) {
        ListView list = activity.findViewById(R.id.mresult);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString();
    }

    private static String today() {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date());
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
        assertEquals(today(), ((EditText) activity.findViewById(R.id.estartdate)).getText().toString());
        assertEquals("12", ((Spinner) activity.findViewById(R.id.enoofpay)).getSelectedItem());
        assertEquals("1", ((Spinner) activity.findViewById(R.id.eperiod)).getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewc).getVisibility());
    }
}
