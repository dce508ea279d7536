/*
 * Sets up the pager with MainPagesAdapter before any permission check, then asks for both storage
 * permissions in one request if either is missing. openWhatsapp starts the launcher activity of
 * the com.whatsapp package, or shows a toast when there is none.
 */
package com.brasalix.statussaverforwhatsapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.brasalix.statussaverforwhatsapp.R;
import com.brasalix.statussaverforwhatsapp.adapters.MainPagesAdapter;

/**
 * The launcher screen: pages of images, videos and saveds. The pages reload their lists on resume,
 * so a storage permission granted at start shows up when the request's dialog closes.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The request always asks for both permissions, in this order, even when only one is missing.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager2 mainPages = findViewById(R.id.main_pages);
        mainPages.setAdapter(new MainPagesAdapter(this));

        // The loop stops at the first missing permission, so at most one request goes out per
        // creation, with request code 0.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 0);
                break;
            }
        }
    }

    public void openWhatsapp() {
        // This is null when no activity of that package answers the launcher intent, as when the
        // app is not installed.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            Toast.makeText(this, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
