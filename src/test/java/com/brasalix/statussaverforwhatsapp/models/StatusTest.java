/*
 * Writes a Status to a Parcel, rewinds and reads it back through CREATOR, then checks the path,
 * type and last-modified time.
 */
package com.brasalix.statussaverforwhatsapp.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    @Test
    public void parcelKeepsEveryField() {
        Parcel parcel = Parcel.obtain();
        new Status("/a/b.mp4", "video_status", 1234567890123L).writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so reading needs a rewind. The time exceeds the
        // int range, so a truncated field would show.
        parcel.setDataPosition(0);
        Status copy = Status.CREATOR.createFromParcel(parcel);
        assertEquals("/a/b.mp4", copy.getStatusFilePath());
        assertEquals("video_status", copy.getStatusType());
        assertEquals(1234567890123L, copy.getStatusFileLastModified());
    }
}
