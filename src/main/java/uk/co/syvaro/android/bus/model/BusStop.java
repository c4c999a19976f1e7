package uk.co.syvaro.android.bus.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bus stop as the backend sends it and as bookmarks store it. The location is read and written
 * as {latitude, longitude} through LocationDeserializer and LocationSerializer.
 */
public class BusStop implements Parcelable {

	private String stopName;
	private String direction;
	private String stopCode1;
	private String stopPointIndicator;
	private Location stopLocation;

	public BusStop() {}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public BusStop(final Parcel in) {
		stopName = in.readString();
		direction = in.readString();
		stopCode1 = in.readString();
		stopPointIndicator = in.readString();
		stopLocation = in.readParcelable(Location.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stopName);
		dest.writeString(direction);
		dest.writeString(stopCode1);
		dest.writeString(stopPointIndicator);
		dest.writeParcelable(stopLocation, flags);
	}

	public static final Parcelable.Creator<BusStop> CREATOR
			= new Parcelable.Creator<BusStop>() {
		@Override
		public BusStop createFromParcel(final Parcel source) {
			return new BusStop(source);
		}

		@Override
		public BusStop[] newArray(final int size) {
			return new BusStop[size];
		}
	};

	public String getStopName() {
		return stopName;
	}

	public String getDirection() {
		return direction;
	}

	/**
	 * The bookmark key and the stop_id of a timetable request.
	 */
	public String getStopCode1() {
		return stopCode1;
	}

	public String getStopPointIndicator() {
		return stopPointIndicator;
	}

	public Location getStopLocation() {
		return stopLocation;
	}

}
