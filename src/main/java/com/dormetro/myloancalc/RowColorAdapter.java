/*
 * Extends SimpleAdapter so every row view it returns gets a background color chosen by row
 * position from a fixed palette.
 */
package com.dormetro.myloancalc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class RowColorAdapter extends SimpleAdapter
{
	/**
	* rowColors represents the available row colors, used in turn for
	* successive rows (here fully transparent white).
	*/
	private int[] rowColors = { 0x00FFFFFF, 0x00FFFFFF };
	                                       
	public RowColorAdapter(Context aContext,
	List<? extends Map<String, ?>> items, int rowLayout,
	String[] fieldNames, int[] viewIds)
	{
		super(aContext, items, rowLayout, fieldNames, viewIds);
	}
                                                 
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		// The position modulo the palette length cycles the colors, so with two entries even rows
		// take the first and odd rows the second. The color is set on every call, so it replaces
		// any color a recycled convertView still carries.
		row.setBackgroundColor(rowColors[ position % rowColors.length]);
		return row;
	}
}//)-RowColorAdapter
