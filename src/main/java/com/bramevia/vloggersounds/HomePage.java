/*
 * Hosts the app's two pages in one container and switches between them. A new launch and the play
 * list tab show PlayListFragment, while the download tab and ChangeFragment show DownloadFragment
 * for a sound. The download tab reuses the sound and size that SharedPreps last stored, which
 * ListAdapter writes when a row's download button is tapped. The tab being shown gets the dark
 * teal background and the other tab gets the plain teal one.
 */
package com.bramevia.vloggersounds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;

public class HomePage extends AppCompatActivity {

    RelativeLayout downloadTab;
    RelativeLayout playListTab;
    ImageView downloadIcon;
    ImageView playListIcon;
    TextView downloadLable;
    TextView playListLable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // The ads SDK is initialised here, before any DownloadFragment is created and asks
        // adLoader for an ad.
        MobileAds.initialize(this);
        downloadTab = findViewById(R.id.download_tab_iv_btn);
        playListTab = findViewById(R.id.playlist_tab_iv_btn);
        downloadIcon = findViewById(R.id.download_icon);
        playListIcon = findViewById(R.id.playlist_icon);
        downloadLable = findViewById(R.id.download_lable);
        playListLable = findViewById(R.id.playlist_lable);

        // The play list is shown first on a new create; a rebuilt activity keeps the page that the
        // system restored. newInstance returns the fragment cached for this activity.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container,PlayListFragment.newInstance(this),"playListFragment");
            transaction.commit();
        }

        downloadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Reads the stored sound on each tap, so the page shows the last item whose
                // download button was used, or the defaults if none has been.
                transaction.replace(R.id.fragment_container, DownloadFragment.newInstance(HomePage.this, SharedPreps.getInstance(getApplicationContext()).getSound(), SharedPreps.getInstance(getApplicationContext()).getSoundSize(),getParent()));
                transaction.commit();
                playListTab.setBackgroundColor(getResources().getColor(R.color.themeTeal));
                downloadTab.setBackgroundColor(getResources().getColor(R.color.themeDarkTeal));
            }
        });

        playListTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // newInstance returns the same cached fragment for this activity, so its view and
                // list are reused rather than rebuilt.
                transaction.replace(R.id.fragment_container, PlayListFragment.newInstance(HomePage.this),"playListFragment");
                transaction.commit();
                playListTab.setBackgroundColor(getResources().getColor(R.color.themeDarkTeal));
                downloadTab.setBackgroundColor(getResources().getColor(R.color.themeTeal));
            }
        });

        downloadTab.setEnabled(true);
        playListTab.setEnabled(true);
    }

    /**
     * Called from ListAdapter with the item's resource name and a size text such as "88 KB". It
     * shows that sound directly, tags the fragment "downloadFragment" and recolours the tabs to
     * match.
     */
    public void ChangeFragment(String sound, String soundSize) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, DownloadFragment.newInstance(HomePage.this, sound, soundSize,getParent()),"downloadFragment");
        transaction.commit();
        playListTab.setBackgroundColor(getResources().getColor(R.color.themeTeal));
        downloadTab.setBackgroundColor(getResources().getColor(R.color.themeDarkTeal));
    }
}
