/*
 * Playback is started as a user would start it: tapSong taps a Songs row, press clicks a button
 * inflated from the foreground notification, and openFullPlayer goes through the mini player. The
 * assertions read the inherited service, the static MyService.mediaPlayer, the static
 * Constant.songDataArrayList and the shuffle and repeat flags, so each step of a test builds on
 * the last. Time is moved with the main looper's idleFor: 200500 ms runs past Bravo's 200 s length
 * (shown as 03:20) and lets the completion handler pick the next song. listenForPos records the
 * "pos" extra of each local broadcast the service sends, and deliverServiceStarts follows any
 * click that may start MyService.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnotra.sneha.activity.FullSongActivity;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MediaNotificationService;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.musicservice.NotificationService;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * MyService, its notification and FullSongActivity, started where a user starts
 * them: a row of the Songs tab, the notification's buttons, the mini player. Song indexes with the
 * ad row: Alpha 0, Bravo 1, [ad] 2, Charlie 3, Delta 4, Echo 5.
 */
public class PlaybackTest extends AppHost {
    /**
     * Prefix of the local broadcast actions: listenForPos adds play, pause, next and prev to it,
     * and the last test sends ACTION + "next".
     */
    private static final String ACTION = "com.marothiatechs.customnotification.action.";

    @Test
    public void rowTapPlaysTheSongAndCompletionMovesOnPastTheAdRow() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        List<Integer> positions = listenForPos();

        // Position 1 is Bravo; a tap plays it, saves 1 and shows it in the mini player.
        tapSong(main, 1);

