/*
 * Copies a list of files into the saved folder on a background thread while a modal progress
 * dialog shows which file is being copied and its percentage. The constructor builds and shows the
 * dialog. doInBackground copies each file in 4096-byte chunks and posts progress, and
 * onProgressUpdate applies that progress to the bar and title on the UI thread. onPostExecute then
 * closes the dialog and reports either failure with a toast or success through the listener. The
 * downloadFailed flag is the state that carries the background result to that final report.
 */
package com.brasalix.statussaverforwhatsapp.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasalix.statussaverforwhatsapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class StatusDownloader extends AsyncTask<Void, Integer, Void>
{
    /**
     * Counts the files started so far, so it is one-based once the loop runs; it feeds the "n /
     * total" title.
     */
    private int currentStatusFileIndex;
    private DownloadCompleteListener downloadCompleteListener;
    private String message;
    private ArrayList<File> statusesFiles;
    private ProgressDialog progressDialog;
    /**
     * Set by the background copy when any file fails, and read only in onPostExecute after the
     * task ends.
     */
    private boolean downloadFailed;

    public StatusDownloader(Context context, ArrayList<File> statusesFiles, String message, DownloadCompleteListener downloadCompleteListener)
    {
        this.statusesFiles = statusesFiles;
        this.downloadCompleteListener = downloadCompleteListener;
        this.message = message;

        // The dialog is shown as soon as the task is constructed, before execute is called, so it
        // is already up when copying begins.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar is a percentage of the current file, from 0 to 100.
        progressDialog.setMax(100);
        // The user can't dismiss the dialog; it closes only in onPostExecute.
        progressDialog.setCancelable(false);

        // Shows "1 / n" before the first file starts; with an empty list the title reads "1 / 0"
        // until the dialog closes.
        updateMessage(1);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        // A failed copy is reported here instead of through the listener's success.
        if(downloadFailed) Toast.makeText(progressDialog.getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
        else if(downloadCompleteListener != null) downloadCompleteListener.onDownloadComplete();
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        int bytesRead = -1;
        byte[] buffer = new byte[4096];

        for(File statusFile : statusesFiles)
        {
            // Incremented before publishing, so the first file is reported as 1, matching the
            // title the constructor set.
            currentStatusFileIndex++;

            long bytesReadTotal = 0;
            // Resets the bar to 0 and passes the one-based file index so the title changes; the
            // per-chunk updates pass -1 instead.
            publishProgress(0, currentStatusFileIndex);

            // The copy keeps the source name, so an existing saved file of the same name is
            // overwritten.
            File savedStatusFile = new File(Utils.getSavedsFolder(), statusFile.getName());
            // Both streams are closed even when opening, reading or writing fails.
            try (FileInputStream fileInputStream = new FileInputStream(statusFile);
                 FileOutputStream fileOutputStream = new FileOutputStream(savedStatusFile))
            {
                while ((bytesRead = fileInputStream.read(buffer)) != -1)
                {
                    bytesReadTotal += bytesRead;
                    // Multiplying before dividing keeps integer division from staying at 0 until
                    // the end: for a 10000-byte file, the first 4096-byte read gives 409600 /
                    // 10000 = 40, and the last read gives 100.
                    publishProgress((int) (100L * bytesReadTotal / statusFile.length()), -1);
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
            }
            catch (IOException e)
            {
                // A failed copy leaves no partial file behind, and the next files are still
                // copied.
                savedStatusFile.delete();
                downloadFailed = true;
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);

        progressDialog.setProgress(values[0]);
        // -1 marks a chunk update that should leave the title unchanged.
        if(values[1] != -1) updateMessage(values[1]);
    }

    private void updateMessage(int currentStatusIndex)
    {
        // %S upper-cases the message, so "Downloading" at the second of three files gives
        // "DOWNLOADING 2 / 3".
        String title = String.format(Locale.getDefault(), "%S %d / %d", message, currentStatusIndex, statusesFiles.size());
        progressDialog.setTitle(title);
    }

    /**
     * Called on the UI thread only when no copy threw an IOException.
     */
    public interface DownloadCompleteListener
    {
        void onDownloadComplete();
    }
}
