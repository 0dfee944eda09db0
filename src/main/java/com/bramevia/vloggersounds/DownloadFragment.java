/*
 * Shows the page for one chosen sound: its picture, name and size, a name that previews the clip
 * when tapped, a rating link, and a button that either shows an ad or downloads the sound's MP3
 * through the system DownloadManager. The sound and size live in static fields that newInstance
 * sets, and onAttach refills them from SharedPreps when they are null. onCreateView wires every
 * listener, and the action name stored in SharedPreps decides what the next button tap does.
 */
package com.bramevia.vloggersounds;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class DownloadFragment extends Fragment {

    private static String file_url = "http://files.example/demo/20001.kml";
    public static final int progress_bar_type = 0;

    /**
     * Static, so every instance shows the sound picked last. sound is an underscore name such as
     * "oh_hi_mark", used as the drawable name, the raw resource name and the download file stem.
     */
    static String sound, size;
    static Context context;
    static Activity activity;
    ImageView soundPic;
    ImageView adButton;
    ProgressBar adLoadBar;
    ImageView rate_button;
    TextView msg;
    TextView soundSize, soundName;
    /**
     * Picks the message for the next tap on the load bar: 1 gives the loading message and anything
     * else the network message, and each tap flips the value between 1 and 2.
     */
    int toastState = 1;
    private ProgressDialog pDialog;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The context goes into a static field shared by all instances, so the most recently
     * constructed or attached fragment's context is used everywhere.
     */
    public DownloadFragment(Context context) {
        this.context = context;
    }

    /**
     * The system calls this constructor when it rebuilds the page. onAttach gives it the activity,
     * and after a restart of the process the sound and size come back from SharedPreps.
     */
    public DownloadFragment() {
    }

    /**
     * Sets the shared static state before returning, so it must run before the fragment's view is
     * created. Calling it again changes what any existing instance shows.
     */
    public static DownloadFragment newInstance(Context context, String sound, String size, Activity activity) {
        DownloadFragment fragment = new DownloadFragment(context);
        DownloadFragment.sound = sound;
        DownloadFragment.size = size;
        DownloadFragment.activity = activity;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only fills in when nothing was set, so values from newInstance take priority over the
        // stored ones.
        if (sound == null) {
            sound = SharedPreps.getInstance(context).getSound();
            size = SharedPreps.getInstance(context).getSoundSize();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        verifyStoragePermissions(getActivity());

        soundPic = view.findViewById(R.id.sound_big_image);
        adButton = view.findViewById(R.id.watchAds_download_frag_btn);
        adLoadBar = view.findViewById(R.id.ad_load_bar);
        soundSize = view.findViewById(R.id.size_download_tv);
        soundName = view.findViewById(R.id.soundname_download_tv);
        rate_button = view.findViewById(R.id.rate_button);

        adLoadBar.setVisibility(View.VISIBLE);

        soundSize.setText(size);
        // Display names swap underscores for spaces, so "oh_hi_mark" shows as "oh hi mark". The
        // drawable below is still looked up by the underscore name.
        soundName.setText(sound.replace("_", " "));
        soundPic.setImageDrawable(context.getDrawable(context.getResources().getIdentifier(sound, "drawable", context.getPackageName())));

        msg = view.findViewById(R.id.text_message);
        adLoadBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toastState == 1) {
                    Toast.makeText(context, "Ad is still loading in back ground", Toast.LENGTH_SHORT).show();
                    toastState = 2;
                } else {
                    Toast.makeText(context, "Unstable network connection", Toast.LENGTH_SHORT).show();
                    toastState = 1;
                }
            }
        });

        // The load bar is made visible before this call and the ad button is disabled after it, so
        // both start in the loading state.
        adLoader.getInstance(context).startAd(adLoadBar, adButton);
        msg.setText("Loading commercial ....");
        msg.setVisibility(View.VISIBLE);

        soundName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAudioPLayer.getObject(context).playSound(sound);
            }
        });

        adButton.setEnabled(false);

        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the stored action is "ad", a tap shows the ad. Any other value downloads the
                // sound and sets the action back to "ad".
                if (SharedPreps.getInstance(context).getActionName().equals("ad")) {
                    adLoader.getInstance(context).showAd();
                    msg.setText(msg.getText().toString() + "\n Sound is Ready to download....");
                } else {
                    downloadFIle(sound.replace("_", " "), sound);
                    msg.setText(msg.getText().toString() + "\n" + sound.replace("_", " ") + ".mp3 Sound downloaded ....\n Check notification bar to locate ....");
                    // Resetting to "ad" makes the next tap show an ad again.
                    SharedPreps.getInstance(context).setActionName("ad");
                }
            }
        });

        rate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this app's id. The flags open the store in its own task
                // and keep it out of the history.
                Uri uri = Uri.parse("market://details?id=com.VlogerSounds.vallic.hr");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same page opens as a web address
                    // in whatever handles http.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.VlogerSounds.vallic.hr")));
                }
            }
        });
        return view;
    }

    /**
     * Checks only the write permission but requests read and write together under request code 1.
     * The answer arrives later at the activity, not as a return value here.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }



    /**
     * name is the display name with spaces and realName is the underscore resource name. For
     * "oh_hi_mark", the request fetches oh_hi_mark.mp3 from the sound host and saves it as "oh hi
     * mark.mp3" in the public Downloads folder.
     */
    public void downloadFIle(String name, String realName) {
        try {
            // Construct a DownloadManager class to download the URL

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri uri = Uri.parse("https://sounds-host.example/vloggerSounds/sounds/" + realName + ".mp3");
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(name);
            request.setDescription("Downloading");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".mp3");
            // enqueue only queues the request and returns; the transfer and any failure happen
            // later in the system service.
            downloadManager.enqueue(request);
        } catch (Exception e) {
            // Any exception thrown while building or queueing the request is shown in a short
            // toast with its message instead of propagating.
            Toast.makeText(context, "Send this error in comments - " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