        assertEquals("Bravo", service.songData.getSongTitle());
        assertTrue(MyService.mediaPlayer.isPlaying());
        assertEquals(1, PreferenceUtils.getlastPosition(app));
        assertEquals("Bravo", text(mini(main, R.id.txt_song_name)));
        // 200.5 s finishes Bravo; completion skips the ad row at 2 and plays Charlie at 3, saves 3
        // and broadcasts pos 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200500));
        assertEquals("Charlie", service.songData.getSongTitle());
        assertTrue(MyService.mediaPlayer.isPlaying());
        assertEquals(3, PreferenceUtils.getlastPosition(app));
        assertEquals("Charlie", text(mini(main, R.id.txt_song_name)));
        assertTrue(positions.toString(), positions.contains(3));
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        tapSong(main, 1);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Checks both notification views: title, album First, placeholder art, and only pause
        // visible while playing.
        for (View view : views(notification)) {
            assertEquals("Bravo", text(view.findViewById(R.id.textSongName)));
            assertEquals("First", text(view.findViewById(R.id.textAlbumName)));
            assertEquals(R.drawable.placeholder, drawableRes(view.findViewById(R.id.imageViewAlbumArt)));
            assertEquals(View.VISIBLE, view.findViewById(R.id.btnPause).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.btnPlay).getVisibility());
        }

        // Pause in the collapsed view stops the player, turns the mini player's icon to play and
        // rebuilds the notification with play shown.
        press(0, R.id.btnPause);
        assertFalse(MyService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, drawableRes(mini(main, R.id.img_play)));
        View collapsed = views(shadowOf(service).getLastForegroundNotification()).get(0);
        assertEquals(View.VISIBLE, collapsed.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, collapsed.findViewById(R.id.btnPause).getVisibility());
        press(0, R.id.btnPlay);
        assertTrue(MyService.mediaPlayer.isPlaying());
        // Next and previous in the expanded view move Bravo to Charlie and back, and the rebuilt
        // notification shows the new title.
        press(1, R.id.btnNext);
        assertEquals("Charlie", service.songData.getSongTitle());
        assertEquals("Charlie", text(views(shadowOf(service).getLastForegroundNotification()).get(1).findViewById(R.id.textSongName)));
        press(1, R.id.btnPrevious);
        assertEquals("Bravo", service.songData.getSongTitle());
        // Delete stops the player, drops the foreground notification and stops the service itself.
        press(1, R.id.btnDelete);
        assertFalse(MyService.mediaPlayer.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mediaButtonReceiverIsDeclared() {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName()), 0);
        // Exactly one receiver in the app's own package takes ACTION_MEDIA_BUTTON, and it is
        // MediaNotificationService.
        assertEquals(1, receivers.size());
        assertEquals(MediaNotificationService.class.getName(), receivers.get(0).activityInfo.name);
    }

    @Test
    public void fullPlayerShowsTheSongAndItsControlsDriveThePlayer() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        tapSong(main, 1);
        FullSongActivity full = openFullPlayer(main);

        assertEquals("Bravo", text(full.findViewById(R.id.txt_playing_song_name)));
        assertEquals("Ann", text(full.findViewById(R.id.txt_playing_song_artist)));
        assertEquals("03:20", text(full.findViewById(R.id.txt_full_duration)));
        assertEquals(R.drawable.full_pause, drawableRes(full.findViewById(R.id.img_play)));
        // 5.5 s of looper time show as "00:05": seconds are counted down from milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05", text(full.findViewById(R.id.txt_current_duration)));
        SeekBar seekBar = full.findViewById(R.id.seekbar_current_song);
        // The bar counts seconds (200 for 03:20), while the player counts milliseconds: 120 on the
        // bar becomes 120000.
        assertEquals(200, seekBar.getMax());
        seekBar.setProgress(120);
        // setProgress alone does not seek; the seek happens when the listener's
        // onStopTrackingTouch runs, as at the end of a drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(120000, MyService.mediaPlayer.getCurrentPosition());

        click(full, R.id.img_play);
        assertFalse(MyService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.full_play, drawableRes(full.findViewById(R.id.img_play)));
        click(full, R.id.img_play);
        assertTrue(MyService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.full_pause, drawableRes(full.findViewById(R.id.img_play)));
        click(full, R.id.img_next);
        assertEquals("Charlie", text(full.findViewById(R.id.txt_playing_song_name)));
        click(full, R.id.img_previous);
        assertEquals("Bravo", text(full.findViewById(R.id.txt_playing_song_name)));
        assertEquals("Bravo", service.songData.getSongTitle());

        // On, the buttons are tinted tab_background_selected, off white; shuffle uses SRC_IN and
        // repeat MULTIPLY, and each click also flips the matching static Constant flag.
        int on = full.getColor(R.color.tab_background_selected);
        int off = full.getColor(R.color.white);
        ImageView shuffle = full.findViewById(R.id.img_shuffle);
        ImageView repeat = full.findViewById(R.id.img_repeat);
        click(full, R.id.img_shuffle);
        click(full, R.id.img_repeat);
        assertTrue(Constant.isShuffleOn && Constant.isRepeateOn);
        assertEquals(new PorterDuffColorFilter(on, PorterDuff.Mode.SRC_IN), shuffle.getColorFilter());
        assertEquals(new PorterDuffColorFilter(on, PorterDuff.Mode.MULTIPLY), repeat.getColorFilter());
        click(full, R.id.img_shuffle);
        click(full, R.id.img_repeat);
        assertFalse(Constant.isShuffleOn || Constant.isRepeateOn);
        assertEquals(new PorterDuffColorFilter(off, PorterDuff.Mode.SRC_IN), shuffle.getColorFilter());
        assertEquals(new PorterDuffColorFilter(off, PorterDuff.Mode.MULTIPLY), repeat.getColorFilter());
    }

    /** With no player yet (a new process), the buttons start MyService next to the saved song. */
    @Test
    public void fullPlayerButtonsWithoutAPlayerStartTheNeighbouringSong() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        // Each case is {saved position, button, index expected}: next from 5 wraps to 0, previous
        // from 0 wraps to 5, next from 1 skips the ad row to 3, previous from 3 goes to 1, and
        // play from 4 stays at 4.
        int[][] cases = {{5, R.id.img_next, 0}, {0, R.id.img_previous, 5}, {1, R.id.img_next, 3},
                {3, R.id.img_previous, 1}, {4, R.id.img_play, 4}};
        for (int[] c : cases) {
            MyService.mediaPlayer = null; // as in a new process, where the saved position is all there is
            PreferenceUtils.setlastPosition(app, c[0]);
            FullSongActivity full = openFullPlayer(main);
            click(full, c[1]);
            deliverServiceStarts();
            // Expected titles come from the full list, in which the ad row counts as index 2.
            String title = Constant.songDataArrayList.get(c[2]).getSongTitle();
            assertEquals(title, service.songData.getSongTitle());
            assertTrue(MyService.mediaPlayer.isPlaying());
            assertEquals(title, text(full.findViewById(R.id.txt_playing_song_name)));
            assertEquals(c[2], PreferenceUtils.getlastPosition(app));
        }
    }

    /** On a screen list shorter than the library's (an album's: Alpha, Bravo) they wrap within it. */
    @Test
    public void fullPlayerButtonsWithoutAPlayerWrapWithinTheScreensList() throws Exception {
        addLibrary();
        startMain();
        // The list is handed over through an instance that is never launched, and the screen built
        // below picks it up, so it is kept beyond one activity; in this two-song list next from 1
        // wraps to 0 and previous from 0 wraps to 1.
        new FullSongActivity().setData(new ArrayList<>(Constant.songDataArrayList.subList(0, 2)));
        int[][] cases = {{1, R.id.img_next, 0}, {0, R.id.img_previous, 1}};
        for (int[] c : cases) {
            MyService.mediaPlayer = null;
            PreferenceUtils.setlastPosition(app, c[0]);
            click(Robolectric.buildActivity(FullSongActivity.class).setup().get(), c[1]);
            deliverServiceStarts();
            assertEquals(Constant.songDataArrayList.get(c[2]).getSongTitle(), service.songData.getSongTitle());
        }
    }

    @Test
    public void aClosedFullPlayerNoLongerFollowsThePlayer() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        tapSong(main, 1);
        main.findViewById(R.id.layout_play).performClick();
        ActivityController<FullSongActivity> controller = Robolectric.buildActivity(FullSongActivity.class).setup();
        FullSongActivity full = controller.get();
        // The screen is destroyed before the player moves on, so 3 s of time and a playNext must
        // leave it showing Bravo at "00:00".
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        service.playNext();
        idle();
        assertEquals("Bravo", text(full.findViewById(R.id.txt_playing_song_name)));
        assertEquals("00:00", text(full.findViewById(R.id.txt_current_duration)));
    }

    @Test
    public void nextAndPreviousWrapAtBothEndsAndSkipTheAdRow() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        List<Integer> positions = listenForPos();
        tapSong(main, 5);
        // From Echo at 5: next goes to 0, 1, then 3 past the ad row; previous goes back to 1, 0,
        // then wraps to 5. Each step checks the index, title, playback, the saved position and the
        // last broadcast pos.
        int[][] moves = {{MyService.NEXT, 0}, {MyService.NEXT, 1}, {MyService.NEXT, 3},
                {MyService.PREVIOUS, 1}, {MyService.PREVIOUS, 0}, {MyService.PREVIOUS, 5}};
        for (int[] move : moves) {
            move(move[0]);
            assertEquals(move[1], service.mCurrentMusicIndex);
            assertEquals(Constant.songDataArrayList.get(move[1]).getSongTitle(), service.songData.getSongTitle());
            assertTrue(MyService.mediaPlayer.isPlaying());
            assertEquals(move[1], PreferenceUtils.getlastPosition(app));
            assertEquals(move[1], (int) positions.get(positions.size() - 1));
        }
    }

    @Test
    public void repeatKeepsTheSongAndShuffleReachesEverySongButNeverTheAdRow() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        tapSong(main, 1);
        // With repeat on, Bravo's completion replays Bravo at 1, and previous also keeps Bravo.
        Constant.isRepeateOn = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200500));
        assertEquals(1, service.mCurrentMusicIndex);
        assertTrue(MyService.mediaPlayer.isPlaying());
        move(MyService.PREVIOUS);
        assertEquals("Bravo", service.songData.getSongTitle());

        Constant.isRepeateOn = false;
        Constant.isShuffleOn = true;
        Set<Integer> reached = new TreeSet<>();
        // 150 alternating moves with shuffle on must never land on the ad row (isAdsView 0) and
        // must reach all five songs; the TreeSet keeps the indexes sorted for the string compare.
        for (int i = 0; i < 150; i++) {
            move(i % 2 == 0 ? MyService.NEXT : MyService.PREVIOUS);
            assertEquals(0, service.songData.isAdsView());
            reached.add(service.mCurrentMusicIndex);
        }
        assertEquals("[0, 1, 3, 4, 5]", reached.toString());
    }

    private List<Integer> listenForPos() {
        List<Integer> positions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"play", "pause", "next", "prev"}) {
            filter.addAction(ACTION + action);
        }
        // Registered on the app's LocalBroadcastManager; a broadcast without "pos" is recorded as
        // -1.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                positions.add(intent.getIntExtra("pos", -1));
            }
        }, filter);
        return positions;
    }

    /**
     * Calls the service directly rather than through a broadcast; idle runs what it posts to the
     * main looper before the checks.
     */
    private void move(int direction) {
        if (direction == MyService.NEXT) {
            service.playNext();
        } else {
            service.playPrev();
        }
        idle();
    }

    /** Taps the mini player and launches the screen it asks for. */
    private FullSongActivity openFullPlayer(MainActivity main) {
        main.findViewById(R.id.layout_play).performClick();
        Intent intent;
        // Skips earlier starts until the FullSongActivity intent; if none was queued,
        // getNextStartedActivity returns null and this throws.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!FullSongActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(FullSongActivity.class, intent).setup().get();
    }

    private void tapSong(MainActivity main, int position) {
        // The position counts the ad row, as in the class comment.
        row(main.findViewById(R.id.song_recyclerview), position).findViewById(R.id.main_layout).performClick();
        deliverServiceStarts();
    }

    /**
     * Clicks a button of the shown notification (view 0 collapsed, 1 expanded); the host sends its
     * PendingIntent's broadcast to the manifest's NotificationService, as the system would.
     */
    private void press(int view, int button) {
        views(shadowOf(service).getLastForegroundNotification()).get(view).findViewById(button).performClick();
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be addressed to NotificationService, proving the button's
        // PendingIntent went the system's way.
        assertEquals(new ComponentName(app, NotificationService.class), sent.get(sent.size() - 1).getComponent());
    }

    private List<View> views(Notification notification) {
        List<View> views = new ArrayList<>();
        // The RemoteViews are inflated into plain views: index 0 is the collapsed contentView, 1
        // the expanded bigContentView.
        views.add(notification.contentView.apply(app, null));
        views.add(notification.bigContentView.apply(app, null));
        return views;
    }

    private static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The mini player's view: song rows use the same ids. */
    private static <T extends View> T mini(MainActivity main, int id) {
        return main.findViewById(R.id.layout_play).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Deleting songs can leave the ad row at either end: next and previous step over it there too. */
    @Test
    public void nextAndPreviousStepOverTheAdRowAtEitherEndOfTheList() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        tapSong(main, 1);
        List<SongData> songs = Constant.songDataArrayList;
        List<SongData> all = new ArrayList<>(songs);
        songs.subList(3, 6).clear(); // Alpha, Bravo, [ad]
        // From Bravo at 1 in [Alpha, Bravo, ad]: next reaches the ad at 2 and wraps to 0, previous
        // wraps to the ad and steps to 1. In [ad, Charlie, Delta, Echo] at 1: previous reaches the
        // ad at 0 and wraps to Echo at 3, next wraps to the ad and steps to 1.
        int[][] moves = {{MyService.NEXT, 0}, {MyService.PREVIOUS, 1}, {-1, 1}, {MyService.PREVIOUS, 3}, {MyService.NEXT, 1}};
        for (int[] move : moves) {
            if (move[0] == -1) { // then Alpha and Bravo: [ad], Charlie, Delta, Echo, at Charlie
                songs.clear();
                songs.addAll(all.subList(2, 6));
                // The list was replaced under the running service, so its index is set to match
                // Charlie.
                service.mCurrentMusicIndex = 1;
                continue;
            }
            move(move[0]);
            assertEquals(move[1], service.mCurrentMusicIndex);
            assertEquals(songs.get(move[1]).getSongTitle(), service.songData.getSongTitle());
            assertTrue(MyService.mediaPlayer.isPlaying());
        }
    }

    /** A song without an album id plays with the placeholder art; one whose file can't be read is not prepared. */
    @Test
    public void songWithoutAlbumIdPlaysAndAnUnreadableOneStopsTheService() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        // Alpha has no album id and must still play and fill the notification.
        Constant.songDataArrayList.get(0).setAlbumId(null);
        tapSong(main, 0);
        assertTrue(MyService.mediaPlayer.isPlaying());
        assertEquals("Alpha", text(views(shadowOf(service).getLastForegroundNotification()).get(0).findViewById(R.id.textSongName)));

        // Makes preparing Bravo's path throw IOException, so tapping Bravo leaves the player
        // stopped and the service stops itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constant.songDataArrayList.get(1).getSongPath()), new IOException("unreadable"));
        tapSong(main, 1);
        assertFalse(MyService.mediaPlayer.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Not restarted without its song list; once destroyed it lets go of the player, the buttons, the calls and its session. */
    @Test
    public void serviceIsNotStickyAndLetsGoOfWhatItHoldsWhenDestroyed() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        tapSong(main, 1);
        // onStartCommand returns START_NOT_STICKY; the pos 3 start plays Charlie, the song checked
        // after destroy.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app, MyService.class).putExtra("pos", 3), 0, 2));
        idle();

        MediaPlayer player = MyService.mediaPlayer;
        service.onDestroy();
        // onDestroy releases the player, leaving it in END, and clears the static field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(MyService.mediaPlayer);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("TRACKS").putExtra("actionname", ACTION + "next"));
        idle();
        // Still Charlie: after onDestroy a "next" broadcast no longer moves the service to Delta.
        assertEquals("Charlie", service.songData.getSongTitle());

        MyService.mediaPlayer = new MediaPlayer(); // the next instance's player
        MyService.mediaPlayer.setDataSource(Constant.songDataArrayList.get(0).getSongPath());
        MyService.mediaPlayer.prepare();
        MyService.mediaPlayer.start();
        // A ringing call no longer reaches the destroyed service, so the new player keeps playing.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(MyService.mediaPlayer.isPlaying());
    }
}
