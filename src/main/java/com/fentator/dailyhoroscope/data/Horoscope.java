/*
 * Carries four strings and an integer rating, and implements Parcelable so instances can be sent
 * between Android components. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them.
 */
package com.fentator.dailyhoroscope.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Horoscope implements Parcelable {

	public String sign_name;
	public String display_date;
	public String keyword;
	public String interp;
	public int rating;

	public Horoscope() {
	}

	protected Horoscope(Parcel in) {
		sign_name = in.readString();
		display_date = in.readString();
		keyword = in.readString();
		interp = in.readString();
		// Any change to the order or types here must be mirrored in writeToParcel, or every later
		// value is misread.
		rating = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sign_name);
		dest.writeString(display_date);
		dest.writeString(keyword);
		dest.writeString(interp);
		dest.writeInt(rating);
	}

	/**
	 * Android finds this static field to recreate Horoscope objects from a Parcel.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Horoscope> CREATOR = new Parcelable.Creator<Horoscope>() {

		@Override
		public Horoscope createFromParcel(Parcel in) {
			return new Horoscope(in);
		}

		@Override
		public Horoscope[] newArray(int size) {
			return new Horoscope[size];
		}
	};

}
