/*
 * Wraps a Demographics object so it can travel as an event or inside a Parcel. writeToParcel
 * writes the one field and the Parcel constructor reads it back; CREATOR calls that constructor
 * when unparceling.
 */
package com.cyralia.onepulse.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.model.Demographics;

public class OpenOptionEvent implements Parcelable {

    private Demographics demographics;

    public OpenOptionEvent() {

    }

    public OpenOptionEvent(Demographics demographics) {
        this.demographics = demographics;
    }

    public Demographics getDemographics() {
        return demographics;
    }

    public void setDemographics(Demographics demographics) {
        this.demographics = demographics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null demographics is written as a null marker and read back as null.
        dest.writeParcelable(this.demographics, 0);
    }

    protected OpenOptionEvent(Parcel in) {
        // Reads with the Demographics class loader so the unparceled object resolves to that
        // class.
        this.demographics = in.readParcelable(Demographics.class.getClassLoader());
    }

    public static final Creator<OpenOptionEvent> CREATOR = new Creator<OpenOptionEvent>() {
        public OpenOptionEvent createFromParcel(Parcel source) {
            return new OpenOptionEvent(source);
        }

        public OpenOptionEvent[] newArray(int size) {
            return new OpenOptionEvent[size];
        }
    };
}
