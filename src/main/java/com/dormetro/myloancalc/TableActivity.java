/*
 * Builds and shows a loan amortization table from loan terms passed in as string extras, and can
 * share the table as text. onCreate reads the extras, sets up a two-decimal formatter and calls
 * buildSchedule. buildSchedule computes each period into shared fields, into the per-payment
 * string arrays and into tableText, then binds every row to the list. Typing a payment number in
 * the search field shows just that row from the cached arrays, and clearing the field rebuilds the
 * full table. shareResults reads the totals and tableText left by the last buildSchedule, so it
 * relies on that method having run.
 */
package com.dormetro.myloancalc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableActivity extends AppCompatActivity
{    
	/**
	 * Raw inputs from the launching intent. The amount, rate, period, payment count and extra
	 * payment must parse as numbers when buildSchedule runs, and startDateIso is read in
	 * yyyy-MM-dd form.
	 */
	String						loanAmount, interestRate, loanPeriod, paymentCount, startDate, extraPayment, startDateIso, paymentDateIso, paymentDate;
	public String[] 					labels;
	
	String searchText;

    /**
     * Loan state shared across buildSchedule's loop and read afterwards by shareResults.
     * buildSchedule zeroes all of these before each run, so a rebuild does not add onto earlier
     * totals.
     */
    double             			principal, periodicRate, payment, extraPaymentValue, periodCount, totalExtra, totalInterest, periodInterest, periodPrincipal, balance, periodTotalPayment, beginBalance, fullPayment;
	private int           			startYear, startMonth, startDay, currentYear, currentMonth, currentDay, currentHour, currentMinute;
	public String amountLabel, interestLabel, periodLabel, numberOfPaymentsLabel, startDateLabel, extraPaymentLabel;
	int							monthOfYear, monthIndex, paymentsPerYear, daysInMonth, totalPaymentsCount, numPeriods;
	NumberFormat 				formatter;
	private String[]			monthNames;
	private EditText			searchField;
	private ListView			resultList;
	private Button				shareButton;
	private AdView				adView;
	private AdRequest				adRequest;
	String						tableText="";
	String						shareText;
	/**
	 * Per-payment display strings indexed by payment number starting at 1, so slot 0 stays unused
	 * and a schedule holds at most 999 payments. The search handler reads single rows back from
	 * these arrays.
	 */
	public String[] paymentNumbers = new String[1000];
	public String[] paymentDates = new String[1000];
	public String[] beginBalances = new String[1000];
	public String[] totalPayments = new String[1000];
	public String[] principals = new String[1000];
	public String[] interests = new String[1000];
	public String[] endBalances = new String[1000];
	public String[] cumulativeInterests = new String[1000];
	
	/**
	 * Builds the share subject's timestamp from a month name, a two-digit day, the year, the hour
	 * and the minute. The month is the 0-based Calendar month used as an index into monthNames,
	 * which shareResults loads first.
	 */
	private String formatDateTime(final int year, final int month, final int day, final int hour, final int minute)
	{
        return monthNames[month] + " " + padLeft("" + day, "0", 2) + ", " + year + " " + hour + ":" + minute;
	}
	
    /**
     * Converts a dash-separated year-month-day string into the "MMM dd, yyyy" display form.
     * Numeric fields parse without zero padding, so the unpadded strings built in buildSchedule
     * still parse. If parsing fails, the input string is returned unchanged.
     */
    private String formatDate(String dateStartValue)
	{
    	SimpleDateFormat 	isoFormat;
    	SimpleDateFormat 	displayFormat;
    	Date 				date = null;
    	
    try
	{
		isoFormat 		= new SimpleDateFormat("yyyy-MM-dd");
		date 			= isoFormat.parse(dateStartValue);
		displayFormat 	= new SimpleDateFormat("MMM dd, yyyy");
		dateStartValue 	= displayFormat.format(date);
	}
	catch (ParseException e)
	{
		e.printStackTrace();
	}//)catch

	return dateStartValue;
	}//)-formatDate
    
    /**
     * Prepends padString until the string reaches the given length, so "7" padded with "0" to 2
     * becomes "07". A string already that long, such as "12", comes back unchanged.
     */
    private static String padLeft(String string, final String padString, final int length)
    {
    for (int j = string.length(); j < length; j++)
    	{
        	string = padString + string;
    	}//)for

    return string;    
    }//)-padLeft
    
	/**
	 * Recomputes the whole schedule from the string inputs and replaces the list's adapter with
	 * one row per period. It also refills the per-payment arrays and tableText, which search and
	 * sharing use.
	 */
	private void buildSchedule()
	{
		totalPaymentsCount	= 0;
		numPeriods			= 0;
		paymentsPerYear		= 0;
		principal			= 0;
		periodicRate		= 0;
		payment				= 0;
		extraPaymentValue	= 0;
		periodCount			= 0;
		totalExtra			= 0;
		totalInterest		= 0;
		periodInterest		= 0;
		periodPrincipal		= 0;
		balance				= 0;
		periodTotalPayment	= 0;
		beginBalance		= 0;
		fullPayment			= 0;
		tableText			= "";
		
		// Non-numeric input throws here, and a missing extra throws too, so every value must be
		// present and numeric.
		principal = Double.parseDouble(loanAmount);
		periodicRate = Double.parseDouble(interestRate);
		numPeriods = Integer.parseInt(loanPeriod);
		paymentsPerYear = Integer.parseInt(paymentCount);
		extraPaymentValue = Double.parseDouble(extraPayment);
		
		// The planned number of payments without any extra payment; shareResults reports it next
		// to the actual periodCount.
		totalPaymentsCount = paymentsPerYear * numPeriods;
		// From here on numPeriods counts payment periods, not years. For example, 30 with 12
		// payments a year gives 360.
		numPeriods = numPeriods * paymentsPerYear;
		
		// The annual percentage becomes a rate per period: 12 with 12 payments a year gives 0.01.
		periodicRate	/= 100;
		periodicRate	/= paymentsPerYear;
		// Level annuity payment. For 1000 over 12 periods at 0.01 this is 1000 * 0.01 * 1.01^12 /
		// (1.01^12 - 1), about 88.85.
		payment			= principal * (periodicRate * Math.pow(1 + periodicRate, numPeriods)) / (Math.pow(1 + periodicRate, numPeriods) - 1);
		
		// At a zero rate the formula is 0 / 0, so the loan is split evenly.
		if (periodicRate == 0)
		{
			payment = principal / numPeriods;
		}
		
		// Keeps the payment from going negative, for example when the loan amount is negative.
		if (payment <= 0)
		{
			payment = 0;
		}
		
		if (extraPaymentValue == 0)			//no Extra Payment
		{
    		 // Restores numPeriods to the entered period, since it was scaled above.
    		 numPeriods = Integer.parseInt(loanPeriod);
    		 periodCount = numPeriods * paymentsPerYear;
	   	}//)no Extra Payment
		else								//with Extra Payment
		{
			// Solves for how many periods it takes when each period pays the payment plus the
			// extra. With 1000 at 0.01 and a combined 100, this is log(100 / 90) / log(1.01),
			// about 10.6.
			periodCount = (Math.log((payment + extraPaymentValue) / (payment + extraPaymentValue - principal * periodicRate)) / (Math.log(1 + periodicRate)));
			// At a zero rate the log formula is 0 / 0; the principal is divided by the larger
			// payment instead.
			if (periodicRate == 0)
			{
				periodCount = principal / (payment + extraPaymentValue);
			}
			// Rounds up so that a final, partial period is still scheduled: 10.6 becomes 11.
			periodCount = Math.ceil(periodCount);
		}//)with Extra Payment

		// beginBalance starts at the principal and only follows balance from the second period on.
		balance				= principal;
		beginBalance		= principal;
    	
		String columns[] = { "pno", "pdate", "bbal", "tpay", "prin", "intr", "ebal", "cintr"};
	    int[] columnViews = { R.id.table_pno, R.id.table_pdate, R.id.table_bbal, R.id.table_tpay, R.id.table_principal, R.id.table_interest, R.id.table_ebal, R.id.table_cinterest};
	    
	    List<Map<String , String>> scheduleRows = new ArrayList<Map<String , String>>();
	    // data for my list, each row is item
	    
		for (int i = 1; i <= periodCount; i++)
		{
			// Interest accrues on the balance carried from the previous period, and the rest of
			// payment plus extra goes to principal.
			periodInterest = periodicRate * balance;
			periodPrincipal	= payment - periodInterest + extraPaymentValue;
			
			if (i >= 2)
			{
				beginBalance = balance;
			}
			
			balance 	-= periodPrincipal;
			
			periodTotalPayment = payment + extraPaymentValue;
			
			// When a period overpays, or on the final period, its payment is cut to what actually
			// remains. Example: balance 50, interest 0.5, total 100 gives principal 99.5 and
			// balance -49.5. The total then becomes 50, the extra shrinks by the 50 not needed,
			// principal becomes 49.5 and balance 0. A positive leftover on the final period is
			// added instead, raising the extra.
			if ((balance < 0) || (i == periodCount))
			{
				fullPayment = periodTotalPayment;
				periodTotalPayment = periodPrincipal + balance;
				
				extraPaymentValue = extraPaymentValue - (fullPayment - periodTotalPayment);

				if (extraPaymentValue < 0)
				{
					extraPaymentValue = 0;
				}

				periodPrincipal = periodTotalPayment - periodInterest;
				balance = 0;
			}
			
			totalInterest += periodInterest;
			// totalExtra sums the extra actually paid each period, including the trimmed last one.
			totalExtra += extraPaymentValue;
			
			if (totalExtra < 0)
			{
				totalExtra = 0;
			}
			
			SimpleDateFormat 	isoFormat;
			Date 				date = null;				
			isoFormat 			= new SimpleDateFormat("yyyy-MM-dd");
			    		    		    		    	
			// startDateIso is parsed again on every pass, which resets the start fields, so each
			// payment date is offset from the start date rather than from the previous payment.
			// startMonth is made 1-based to match the switch below, and a failed parse leaves the
			// values from the previous pass.
			try
    		{    		    		    		    		
    			date				= isoFormat.parse(startDateIso);
    			Calendar startDateCalendar = Calendar.getInstance();
    			startDateCalendar.setTime(date);
    			startYear 			= startDateCalendar.get(Calendar.YEAR);
    			startMonth 			= startDateCalendar.get(Calendar.MONTH);
    		    startDay 			= startDateCalendar.get(Calendar.DAY_OF_MONTH);
    		    startMonth++;
    		}
    		catch (ParseException e)
    		{
    			e.printStackTrace();
    		}//)catch
			
			// Months after the start for payment i, using integer division. Monthly payments give
			// i months and quarterly ones 3i, while 26 a year gives 12i/26 rounded down, so some
			// payments share a month.
			monthIndex = startMonth + (i*12)/paymentsPerYear;
			
			// Wraps to a 1 to 12 month and carries whole years. Start month 11 plus 3 gives 14,
			// which is month 2 of the next year. A multiple of 12 such as 24 leaves remainder 0,
			// which is taken as month 12 of the next year rather than month 0 of the year after.
			if (monthIndex > 12)
			{
				monthOfYear = monthIndex % 12;
				
				if (monthOfYear == 0)
				{
					startMonth = 12;
					startYear = startYear + (monthIndex/12) - 1;
				}
				else
				{
					startMonth = monthOfYear;
					startYear = startYear + (monthIndex/12);
				}
			}
			else
			{
				startMonth = monthIndex;
			}
			
			// Days in the target month; February gets 29 in any year divisible by 4.
			switch (startMonth)
			{
				case 1:
					daysInMonth = 31;
					break;
				case 3:
					daysInMonth = 31;
					break;
				case 5:
					daysInMonth = 31;
					break;
				case 7:
					daysInMonth = 31;
					break;
				case 8:
					daysInMonth = 31;
					break;
				case 10:
					daysInMonth = 31;
					break;
				case 12:
					daysInMonth = 31;
					break;
				case 4:
					daysInMonth = 30;
				    break;
				case 6:
					daysInMonth = 30;
					break;
				case 9:
					daysInMonth = 30;
					break;
				case 11:
					daysInMonth = 30;
					break;
				case 2:
					if (startYear%4 == 0)
					{
						daysInMonth = 29;
					}
					else
					{
						if ((startYear%4) != 0)
						{
							daysInMonth = 28;
						}
					}//)else
					break;
			}//)-switch
			
			// A start day past the target month's length rolls into the next month, with December
			// rolling into January of the next year. For example, day 31 landing in a 28-day
			// February becomes day 3 of March.
			if (startDay <= daysInMonth)
			{
				paymentDateIso = String.valueOf(startYear) + "-" + String.valueOf(startMonth) + "-" + String.valueOf(startDay);
				paymentDate = formatDate(paymentDateIso);
			}//)-if
			else
			{
				startMonth = startMonth + 1;
				
				if (startMonth > 12)
				{
					startMonth = 1;
					startYear = startYear + 1;
				}
				
				startDay = startDay - daysInMonth;
				paymentDateIso = String.valueOf(startYear) + "-" + String.valueOf(startMonth) + "-" + String.valueOf(startDay);
				paymentDate = formatDate(paymentDateIso);
			}//)-else
		
			// Cached strings let the search handler show one row without recomputing the schedule.
			paymentNumbers[i] = String.valueOf(i);
			paymentDates[i] = paymentDate;
			beginBalances[i] = formatter.format(beginBalance);
			totalPayments[i] = formatter.format(periodTotalPayment);
			principals[i] = formatter.format(periodPrincipal);
			interests[i] = formatter.format(periodInterest);
			endBalances[i] = formatter.format(balance);
			cumulativeInterests[i] = formatter.format(totalInterest);

			// Plain-text copy of the table, one labeled block per payment, which shareResults
			// appends to the shared text.
			tableText += getResources().getString(R.string.payno_name) + " : " + paymentNumbers[i] + "\n";
			tableText += getResources().getString(R.string.pmtdate_name) + " : " + paymentDates[i] + "\n";
			tableText += getResources().getString(R.string.beginbal_name) + " : " + beginBalances[i] + "\n";
			tableText += getResources().getString(R.string.totpmt_name) + " : " + totalPayments[i] + "\n";
			tableText += getResources().getString(R.string.principal_name) + " : " + principals[i] + "\n";
			tableText += getResources().getString(R.string.tinterest_name) + " : " + interests[i] + "\n";
			tableText += getResources().getString(R.string.endbal_name) + " : " + endBalances[i] + "\n";
			tableText += getResources().getString(R.string.cumulint_name) + " : " + cumulativeInterests[i] + "\n" + "\n";
			
			
			// Row keys match columns, so the adapter puts each value into the view id at the same
			// index in columnViews.
			Map<String, String> paymentRow = new HashMap<String, String>();

			paymentRow.put(columns[0], String.valueOf(i));
			paymentRow.put(columns[1], paymentDate);
			paymentRow.put(columns[2], formatter.format(beginBalance));
			paymentRow.put(columns[3], formatter.format(periodTotalPayment));
			paymentRow.put(columns[4], formatter.format(periodPrincipal));
			paymentRow.put(columns[5], formatter.format(periodInterest));
			paymentRow.put(columns[6], formatter.format(balance));
			paymentRow.put(columns[7], formatter.format(totalInterest));
						
			scheduleRows.add(paymentRow);
		}//)-for
		    		    
	    // fill in the grid_item layout
	    RowColorAdapter adapter = new RowColorAdapter(this, scheduleRows, R.layout.table_row, columns, columnViews);
	    resultList.setAdapter(adapter);
	  }//)-buildSchedule
	
	/**
	 * Assembles the inputs, the summary values and tableText into one text and offers it through
	 * the system share chooser. The summary uses payment, totalPaymentsCount, periodCount,
	 * totalExtra and totalInterest from the last buildSchedule.
	 */
	private void shareResults()
	{
		// monthNames must be loaded before formatDateTime indexes into it.
		monthNames 		= getResources().getStringArray(R.array.month_array);
		final Calendar	c = Calendar.getInstance();
		currentYear		= c.get(Calendar.YEAR);
		currentMonth	= c.get(Calendar.MONTH);
		currentDay		= c.get(Calendar.DAY_OF_MONTH);
	    currentHour		= c.get(Calendar.HOUR_OF_DAY);
	    currentMinute 	= c.get(Calendar.MINUTE);

	    String sDate = formatDateTime(currentYear, currentMonth, currentDay, currentHour, currentMinute);
	    
	    amountLabel = getResources().getString(R.string.amount_name);
	    interestLabel = getResources().getString(R.string.interest_name);
	    periodLabel = getResources().getString(R.string.period_name);
	    numberOfPaymentsLabel = getResources().getString(R.string.numberpay_name);
	    startDateLabel = getResources().getString(R.string.sdate_name);
	    extraPaymentLabel = getResources().getString(R.string.extrapay_name);

		shareText = amountLabel + " : " + formatter.format(Double.parseDouble(loanAmount))  + "\n";
		shareText += interestLabel + " : " + interestRate  + "\n";
		shareText += periodLabel + " : " + loanPeriod  + "\n";
		shareText += numberOfPaymentsLabel + " : " + paymentCount  + "\n";
		shareText += startDateLabel + " : " + startDate  + "\n";
		shareText += extraPaymentLabel + " : " + formatter.format(Double.parseDouble(extraPayment))  + "\n" + "\n";
		// labels comes from mainlist_array, loaded in onCreate, and needs at least five entries.
		shareText += labels[0] + " : " + formatter.format(payment) + "\n";
		shareText += labels[1] + " : " + String.valueOf(totalPaymentsCount) + "\n";
		// periodCount goes through a default formatter, so a whole count prints without decimals.
		shareText += labels[2] + " : " + NumberFormat.getInstance().format(periodCount) + "\n";
		shareText += labels[3] + " : " + formatter.format(totalExtra) + "\n";
		shareText += labels[4] + " : " + formatter.format(totalInterest) + "\n" + "\n";
		shareText += tableText;
		shareText += "https://play.google.com/store/apps/details?id=com.dormetro.myloancalc";
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " - " + sDate);
		i.putExtra(Intent.EXTRA_TEXT, shareText);
		i.setDataAndType(Uri.parse(""), "text/plain");
		startActivity(Intent.createChooser(i, getResources().getString(R.string.rvia_name)));
	}//)-shareResults

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.table);
                
        // The ad view is shown once an ad loads and removed from the layout if loading fails.
        adView = findViewById( R.id.adViewc );
        adView.setAdListener(new AdListener() {

         @Override
         public void onAdLoaded() {
          adView.setVisibility( View.VISIBLE );
         }

         @Override
         public void onAdFailedToLoad(int i)
         {
          adView.setVisibility( View.GONE );
         }

        });
        
        adRequest = new AdRequest.Builder().build();
        adView.loadAd( adRequest );
        
        searchField = findViewById(R.id.searchpayment);
                
		resultList      = findViewById(R.id.tresult);
		shareButton     = findViewById(R.id.rsharebutton);
		
		labels = getResources().getStringArray(R.array.mainlist_array);
		
		// Every money value gets exactly two decimals. This must be set before buildSchedule runs,
		// because that method formats with it.
		formatter 		= NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);		
		
		// Without extras the inputs stay null and buildSchedule's parsing throws.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
		loanAmount 	= bundle.getString("LOAN_AMOUNT");
		interestRate = bundle.getString("INTEREST_RATE");
		loanPeriod 	= bundle.getString("LOAN_PERIOD");
		paymentCount = bundle.getString("NO_OF_PAYMENT");
		startDate 	= bundle.getString("START_DATE");
		extraPayment= bundle.getString("EXTRA_PAYMENT");
		startDateIso= bundle.getString("START_DATE1");
		}//)if
		
		buildSchedule();
		
		searchField.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every edit re-renders the list: blank text rebuilds the full schedule, and a
				// number shows only that payment's cached row.
				searchText = searchField.getText().toString();

				if (searchField.getText().toString().trim().length() == 0)
				{
					buildSchedule();
				}
				else
				{
					String columns[] = { "pno", "pdate", "bbal", "tpay", "prin", "intr", "ebal", "cintr"};
					int[] columnViews = { R.id.table_pno, R.id.table_pdate, R.id.table_bbal, R.id.table_tpay, R.id.table_principal, R.id.table_interest, R.id.table_ebal, R.id.table_cinterest};

					int paymentNum;
					try
					{
						paymentNum = Integer.parseInt(searchField.getText().toString());
					}
					catch (NumberFormatException e)
					{
						paymentNum = 0;
					}

					// Zero, a number beyond the last scheduled payment or one too long to read empties
					// the list.
					if (paymentNum >= 1 && paymentNum <= periodCount)
					{
						if (paymentNum > periodCount)
						{
							return;
						}

						List<Map<String, String>> scheduleRows = new ArrayList<Map<String, String>>();

						Map<String, String> paymentRow = new HashMap<String, String>();

						paymentRow.put(columns[0], paymentNumbers[paymentNum]);
						paymentRow.put(columns[1], paymentDates[paymentNum]);
						paymentRow.put(columns[2], beginBalances[paymentNum]);
						paymentRow.put(columns[3], totalPayments[paymentNum]);
						paymentRow.put(columns[4], principals[paymentNum]);
						paymentRow.put(columns[5], interests[paymentNum]);
						paymentRow.put(columns[6], endBalances[paymentNum]);
						paymentRow.put(columns[7], cumulativeInterests[paymentNum]);

						scheduleRows.add(paymentRow);

						RowColorAdapter adapter = new RowColorAdapter(TableActivity.this,
								scheduleRows, R.layout.table_row, columns, columnViews);
						resultList.setAdapter(adapter);
					}//)-if
					else
					{
						// A null adapter leaves the list empty.
						resultList.setAdapter(null);
					}//)-else
				}//)-else
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) {shareResults();}});		
	}//)-onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.lsharemenu, menu);
		return true;
	}//)-onCreateOptionsMenu
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    Intent intent;
		
	    switch (item.getItemId())
		{
            // Opens a market URI for a different package in whichever app handles it.
            case R.id.adcfreemenu:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.dormetro.myloancalcpro"));
                startActivity(intent);
                break;
            case R.id.shareresults:
                shareResults();
                break;
		}//)-switch (item.getItemId())
			
		// Handled items still fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}//)-onOptionsItemSelected
}//)-TableActivity
