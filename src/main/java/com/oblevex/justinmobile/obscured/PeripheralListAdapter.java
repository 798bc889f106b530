/*
 * Backs a list view with scanned peripherals: callers add, clear and sort the list, and the
 * BaseAdapter methods read it by position to build one TextView row each.
 */
package com.oblevex.justinmobile.obscured;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The peripherals heard so far in a scan, shown as their address and path loss.
 */
class PeripheralListAdapter
  extends BaseAdapter
{
	private final List<ScannedPeripheral> peripherals = new ArrayList<ScannedPeripheral>();

	void addPeripheral(ScannedPeripheral peripheral)
	{
		peripherals.add(peripheral);
	}

	void clearPeripherals()
	{
		peripherals.clear();
	}

	void sortPeripherals(Comparator<ScannedPeripheral> comparator)
	{
		// Reorders in place; positions, and so item ids, refer to the new order afterwards.
		Collections.sort(peripherals, comparator);
	}

	ScannedPeripheral getPeripheral(int position)
	{
		return peripherals.get(position);
	}

	int getPathLoss(int position)
	{
		return getPeripheral(position).getPathLoss();
	}

	public int getCount()
	{
		return peripherals.size();
	}

	public Object getItem(int position)
	{
		return getPeripheral(position);
	}

	public long getItemId(int position)
	{
		// Ids are positions, not stable per peripheral.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused only when it is a TextView; its text is always rewritten, e.g.
		// "00:11:22:33:44:55 52 dB".
		TextView view = (convertView instanceof TextView) ? (TextView)convertView : new TextView(parent.getContext());
		view.setText(getPeripheral(position).getAddress() + " " + getPathLoss(position) + " dB");
		return view;
	}
}
