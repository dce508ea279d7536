/*
 * Holds one status file's path, type and last-modified time, sorts instances newest first, and
 * writes them into an Android Parcel so they can pass between components; CREATOR rebuilds them
 * through the private Parcel constructor.
 */
package com.brasalix.statussaverforwhatsapp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Comparable<Status>, Parcelable {

    private String statusFilePath; // Full path
    private String statusType;
    private long statusFileLastModified; // For comparison to sort list

    public Status(String statusFilePath, String statusType, long statusFileLastModified) {
        this.statusFilePath = statusFilePath;
        this.statusType = statusType;
        this.statusFileLastModified = statusFileLastModified;
    }

    /**
     * Must read in the same order writeToParcel writes (path, type, then time); a mismatch would
     * swap the two strings or misread the long.
     */
    private Status(Parcel in) {
        this.statusFilePath = in.readString();
        this.statusType = in.readString();
        this.statusFileLastModified = in.readLong();
    }

    public String getStatusFilePath() {
        return statusFilePath;
    }

    public String getStatusType() {
        return statusType;
    }

    public long getStatusFileLastModified() {
        return statusFileLastModified;
    }

    @Override
    public int compareTo(Status o) {
        // Reverses natural order: if this was modified at 200 and o at 100, the result is -1, so a
        // sorted list starts with the newest file.
        long oLastModified = o.getStatusFileLastModified();
        final long currentLastModified = getStatusFileLastModified();
        if (oLastModified < currentLastModified) {
            return -1;
        } else if (oLastModified == currentLastModified) {
            return 0;
        } else {
            return 1;
        }
    }

    /*PARCELABLE*/

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusFilePath);
        dest.writeString(statusType);
        dest.writeLong(statusFileLastModified);
    }
}
