/*
 * Builds Sign objects from four parallel resource arrays (ids, names, dates, icons) that share one
 * index. Ids are matched case-insensitively, and getSignIcon finds its drawable by name rather
 * than through the icons array. Every TypedArray it obtains is recycled before the method returns.
 */
package com.fentator.dailyhoroscope.data;

import android.content.Context;
import android.content.res.TypedArray;

import com.fentator.dailyhoroscope.R;

public class SignFactoy {

	/**
	 * Scans sign_ids in order and returns the first case-insensitive match, or null when none
	 * matches; the icons TypedArray is recycled on both paths.
	 */
	public static Sign getSign(Context context, String signId) {
		
		String[] ids     = context.getResources().getStringArray(R.array.sign_ids);
		String[] names   = context.getResources().getStringArray(R.array.sign_names);
		String[] dates   = context.getResources().getStringArray(R.array.sign_dates);
		TypedArray icons = context.getResources().obtainTypedArray(R.array.sign_icons);
		
		for (int i = 0; i < ids.length; i++) {
			if (signId.equalsIgnoreCase(ids[i])) {
				Sign sign = new Sign(ids[i], names[i], dates[i], icons.getResourceId(i, 0));
				icons.recycle();
				return sign;
			}
		}		
		icons.recycle();
		
		return null;
		
	}
	
	public static Sign[] getSigns(Context context) {
		
		String[] ids     = context.getResources().getStringArray(R.array.sign_ids);
		String[] names   = context.getResources().getStringArray(R.array.sign_names);
		String[] dates   = context.getResources().getStringArray(R.array.sign_dates);
		TypedArray icons = context.getResources().obtainTypedArray(R.array.sign_icons);
		
		// The length comes from names, so ids and dates need at least as many entries or indexing
		// throws; an icon entry that is not a resource gives 0.
		Sign[] signs = new Sign[names.length];
		
		
		for (int i = 0; i < signs.length; i++) {			
			signs[i] = new Sign(ids[i], names[i], dates[i], icons.getResourceId(i, 0));
		}		
		icons.recycle();
		
		return signs;
		
	}
	
	public static int getSignIcon(Context context, String signId) {

		// For example, the id "leo" gives "ic_sign_leo"; getIdentifier returns 0 when the package
		// has no drawable with that name.
		String drawableName = "ic_sign_" + signId;
		
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		
	}
	
	public static int getSignPosition(Context context, String signId) {
		
		String[] ids = context.getResources().getStringArray(R.array.sign_ids);
		
		for (int i = 0; i < ids.length; i++) {
			if (signId.equalsIgnoreCase(ids[i])) {
				return i;
			}
		}		
		
		// An unknown id falls back to 0, which looks the same as a match on the first id.
		return 0;		
		
	}
	
}
