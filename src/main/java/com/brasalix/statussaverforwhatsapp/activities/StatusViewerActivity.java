/*
 * Shows the statuses passed in by the launching intent as swipeable pages, with buttons that act
 * on the page in view: save a copy, delete that copy, share, send to one fixed app, or offer an
 * image as attachment data. The intent supplies the list and the starting index. setupToolsBtns
 * runs at start and again on every page change, choosing buttons from the media type, from whether
 * the viewer was opened from the saved list, and from whether a file of the same name is already
 * in the saveds folder. Files reach other apps as FileProvider content URIs under AUTHORITY. A
 * banner ad loads on create, and an interstitial is shown after a save completes or when the
 * activity is destroyed without a prior state save.
 */
package com.brasalix.statussaverforwhatsapp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.brasalix.statussaverforwhatsapp.R;
import com.brasalix.statussaverforwhatsapp.adapters.StatusesAdapter;
import com.brasalix.statussaverforwhatsapp.adapters.StatusesPagesAdapter;
import com.brasalix.statussaverforwhatsapp.classes.StatusDownloader;
import com.brasalix.statussaverforwhatsapp.classes.Utils;
import com.brasalix.statussaverforwhatsapp.fragments.StatusesFragment;
import com.brasalix.statussaverforwhatsapp.models.Status;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class StatusViewerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key, read in two ways: its boolean value hides the download button in
     * setupToolsBtns, while its mere presence makes a confirmed delete remove the page instead of
     * swapping the buttons back.
     */
    public static final String STARTED_FROM_SAVED = "started_from_saved";
    private ViewPager2 statusesPages;
    private StatusesPagesAdapter statusesPagesAdapter;
    private AppCompatButton downloadBtn, deleteBtn;
    /**
     * FileProvider authority used by share, repost and set-as to turn a status path into a content
     * URI; it has to match the provider declared for the app or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.brasalix.statussaverforwhatsapp";
    private AppCompatButton setAsBtn;
    /**
     * Set in onSaveInstanceState; onDestroy reads it so the interstitial appears only when
     * destruction was not preceded by a state save, such as a rotation.
     */
    private boolean instanceStateSaved;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_viewer);
        showBannerView();
        loadInterstitialAd();

        statusesPages = findViewById(R.id.statuses_pages);
        // The pages adapter receives the Status list sent under StatusesFragment.STATUSES and keys
        // its pages by each Status's hash code.
        statusesPagesAdapter = new StatusesPagesAdapter(this, getIntent().getParcelableArrayListExtra(StatusesFragment.STATUSES));
        statusesPages.setAdapter(statusesPagesAdapter);
        // Opens on the tapped status directly, without a scroll animation.
        statusesPages.setCurrentItem(getIntent().getIntExtra(StatusesFragment.SELECTED_STATUS, -1),false);

        downloadBtn = findViewById(R.id.download_btn);
        AppCompatButton shareBtn = findViewById(R.id.share_btn);
        AppCompatButton repostBtn = findViewById(R.id.repost_btn);
        setAsBtn = findViewById(R.id.set_as_btn);
        deleteBtn = findViewById(R.id.delete_btn);

        // Sets the buttons for the first page shown; the callback registered below keeps them in
        // step on each swipe.
        setupToolsBtns(getIntent().getIntExtra(StatusesFragment.SELECTED_STATUS, -1));

        downloadBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        repostBtn.setOnClickListener(this);
        setAsBtn.setOnClickListener(this);


        statusesPages.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                setupToolsBtns(position);
            }
        });



    }

    /**
     * Does nothing for an empty list. Video pages hide set-as. When opened from saved, only
     * download is hidden and delete keeps its layout visibility. Otherwise delete and download are
     * swapped by the saved-copy check, which reads the pager's current item rather than position.
     */
    private void setupToolsBtns(int position) {
        if (statusesPagesAdapter.getStatuses().size() > 0) {
            if (statusesPagesAdapter.getStatuses().get(position).getStatusType().equals(StatusesAdapter.VIDEO_STATUS)) {
                setAsBtn.setVisibility(View.GONE);
            } else {
                setAsBtn.setVisibility(View.VISIBLE);
            }
            if (getIntent().getBooleanExtra(STARTED_FROM_SAVED, false)) {
                downloadBtn.setVisibility(View.GONE);
            } else {
                if (isFileExistsInSaveds(new File(getSelectedStatusFilePath()))) {
                    deleteBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Matches on file name alone: a status at some folder's x.jpg counts as saved whenever the
     * saveds folder holds any file named x.jpg.
     */
    private boolean isFileExistsInSaveds(File file) {
        File savedsFile = new File(Utils.getSavedsFolder(), file.getName());
        return savedsFile.exists();
    }

    private String getSelectedStatusFilePath() {
       return statusesPagesAdapter.getStatuses().get(statusesPages.getCurrentItem()).getStatusFilePath();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // StatusDownloader takes a list, so the single current file is wrapped in a
                // one-element list.
                ArrayList<File> fileToDownload = new ArrayList<>();
                fileToDownload.add(new File(getSelectedStatusFilePath()));
                // On completion the copy now exists, so download gives way to delete before the
                // interstitial is tried.
                StatusDownloader downloader = new StatusDownloader(this, fileToDownload, getString(R.string.downloading), new StatusDownloader.DownloadCompleteListener() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(StatusViewerActivity.this, R.string.file_downloaded_successfully, Toast.LENGTH_SHORT).show();
                        downloadBtn.setVisibility(View.GONE);
                        deleteBtn.setVisibility(View.VISIBLE);
                        showInterstitialAd();
                    }
                });
                // Work starts here; the UI changes only happen when the listener above reports
                // completion.
                downloader.execute();

                break;

            case R.id.share_btn:

                shareStatus(StatusViewerActivity.this, new File(getSelectedStatusFilePath()));

                break;

            case R.id.repost_btn:

                repostStatus(StatusViewerActivity.this, new File(getSelectedStatusFilePath()));

                break;

            case R.id.set_as_btn:
                // ACTION_ATTACH_DATA lets the user pick an app that can use the image, for example
                // as a wallpaper or contact photo; this button is hidden on video pages.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                File file = new File(getSelectedStatusFilePath());
                Uri uri = FileProvider.getUriForFile(this, AUTHORITY, file);
                // MIME type is guessed from the file extension and is null when the extension is
                // not recognised.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                intent.setDataAndType(uri, type);
                // Without this read grant, the chosen app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.set)));
                break;
            case R.id.delete_btn:

                // Deletion happens only after the user confirms; the negative button just
                // dismisses.
                new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setMessage(R.string.are_you_sure)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the same-named file in the saveds folder, not the file
                                // at the page's path. If delete returns false, no message is shown
                                // and nothing changes.
                                File savedsFile = new File(Utils.getSavedsFolder(), new File(getSelectedStatusFilePath()).getName());
                                if (savedsFile.delete()) {
                                    Toast.makeText(StatusViewerActivity.this, R.string.file_deleted_successfully, Toast.LENGTH_SHORT).show();
                                    // Opened from the saved list, the deleted status's page is
                                    // removed; otherwise the status still exists, so the buttons
                                    // revert to download.
                                    if (getIntent().hasExtra(STARTED_FROM_SAVED)) {
                                        refreshStatusesPagesAdapter(statusesPages.getCurrentItem());
                                    } else {
                                        deleteBtn.setVisibility(View.GONE);
                                        downloadBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.no, null).create().show();

                break;
        }
    }

    /**
     * Finishes the activity once the last page has been removed, so the pager is never left empty.
     */
    private void refreshStatusesPagesAdapter(int currentItem) {
        int count = statusesPagesAdapter.removeStatusFromSaveds(currentItem);
        if (count == 0) {
            finish();
        }
    }

    /**
     * setPackage limits the send to one app; resolveActivity checks that it can handle the intent
     * before starting it, otherwise a toast is shown instead.
     */
    private void repostStatus(Context context, File file) {
        Intent repostIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        repostIntent.putExtra(Intent.EXTRA_STREAM, uri);
        repostIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
        repostIntent.setPackage("com.whatsapp");
        if (repostIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(repostIntent);
        } else {
            Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the file as a stream through a system chooser with no title.
     */
    private void shareStatus(Context context, File file) {
        Intent shareStatusIntent = new Intent(Intent.ACTION_SEND);
        shareStatusIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, AUTHORITY, file));
        shareStatusIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
        context.startActivity(Intent.createChooser(shareStatusIntent, null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    /**
     * The ad unit id comes from a string resource; loading happens in the background and
     * showInterstitialAd checks readiness.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // The ad is shown only once loaded; an ad that is not ready yet is silently skipped.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void showBannerView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.banner_view);
        adView.loadAd(adRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped after a state save so that rotations and moves to the background do not show an
        // ad.
        if(!instanceStateSaved){
            showInterstitialAd();
        }
    }
}
