package com.fentator.dailyhoroscope.data;

/**
 * A sun sign as the resource arrays describe it
 */
public class Sign {

	public final String id;
	public final String name;
	public final String dates;
	public final int icon;

	public Sign(String id, String name, String dates, int icon) {
		this.id = id;
		this.name = name;
		this.dates = dates;
		this.icon = icon;
	}

}
