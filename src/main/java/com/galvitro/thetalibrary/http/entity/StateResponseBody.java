/*
 * Wraps a fingerprint string and a State for a state response. It is parcelable so it can cross
 * Android component boundaries, with the State written as a nested Parcelable.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State Response Body
 */
public class StateResponseBody implements Parcelable {
    private String fingerprint;
    private State state;

    public StateResponseBody() {
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Lazily creates an empty State when none was set, parsed or unparceled, so callers never
     * receive null. The created object is kept, so later calls return, and writeToParcel sends,
     * that same instance.
     */
    public State getState() {
        if (state == null) {
            state = new State();

        }
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fingerprint);
        // Stores the State with its class name so that readParcelable below can find State's
        // CREATOR through the given class loader. A null state is written as a null marker and
        // reads back as null, which getState then replaces.
        dest.writeParcelable(this.state, flags);
    }

    protected StateResponseBody(Parcel in) {
        this.fingerprint = in.readString();
        this.state = in.readParcelable(State.class.getClassLoader());
    }

    public static final Parcelable.Creator<StateResponseBody> CREATOR = new Parcelable.Creator<StateResponseBody>() {
        @Override
        public StateResponseBody createFromParcel(Parcel source) {
            return new StateResponseBody(source);
        }

        @Override
        public StateResponseBody[] newArray(int size) {
            return new StateResponseBody[size];
        }
    };
}
