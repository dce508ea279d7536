package com.brasalix.statussaverforwhatsapp.classes;

import android.os.Environment;

import com.brasalix.statussaverforwhatsapp.adapters.StatusesAdapter;
import com.brasalix.statussaverforwhatsapp.models.Status;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

public class Utils
{
    /**
     * Creates the folder if it is absent before returning it, so callers can write into it
     * directly.
     */
    public static File getSavedsFolder()
    {
        File savedsFolder = new File(Environment.getExternalStorageDirectory(), ".StatusSaverForWhatsApp");
        if(!savedsFolder.exists()) savedsFolder.mkdirs();

        return savedsFolder;
    }

    private static String getFileType(File statusFile)
    {
        // The type is guessed only from the file name's extension, not from the file content.
        String statusFileMimeType = URLConnection.guessContentTypeFromName(statusFile.getName());
        // An unknown extension, such as .nomedia, gives no guess.
        if(statusFileMimeType == null) return null;
        if(statusFileMimeType.startsWith("video")) return StatusesAdapter.VIDEO_STATUS;
        if (statusFileMimeType.startsWith("image")) return StatusesAdapter.IMAGE_STATUS;

        return null;
    }

    public static ArrayList<Status> getSaveds()
    {
        ArrayList<Status> statuses = new ArrayList<>();

        File savedsFolder = getSavedsFolder();
        // listFiles gives null when the folder can't be made or listed. Files that are neither
        // image nor video have no type and are left out.
        File[] savedFiles = savedsFolder.listFiles();
        if(savedFiles != null) for(File file : savedFiles)
        {
            String statusType = getFileType(file);
            if(statusType != null) statuses.add(new Status(file.getAbsolutePath(), statusType, file.lastModified()));
        }
        // The order comes from Status's compareTo.
        Collections.sort(statuses);

        return statuses;
    }
}
