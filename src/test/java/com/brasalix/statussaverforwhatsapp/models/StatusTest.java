package com.brasalix.statussaverforwhatsapp.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    @Test
    public void sortsNewestFirstAndKeepsEqualTimesInPlace() {
        Status older = new Status("/older.jpg", "image_status", 100);
        Status newer = new Status("/newer.jpg", "image_status", 200);
        Status sameTime = new Status("/same.jpg", "image_status", 100);
        ArrayList<Status> statuses = new ArrayList<>(Arrays.asList(older, newer, sameTime));
        Collections.sort(statuses);
        assertEquals(Arrays.asList(newer, older, sameTime), statuses);
        assertEquals(0, older.compareTo(sameTime));
    }

    @Test
    public void parcelKeepsEveryField() {
        Parcel parcel = Parcel.obtain();
        new Status("/a/b.mp4", "video_status", 1234567890123L).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Status copy = Status.CREATOR.createFromParcel(parcel);
        assertEquals("/a/b.mp4", copy.getStatusFilePath());
        assertEquals("video_status", copy.getStatusType());
        assertEquals(1234567890123L, copy.getStatusFileLastModified());
    }
}
