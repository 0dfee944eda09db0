/*
 * Robolectric tests that drive the app through its real views, as a user would. Each test starts
 * HomePage (or Splash), taps tabs, list rows and buttons, and then checks the shown fragment, view
 * text, saved preferences, the shared media player, DownloadManager requests and permission
 * requests. The test keeps the live activity in `home` and its controller in `controller`, and the
 * helpers always read views from that pair. `turn` and `restore` replace the pair to mimic
 * rotation and process death. Work posted to the main looper, such as the ad load, runs only when
 * a test calls `idle`.
 */
package com.bramevia.vloggersounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;

/** The jobs of the app, each started as a user starts it, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Replaced by `turn` and `restore`, so every helper reads views from whichever activity
     * instance is live now.
     */
    HomePage home;
    ActivityController<HomePage> controller;

    /**
     * Runs before each test, and `restore` and `stateIsKeptInOfDbAcrossRestarts` call it again. It
     * clears only static fields whose type is the declaring class itself, that is, each
     * singleton's instance reference; other statics are left alone.
     */
    @Before
    public void newProcess() throws Exception {
        // The app keeps singletons in static fields; each test starts them empty, as a new process does.
        for (Class<?> c : new Class<?>[]{SharedPreps.class, PlayListFragment.class, adLoader.class, CustomAudioPLayer.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // Needed because the instance fields may be private; without it `set` throws
                    // IllegalAccessException.
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    // ---- helpers: start the app and tap its real views

    private void startHome() {
        // `setup()` drives create, start and resume. `idle()` then runs what those steps posted,
        // such as fragment commits.
        controller = Robolectric.buildActivity(HomePage.class).setup();
        home = controller.get();
        idle();
    }

    /** The screen turns: the activity is rebuilt in the same process. */
    private void turn() {
        // `recreate` keeps every static, so singletons and DownloadFragment fields survive; only
        // the activity and its fragments are rebuilt.
        home = controller.recreate().get();
        idle();
    }

    /** The process is killed in the background and the system brings the activity back. */
    private void restore() throws Exception {
        Bundle saved = new Bundle();
        // State is saved before teardown, so the bundle holds the fragment manager state that the
        // restored activity must rebuild from.
        controller.saveInstanceState(saved).pause().stop().destroy();
        newProcess();
        // These statics are not of DownloadFragment's own type, so `newProcess` skips them.
        // Clearing them here leaves only the bundle and the preferences to restore the page.
        DownloadFragment.sound = DownloadFragment.size = null;
        DownloadFragment.context = null;
        // `setup(saved)` hands the bundle to `onCreate`, as the system does when it brings back a
        // killed activity.
        controller = Robolectric.buildActivity(HomePage.class).setup(saved);
        home = controller.get();
        idle();
    }

    private static void idle() {
        // Runs only tasks that are already due; delayed work such as the splash timer or media
        // completion needs `idleFor`.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.recycler_view);
    }

    private View item(int position, int id) {
        // `findViewHolderForAdapterPosition` returns null for a row that is not laid out, so this
        // helper works only for rows bound on screen.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The cast holds only while the tab background is a plain ColorDrawable.
     */
    private int tabColour(int id) {
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    private SharedPreps prefs() {
        return SharedPreps.getInstance(home);
    }

    /**
     * File length is divided by 1000 in integer arithmetic, so 90,999 bytes gives 90; a missing
     * file has length 0 and gives 0. The path is relative to the test's working directory.
     */
    private static int kbOf(String sound) {
        return (int) (new File("src/main/res/raw/" + sound + ".wav").length() / 1000);
    }

    /**
     * Registers a 500 ms duration with zero preparation delay for the same android.resource URI
     * built from the raw id. ShadowMediaPlayer needs this info before it can play that source.
     */
    private static void playable(String sound) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(sound, "raw", app.getPackageName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static MediaPlayer playing() {
        // Returns null once the sound has finished or been stopped, as
        // `playButtonPlaysOneSoundAtATime` checks.
        return CustomAudioPLayer.getObject(null).mp;
    }

    /** Opens the download page from the tab, its ad not loaded yet. */
    private void openDownloadTab() {
        // `executePendingTransactions` commits the page without idling the looper, so the ad load
        // that InterstitialAd posts to the main looper has not run yet.
        view(R.id.download_tab_iv_btn).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- what a user does, through the app as it joins its parts

    @Test
    public void splashRunsTheProgressThenOpensHomePage() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ProgressBar bar = splash.findViewById(R.id.progress_bar);
        // At 400 ms the bar is still at 0, the name is hidden and no activity has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, bar.getProgress());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.dev_name).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 400 + 2600 = 3000 ms in all, after which the bar is full and HomePage has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(100, bar.getProgress());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.dev_name).getVisibility());
        assertEquals(HomePage.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsThePlayListFirstAndTheTabsSwitchPages() {
        startHome();
        int teal = home.getResources().getColor(R.color.themeTeal);
        int dark = home.getResources().getColor(R.color.themeDarkTeal);
        assertTrue(shown() instanceof PlayListFragment);
        assertEquals(dark, tabColour(R.id.playlist_tab_iv_btn));
        assertEquals(teal, tabColour(R.id.download_tab_iv_btn));

        view(R.id.download_tab_iv_btn).performClick();
        idle();
        assertTrue(shown() instanceof DownloadFragment);
        assertEquals(teal, tabColour(R.id.playlist_tab_iv_btn));
        assertEquals(dark, tabColour(R.id.download_tab_iv_btn));

        view(R.id.playlist_tab_iv_btn).performClick();
        idle();
        assertTrue(shown() instanceof PlayListFragment);
        assertEquals(dark, tabColour(R.id.playlist_tab_iv_btn));
        assertEquals(teal, tabColour(R.id.download_tab_iv_btn));
    }

    @Test
    public void theShownPageIsRebuiltOnceWhenTheScreenTurnsOrTheProcessRestarts() throws Exception {
        startHome();
        turn();
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        // 36 is the number of sounds the list adapter holds.
        assertEquals(36, list().getAdapter().getItemCount());
        restore();
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        assertEquals(36, list().getAdapter().getItemCount());

        // Row 1 is deez_nu. After a turn and a restart the download page must show it again, with
        // its name and size coming back from the bundle or the preferences.
        item(1, R.id.list_item_download_btn).performClick();
        idle();
        turn();
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        assertEquals("deez nu", text(R.id.soundname_download_tv));
        restore();
        assertTrue(shown() instanceof DownloadFragment);
        assertEquals("deez nu", text(R.id.soundname_download_tv));
        assertEquals(kbOf("deez_nu") + " KB", text(R.id.size_download_tv));
    }

    @Test
    public void listShowsEachSoundWithPictureNameAndSize() {
        startHome();
        ListAdapter adapter = (ListAdapter) list().getAdapter();
        assertEquals(36, adapter.getItemCount());
        assertEquals("crack_kid", adapter.list.get(0));
        assertEquals("y_so_serious", adapter.list.get(35));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder rather than read from on-screen rows, so
            // all 36 rows are checked, including those never laid out.
            ListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list(), 0);
            adapter.onBindViewHolder(holder, i);
            String sound = adapter.list.get(i);
            // The expected name is the resource name with underscores turned into spaces, for
            // example "crack_kid" becomes "crack kid".
            assertEquals(sound.replace("_", " "), holder.nameText.getText().toString());
            assertEquals(kbOf(sound) + " KB", holder.sizeText.getText().toString());
            assertNotNull(holder.img.getDrawable());
        }
    }

    @Test
    public void playButtonPlaysOneSoundAtATime() {
        playable("crack_kid");
        playable("deez_nu");
        startHome();
        item(0, R.id.list_item_play_btn).performClick();
        MediaPlayer first = playing();
        assertTrue(first.isPlaying());

        item(1, R.id.list_item_play_btn).performClick();
        // Starting a second sound releases the first player, which puts its shadow in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(playing().isPlaying());

        // 600 ms is past the 500 ms duration registered in `playable`, so the completion callback
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(playing()); // a finished sound is released

        item(0, R.id.list_item_play_btn).performClick();
        MediaPlayer again = playing();
        // Stopping by hand must also release the player and clear the shared reference.
        CustomAudioPLayer.getObject(null).stopSound();
        assertNull(playing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
    }

    @Test
    public void downloadButtonOpensTheDownloadPageAndRemembersTheChoice() {
        startHome();
        // Row 2 is do_it. The tap must both switch the page and store the sound and its size text
        // in the preferences.
        item(2, R.id.list_item_download_btn).performClick();
        idle();
        assertTrue(shown() instanceof DownloadFragment);
        assertEquals("do it", text(R.id.soundname_download_tv));
        assertEquals(kbOf("do_it") + " KB", text(R.id.size_download_tv));
        assertEquals("do_it", prefs().getSound());
        assertEquals(kbOf("do_it") + " KB", prefs().getSoundSize());
        assertEquals(home.getResources().getColor(R.color.themeDarkTeal), tabColour(R.id.download_tab_iv_btn));
    }

    @Test
    public void downloadTabOpensTheLastSoundAndPlayListReturns() {
        startHome();
        Fragment playList = shown();
        view(R.id.download_tab_iv_btn).performClick();
        idle();
        // With nothing chosen yet, the page shows the preference defaults.
        assertEquals("another one", text(R.id.soundname_download_tv));
        assertEquals("90 KB", text(R.id.size_download_tv));

        view(R.id.playlist_tab_iv_btn).performClick();
        idle();
        // The same fragment instance comes back, not a new one, and its list is still filled.
        assertSame(playList, shown());
        assertEquals(36, list().getAdapter().getItemCount());

        item(1, R.id.list_item_download_btn).performClick();
        idle();
        view(R.id.playlist_tab_iv_btn).performClick();
        idle();
        view(R.id.download_tab_iv_btn).performClick();
        idle();
        assertEquals("deez nu", text(R.id.soundname_download_tv));
        assertEquals(kbOf("deez_nu") + " KB", text(R.id.size_download_tv));
    }

    @Test
    public void downloadPageLoadsAnAdWhileTheBarAnswersTaps() {
        playable("another_one");
        startHome();
        openDownloadTab();
        assertNotNull(((ImageView) view(R.id.sound_big_image)).getDrawable());
        // The ad has not loaded yet, so the message and bar show the loading state and the button
        // stays disabled.
        assertEquals("Loading commercial ....", text(R.id.text_message));
        assertEquals(View.VISIBLE, view(R.id.ad_load_bar).getVisibility());
        assertFalse(view(R.id.watchAds_download_frag_btn).isEnabled());

        // Successive taps on the bar alternate between two toasts: loading, then network, then
        // loading again.
        view(R.id.ad_load_bar).performClick();
        assertEquals("Ad is still loading in back ground", toast());
        view(R.id.ad_load_bar).performClick();
        assertEquals("Unstable network connection", toast());
        view(R.id.ad_load_bar).performClick();
        assertEquals("Ad is still loading in back ground", toast());

        // Running the posted load calls `onAdLoaded`, which hides the bar and enables the button.
        idle();
        assertEquals(View.GONE, view(R.id.ad_load_bar).getVisibility());
        assertTrue(view(R.id.watchAds_download_frag_btn).isEnabled());

        // Tapping the sound name plays the chosen sound, another_one, which `playable` registered
        // above.
        view(R.id.soundname_download_tv).performClick();
        assertTrue(playing().isPlaying());
    }

    @Test
    public void adThenDownloadThenAdAgain() {
        startHome();
        item(2, R.id.list_item_download_btn).performClick();
        idle();
        View button = view(R.id.watchAds_download_frag_btn);
        // With an ad loaded, `show` closes it at once, so the close callback switches the stored
        // action to download before the tap returns.
        button.performClick();
        assertEquals("download", prefs().getActionName());
        assertEquals(R.drawable.download_glowing,
                shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
        assertTrue(text(R.id.text_message).endsWith("\n Sound is Ready to download...."));

        // With the action now download, the same button enqueues one DownloadManager request. The
        // request is named after the sound and aimed at Download/<name>.mp3, and the action goes
        // back to ad.
        button.performClick();
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/sounds/do_it.mp3"));
        assertEquals("do it", shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/do it.mp3"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
        assertTrue(text(R.id.text_message).endsWith("\ndo it.mp3 Sound downloaded ....\n Check notification bar to locate ...."));
        assertEquals("ad", prefs().getActionName());

        // the ad was shown once: the next tap finds none loaded
        button.performClick();
        assertEquals(" Network error", toast());
        // The failed ad tap adds no second request.
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void rateOpensTheStorePage() {
        startHome();
        openDownloadTab();
        view(R.id.rate_button).performClick();
        // The store page is opened through the market scheme with the app's id.
        assertEquals("market://details?id=com.VlogerSounds.vallic.hr",
                shadowOf(home).getNextStartedActivity().getData().toString());
    }

    @Test
    public void downloadPageAsksForStorageWhenWriteIsNotGranted() {
        startHome();
        openDownloadTab();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The page asks once, with request code 1, for both storage permissions.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
    }

    @Test
    public void stateIsKeptInOfDbAcrossRestarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Values are written through the singleton. `newProcess` then drops it, so the new
        // instance must read them back from storage.
        SharedPreps prefs = SharedPreps.getInstance(app);
        prefs.setSound("omg");
        prefs.setSoundSize("12 KB");
        prefs.setActionName("download");
        prefs.setDownloadCount(3);

        newProcess();
        prefs = SharedPreps.getInstance(app);
        assertEquals("omg", prefs.getSound());
        assertEquals("12 KB", prefs.getSoundSize());
        assertEquals("download", prefs.getActionName());
        assertEquals(3, prefs.getDownloadCount());
        // Reads the file "ofDB" directly, to show the value under key "sound" is really stored
        // there.
        assertEquals("omg", app.getSharedPreferences("ofDB", Context.MODE_PRIVATE).getString("sound", null));
    }

    // ---- the rules the jobs rest on

    @Test
    public void preferencesDefaultToAnotherOneAndAnAd() {
        SharedPreps prefs = SharedPreps.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("another_one", prefs.getSound());
        assertEquals("90 KB", prefs.getSoundSize());
        assertEquals("ad", prefs.getActionName());
        assertEquals(0, prefs.getDownloadCount());
    }

    @Test
    public void startingThePlayListResetsTheActionToAd() {
        // Set before the app starts, so the reset to ad must happen while the list page starts up.
        SharedPreps.getInstance(RuntimeEnvironment.getApplication()).setActionName("download");
        startHome();
        assertEquals("ad", prefs().getActionName());
    }

    @Test
    public void sizeIs88KbWhenANameHasAPictureButNoRawFile() {
        startHome();
        // download_glowing has a picture but no raw file, so the size falls back to the fixed text
        // "88Kb", in a format unlike the "N KB" of real files.
        ListAdapter adapter = new ListAdapter(home, Arrays.asList("download_glowing"));
        ListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list(), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("88Kb", holder.sizeText.getText().toString());
    }

    @Test
    public void downloadFailureShowsTheErrorToast() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Deleting the folder and then creating a plain file at its path makes the download setup
        // fail before any request is enqueued.
        downloads.delete();
        downloads.getParentFile().mkdirs();
        assertTrue(downloads.createNewFile()); // a file where the Downloads folder should be
        startHome();
        prefs().setActionName("download");
        openDownloadTab();
        view(R.id.watchAds_download_frag_btn).performClick();
        assertTrue(toast().startsWith("Send this error in comments - "));
        assertEquals(0, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        // Write is granted, so the page requests no permission during this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With `checkActivities(true)`, `startActivity` throws ActivityNotFoundException for any
        // intent nothing resolves, so the market intent fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.VlogerSounds.vallic.hr"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store intent resolves, so it is the page the fallback opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        startHome();
        openDownloadTab();
        view(R.id.rate_button).performClick();
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void noPermissionIsAskedWhenWriteIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startHome();
        openDownloadTab();
        // With write already granted, the page makes no permission request at all.
        assertNull(shadowOf(home).getLastRequestedPermission());
    }
}
