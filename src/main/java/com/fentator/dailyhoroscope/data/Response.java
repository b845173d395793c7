/*
 * Holds the result of one horoscope request: a timestamp, two status flags and the nested Astro
 * and Horoscope data. It implements Parcelable so it can travel in a Bundle or Intent.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.fentator.dailyhoroscope.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Response implements Parcelable {

	public long time;
	public boolean success;
	public boolean error;
	public Astro astro_details;
	public Horoscope daily_horoscope;
	
	public Response() {
		// Records the creation time in epoch milliseconds; the Parcel constructor replaces it with
		// the stored value, so the original time survives a round trip.
		time = System.currentTimeMillis();
	}
		
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; each boolean arrives as a
	 * byte, and any non-zero value means true.
	 */
	protected Response(Parcel in) {
		time = in.readLong();
		success = in.readByte() != 0;
		error = in.readByte() != 0;
		astro_details = in.readParcelable(Astro.class.getClassLoader());
		daily_horoscope = in.readParcelable(Horoscope.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(time);
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeByte((byte) (error ? 1 : 0));
		dest.writeParcelable(astro_details, flags);
		dest.writeParcelable(daily_horoscope, flags);
	}
	
	@Override
	public String toString() {		
		return "Response [time = " + time + 
					", success=" + success + 
					", error=" + error + 
					", astro_details=" + astro_details +
					", daily_horoscope=" + daily_horoscope + "]";				
	}
	
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {

		@Override
		public Response createFromParcel(Parcel in) {
			return new Response(in);
		}

		@Override
		public Response[] newArray(int size) {
			return new Response[size];
		}
	};

}
