/*
 * Holds one bus arrival at a stop. Its fields are filled by chained with setters that each return
 * the same object, and it travels between Android components as a Parcel. The Parcel constructor
 * reads the six fields in the same order that writeToParcel writes them: five strings, then one
 * long.
 */
package uk.co.syvaro.android.bus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bus implements Parcelable {

	private String stopName;
	private String direction;
	private String lineName;
	private String destination_text;
	private String destination_name;
	private long estimation_time;

	public Bus() {}

	/**
	 * Any change to the read order here must be matched in writeToParcel; otherwise values shift
	 * into the wrong fields.
	 */
	public Bus(final Parcel in) {
		stopName = in.readString();
		direction = in.readString();
		lineName = in.readString();
		destination_text = in.readString();
		destination_name = in.readString();
		estimation_time = in.readLong();
	}

	@Override
	public int describeContents() {
		// Zero, since no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stopName);
		dest.writeString(direction);
		dest.writeString(lineName);
		dest.writeString(destination_text);
		dest.writeString(destination_name);
		dest.writeLong(estimation_time);
	}

	/**
	 * Parcel uses this to rebuild a Bus through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Bus> CREATOR
			= new Parcelable.Creator<Bus>() {
		@Override
		public Bus createFromParcel(final Parcel source) {
			return new Bus(source);
		}

		@Override
		public Bus[] newArray(final int size) {
			throw new UnsupportedOperationException("Still not implemented");
		}
	};

	public String getStopName() {
		return stopName;
	}

	public Bus withStopName(final String stopName) {
		this.stopName = stopName;
		return this;
	}

	/**
	 * The towards accessors read and write the direction field.
	 */
	public String getTowards() {
		return direction;
	}

	public Bus withTowards(final String direction) {
		this.direction = direction;
		return this;
	}

	public String getLineName() {
		return lineName;
	}

	public Bus withLineName(final String lineName) {
		this.lineName = lineName;
		return this;
	}

	public String getDestinationText() {
		return destination_text;
	}

	public Bus withDestinationText(final String destination_text) {
		this.destination_text = destination_text;
		return this;
	}

	public String getDestinationName() {
		return destination_name;
	}

	public Bus withDestinationName(final String destination_name) {
		this.destination_name = destination_name;
		return this;
	}

	public long getEstimatedTime() {
		return estimation_time;
	}

	/**
	 * Stored exactly as given, with no range or unit check.
	 */
	public Bus withEstimatedTime(final long estimation_time) {
		this.estimation_time = estimation_time;
		return this;
	}

}
