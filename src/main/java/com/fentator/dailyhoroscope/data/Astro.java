/*
 * Holds a sign's descriptive text plus three string lists, and implements Parcelable so Android
 * can pass it between components. writeToParcel writes the seven fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, because a
 * Parcel stores values without names.
 */
package com.fentator.dailyhoroscope.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Astro implements Parcelable {

	public String id;
	public String name;
	public String date_range;
	public String description;
	public List<String> positives = new ArrayList<String>();
	public List<String> negatives = new ArrayList<String>();
	public List<String> extras = new ArrayList<String>();

	public Astro() {
	}

	protected Astro(Parcel in) {
		id = in.readString();
		name = in.readString();
		date_range = in.readString();
		description = in.readString();
		// readStringList fills the list passed to it in place, so the field initializers that
		// create these lists must stay.
		in.readStringList(positives);
		in.readStringList(negatives);
		in.readStringList(extras);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(date_range);
		dest.writeString(description);
		dest.writeStringList(positives);
		dest.writeStringList(negatives);
		dest.writeStringList(extras);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild Astro objects and arrays from a
	 * Parcel.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Astro> CREATOR = new Parcelable.Creator<Astro>() {

		@Override
		public Astro createFromParcel(Parcel in) {
			return new Astro(in);
		}

		@Override
		public Astro[] newArray(int size) {
			return new Astro[size];
		}
	};

}
