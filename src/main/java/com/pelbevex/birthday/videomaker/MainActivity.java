/*
 * Wires the four home buttons to the screens they open and lists the promoted apps by name from
 * the application's list. It also asks for the media permissions the galleries need whenever any
 * of them is missing at launch. The merge and cut buttons both open the gallery in video mode and
 * differ only in the boolean under Config.ISMERGE. The create button sends no extra, which the
 * gallery reads as photo mode.
 */
package com.pelbevex.birthday.videomaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.mylibs.json.AdsObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the app's tools and the promoted apps that the splash loaded.
 */
public class MainActivity extends BaseAppCompat implements View.OnClickListener {

    private static final int REQUEST_MEDIA_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.btnCreateVideo).setOnClickListener(this);
        findViewById(R.id.btnMyStudio).setOnClickListener(this);
        findViewById(R.id.btnMergeVideo).setOnClickListener(this);
        findViewById(R.id.btnCutVideo).setOnClickListener(this);

        initAdsList();
        requestMediaPermissions();
    }

    private void initAdsList() {
        // The application may hold no list yet; an empty list is used instead, so the adapter and
        // the click handler still work on the same list.
        final List<AdsObject> adsList = ((MyApplication) getApplication()).getAdsList();
        final List<AdsObject> apps = adsList != null ? adsList : new ArrayList<AdsObject>();
        List<String> names = new ArrayList<>();
        // names is built in the same order as apps, so a row's position indexes apps directly in
        // the click handler.
        for (AdsObject app : apps) {
            names.add(app.getName());
        }
        ListView lvAds = findViewById(R.id.lvAds);
        lvAds.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvAds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetailApp(apps.get(position).getPackageName());
            }
        });
    }

    /**
     * The galleries read the phone's photos, videos and songs.
     */
    private void requestMediaPermissions() {
        String[] permissions;
        // From API 33, reading media is asked for per kind of media; older versions use the two
        // storage permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Only the permissions not yet granted are requested; when all are granted, no dialog is
        // shown.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_MEDIA_PERMISSIONS);
        }
    }

    @Override
    public void onClick(View v) {
        // A view id not listed here matches no case and does nothing.
        switch (v.getId()) {
            case R.id.btnCreateVideo:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.btnMyStudio:
                startActivity(new Intent(this, StudioVideoActivity.class));
                break;
            case R.id.btnMergeVideo:
                startActivity(new Intent(this, GalleryActivity.class).putExtra(Config.ISMERGE, true));
                break;
            case R.id.btnCutVideo:
                startActivity(new Intent(this, GalleryActivity.class).putExtra(Config.ISMERGE, false));
                break;
        }
    }
}
