package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds port numbers as strings, exactly as they arrive, with no numeric check.
 */
public class EndPoints implements Parcelable {
	private String httpPort;
	private String httpUpdatesPort;
	private String httpsPort;
	private String httpsUpdatesPort;

	/**
	 * A public no-argument constructor, so an instance can be built empty and then filled in.
	 */
	public EndPoints(){}

	/**
	 * Defines the port to be used for an HTTP connection.
	 * @return HTTPポート番号
	 */
	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	/**
	 * Defines the port to be used for an HTTP update notification request connection. 
	 * This is the port that the camera uses to make HTTP connections to the client API. 
	 * @return HTTP更新通知ポート番号
	 */
	public String getHttpUpdatesPort() {
		return httpUpdatesPort;
	}

	public void setHttpUpdatesPort(String httpUpdatesPort) {
		this.httpUpdatesPort = httpUpdatesPort;
	}

	/**
	 * Defines the port to be used for an HTTPS connection. 
	 * @return HTTPSポート番号
	 */
	public String getHttpsPort() {
		return httpsPort;
	}

	public void setHttpsPort(String httpsPort) {
		this.httpsPort = httpsPort;
	}

	/**
	 * Defines the port to be used for an HTTPS update notification request connection. 
	 * This is the port that the camera uses to make HTTPS connections to the client API. 
	 * @return HTTPS更新通知ポート番号
	 */
	public String getHttpsUpdatesPort() {
		return httpsUpdatesPort;
	}

	public void setHttpsUpdatesPort(String httpsUpdatesPort) {
		this.httpsUpdatesPort = httpsUpdatesPort;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The port fields are written as plain strings. Nulls are written as they are.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is HTTP, HTTP updates, HTTPS, HTTPS updates. The Parcel constructor must
		// read in this same order.
		dest.writeString(this.httpPort);
		dest.writeString(this.httpUpdatesPort);
		dest.writeString(this.httpsPort);
		dest.writeString(this.httpsUpdatesPort);
	}

	/**
	 * Reads in the same order writeToParcel writes. If the two orders differ, the port values end
	 * up in the wrong fields.
	 */
	protected EndPoints(Parcel in) {
		this.httpPort = in.readString();
		this.httpUpdatesPort = in.readString();
		this.httpsPort = in.readString();
		this.httpsUpdatesPort = in.readString();
	}

	/**
	 * Each parcel builds a new instance through the protected constructor.
	 */
	public static final Parcelable.Creator<EndPoints> CREATOR = new Parcelable.Creator<EndPoints>() {
		@Override
		public EndPoints createFromParcel(Parcel source) {
			return new EndPoints(source);
		}

		@Override
		public EndPoints[] newArray(int size) {
			return new EndPoints[size];
		}
	};
}
