/*
 * Runs music playback in a bound, foreground service built around one static MediaPlayer. A client
 * binds through MusicBinder, assigns songDataArrayList, then starts the service with a "pos"
 * extra. onStartCommand picks that song, sets up lock-screen and media-session controls and calls
 * initMediaPLayer; its prepareAsync leads to onPrepared, which starts playback and posts the
 * notification. Notification buttons arrive as "TRACKS" local broadcasts, and track changes go
 * through checkMusicState, which moves mCurrentMusicIndex past ad rows under the repeat and
 * shuffle flags in Constant. Each play, pause or track change is sent as a local broadcast
 * carrying "pos".
 */
package com.pelnotra.sneha.musicservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.newvisulizer.SerializableMap;
import com.pelnotra.sneha.newvisulizer.UI;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Is its own completion, prepared and error listener, so the player's lifecycle events land back
 * in this service.
 */
public class MyService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {


    /**
     * Direction codes that checkMusicState switches on.
     */
    public static final int NEXT = 100;
    public static final int PREVIOUS = 200;
    private static final String TAG = "MyService";
    /**
     * Static, so screens reach it without the service; initMediaPLayer reuses it when it is not
     * null, and onDestroy releases it and sets it to null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Shared playing flag set by pausePlayer, go, onPrepared and the notification receiver;
     * notification() reads it to show either the pause or the play button.
     */
    public static boolean songPlaying;
    public static final UI theUI = new UI();

    private boolean isFirstTimeSongPlaying = false;
    /**
     * Song that initMediaPLayer loads and that the notification and lock-screen metadata show;
     * onStartCommand and checkMusicState keep it in step with mCurrentMusicIndex.
     */
    public SongData songData;

    /**
     * Never assigned in this class, so a bound client must fill it before onStartCommand indexes
     * it; rows with isAdsView() == 1 are ad entries that navigation steps over.
     */
    public ArrayList<SongData> songDataArrayList;

    /**
     * Position in songDataArrayList, saved through PreferenceUtils.setlastPosition and sent as the
     * "pos" extra of every state broadcast.
     */
    public int mCurrentMusicIndex;
    /**
     * Cached once in onCreate; decides whether onStartCommand registers the RemoteControlClient
     * and initMediaPLayer pushes metadata.
     */
    private boolean currentVersionSupportLockScreenControls;
    private AudioManager audioManager;
    private ComponentName remoteComponentName;
    private RemoteControlClient remoteControlClient;
    private NotificationManager notificationManager;
    /**
     * Artwork last given to the lock-screen metadata: the album art, or the placeholder when there
     * is none.
     */
    private Bitmap mDummyAlbumArt;
    private Bitmap largeIcon;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
    private MediaSession mediaSession;
    private MediaSessionCompat mMediaSessionCompat;


    /**
     * Acts on the "actionname" extra that NotificationService copies from the tapped notification
     * button; registered for "TRACKS" in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "onReceive:++ " + intent.getAction());
            String actionName = intent.getExtras().getString("actionname");
            // These action strings match the ones setListeners puts on the buttons. Each branch
            // also rebuilds the notification so the play/pause button and title follow the new
            // state.
            if (actionName.equals("com.marothiatechs.customnotification.action.prev")) {
                Log.d(TAG, "pre song, notification");
                playPrev();
                songPlaying = true;
                startNotification();
            } else if (actionName.equals("com.marothiatechs.customnotification.action.play")) {
                // Play and pause are handled alike: both toggle on whether the player is playing
                // right now, so a stale button still does the expected thing.
                if (isPng()) {
                    Log.d(TAG, "pause song, notification");
                    songPlaying = false;
                    pausePlayer();
                    startNotification();
                } else {
                    go();
                    songPlaying = true;
                    startNotification();
                    Log.d(TAG, "play song, notification");
                }
            } else if (actionName.equals("com.marothiatechs.customnotification.action.pause")) {
                if (isPng()) {
                    Log.d(TAG, "pause song, notification");
                    songPlaying = false;
                    pausePlayer();
                    startNotification();
                } else {
                    go();
                    songPlaying = true;
                    startNotification();
                    Log.d(TAG, "play song, notification");
                }
            } else if (actionName.equals("com.marothiatechs.customnotification.action.next")) {
                Log.d(TAG, "next song, notification");
                playNext();
                songPlaying = true;
                startNotification();
            } else if (actionName.equals("com.marothiatechs.customnotification.action.delete")) {

                songPlaying = false;
                pausePlayer();
                stopForeground(true);
                stopSelf();
                Log.d(TAG, "onReceive: destroy from notification called");

            }
        }
    };

    /**
     * Set once at construction; true from Jelly Bean on, when notification() attaches the expanded
     * layout.
     */
    boolean currentVersionSupportBigNotification = currentVersionSupportBigNotification();

    /**
     * Every startForeground call uses this id, so each rebuild replaces the same notification.
     */
    private int NOTIFICATION_ID = 1111;
    private final String LOG_TAG = "NotificationService";


    /**
     * Bound clients call getService to reach this instance directly, which is how
     * songDataArrayList gets filled.
     */
    public class MusicBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    /**
     * The same binder object is returned for every bind.
     */
    public IBinder musicBind = new MyService.MusicBinder();
    /**
     * Set when a call pauses playback, so the idle state can tell a call-caused pause from a user
     * pause.
     */
    private boolean mOngoingCall = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: audioManager is needed by RegisterRemoteClient in onStartCommand, and the
        // receiver must be registered before any notification button is pressed.
        callStateListener();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.currentVersionSupportLockScreenControls = currentVersionSupportLockScreenControls();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastNotificationReceiver, new IntentFilter("TRACKS"));
    }

    /**
     * True from API 14 on, where RemoteControlClient exists.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing "pos" falls back to 0; the index is saved at once so the last position survives.
        mCurrentMusicIndex = intent.getIntExtra("pos", 0);
        PreferenceUtils.setlastPosition(getApplicationContext(), mCurrentMusicIndex);
        songData = songDataArrayList.get(mCurrentMusicIndex);
        Log.d(TAG, "onStartCommand: " + this.currentVersionSupportLockScreenControls);
        if (this.currentVersionSupportLockScreenControls) {
            RegisterRemoteClient();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A new session is made on each start command, so the previous one is released first.
            if (mediaSession != null) mediaSession.release();
            mediaSession = new MediaSession(getApplicationContext(), "TAG");
            // Every media button intent is reported as handled by returning true.
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {

                    String action = mediaButtonIntent.getAction();
                    Log.d(TAG, "onMediaButtonEvent: " + action);
                    if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                        KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        if (event != null) {
                            event.getAction();
                        }
                    }
                    return true;
                }
            });
            // Advertises only play/pause and a fixed playing state at position 0.
            PlaybackState state = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY_PAUSE)
                    .setState(PlaybackState.STATE_PLAYING, 0, 0, 0)
                    .build();
            mediaSession.setPlaybackState(state);
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
        }

        initMediaPLayer();
        // Not sticky: a restart after the process is killed brings a null intent and no song list.
        return START_NOT_STICKY;

    }

    /**
     * Reads the map saved under "_Player"; when nothing can be read an empty map is returned, so
     * callers never get null.
     */
    public static SerializableMap loadConfigFromFile() {
        SerializableMap map = SerializableMap.deserialize("_Player");
        if (map == null) {
            map = new SerializableMap();
        }

        return map;
    }

    /**
     * Loads songData into the shared player and begins asynchronous preparation; playback itself
     * starts only in onPrepared.
     */
    private void initMediaPLayer() {
        Log.d(TAG, "initMediaPLayer");
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Listeners are set on each call because the static player may have been created by an
        // earlier run.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        try {
            mediaPlayer.setDataSource(songData.getSongPath());
        } catch (IOException e) {
            Log.d(TAG, "initMediaPLayer : catch (IOException e)");
            e.printStackTrace();
            // An unreadable path ends the service without preparing, so onPrepared never runs for
            // that song.
            stopSelf();
            return;
        }
        mediaPlayer.prepareAsync();
        // Lock-screen metadata and the playing state are pushed before preparation finishes.
        if (this.currentVersionSupportLockScreenControls) {
            UpdateMetadata(songData);
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Undoes each registration made in onCreate and onStartCommand.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastNotificationReceiver);
        if (mTelephonyManager != null) mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mediaSession != null) mediaSession.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so the next initMediaPLayer creates a fresh player instead of touching a
            // released one.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        Log.d(TAG, "onDestroy  stopService: ");
        return super.stopService(name);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onDestroy:task ");
        // While a song plays the service keeps running in the foreground after the task is swiped
        // away; only a paused or stopped player ends it here.
        if (!songPlaying) {
            songPlaying = false;
            pausePlayer();
            stopForeground(true);
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Pauses and sends the pause action with "pos" as its own action, not under "TRACKS", so this
     * service's receiver does not see it again. Uses the RemoteControlClient that
     * RegisterRemoteClient creates in onStartCommand.
     */
    public void pausePlayer() {
        mediaPlayer.pause();
        songPlaying = false;
        Intent intent = new Intent("com.marothiatechs.customnotification.action.pause");
        intent.putExtra("pos", mCurrentMusicIndex);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

    }

    /**
     * Resumes the prepared player and announces play the same way pausePlayer announces pause.
     */
    public void go() {
        mediaPlayer.start();
        songPlaying = true;
        Intent intent = new Intent("com.marothiatechs.customnotification.action.play");
        intent.putExtra("pos", mCurrentMusicIndex);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

    }

    /**
     * Order: checkMusicState chooses the new index and songData, then the current song is stopped
     * and the player reset before initMediaPLayer loads the new song.
     */
    public void playPrev() {

        songPlaying = true;
        checkMusicState(PREVIOUS);
        stopMedia();
        mediaPlayer.reset();
        initMediaPLayer();
    }

    /**
     * Same sequence as playPrev in the forward direction; onCompletion also comes here, so repeat
     * and shuffle apply at the end of each song.
     */
    public void playNext() {
        Log.d(TAG, "playNext: ");
        songPlaying = true;
        checkMusicState(NEXT);
        stopMedia();
        mediaPlayer.reset();
        initMediaPLayer();
    }

    /**
     * The index to play once the song at pos has been removed from songDataArrayList: the song
     * that followed it now stands at pos. Past the end it wraps to 0, and the ad row is stepped
     * over as next does. -1 when no song is left.
     */
    public int indexAfterRemoval(int pos) {
        // Tries pos, pos+1 and so on modulo the size; with 4 rows left after removing the last of
        // 5, pos 4 gives index 0. An empty list skips the loop.
        for (int i = 0; i < songDataArrayList.size(); i++) {
            int index = (pos + i) % songDataArrayList.size();
            if (songDataArrayList.get(index).isAdsView() != 1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Safe to call with no player; stop is skipped when the player is not playing.
     */
    public void stopMedia() {
        Log.d(TAG, "stopMedia");
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }


    /**
     * Moves mCurrentMusicIndex and songData for the given direction; with repeat on both stay as
     * they are, so the same song is loaded again, yet the position is still saved and broadcast.
     */
    private void checkMusicState(int status) {

        switch (status) {

            case NEXT:

                if (!Constant.isRepeateOn) {

                    // Shuffle keeps drawing random indexes until one is not an ad row, so it can
                    // land on the current song again.
                    if (Constant.isShuffleOn) {
                        Random rand = new Random();
                        mCurrentMusicIndex = rand.nextInt(songDataArrayList.size());
                        while (songDataArrayList.get(mCurrentMusicIndex).isAdsView() == 1)
                            mCurrentMusicIndex = rand.nextInt(songDataArrayList.size());
                        songData = songDataArrayList.get(mCurrentMusicIndex);
                    } else {

                        // Wraps from the last entry to the first song: with size 5, index 4 becomes 0.
                        if (mCurrentMusicIndex == (songDataArrayList.size() - 1)) {
                            mCurrentMusicIndex = 0;
                            while (songDataArrayList.get(mCurrentMusicIndex).isAdsView() == 1) mCurrentMusicIndex++;
                            songData = songDataArrayList.get(mCurrentMusicIndex);

                        } else {
                            // Steps forward, then over ad rows with wrap-around: size 5, index 2
                            // with row 3 an ad gives 3, then 4.
                            mCurrentMusicIndex++;

                            while (songDataArrayList.get(mCurrentMusicIndex).isAdsView() == 1) {
                                mCurrentMusicIndex = (mCurrentMusicIndex + 1) % songDataArrayList.size();
                            }
                            songData = songDataArrayList.get(mCurrentMusicIndex);

                        }
                    }
                }

                // Runs for every NEXT, whatever branch ran, so listeners always learn the
                // resulting position.
                PreferenceUtils.setlastPosition(getApplicationContext(), mCurrentMusicIndex);
                Intent intent = new Intent("com.marothiatechs.customnotification.action.next");
                intent.putExtra("pos", mCurrentMusicIndex);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;

            case PREVIOUS:

                if (!Constant.isRepeateOn) {

                    if (Constant.isShuffleOn) {
                        Random rand = new Random();
                        mCurrentMusicIndex = rand.nextInt(songDataArrayList.size());
                        while (songDataArrayList.get(mCurrentMusicIndex).isAdsView() == 1)
                            mCurrentMusicIndex = rand.nextInt(songDataArrayList.size());
                        songData = songDataArrayList.get(mCurrentMusicIndex);
                    } else {

                        // Wraps from the first entry to the last song: with size 5, index 0 becomes 4.
                        if (mCurrentMusicIndex == 0) {
                            mCurrentMusicIndex = songDataArrayList.size() - 1;
                            while (songDataArrayList.get(mCurrentMusicIndex).isAdsView() == 1) mCurrentMusicIndex--;
                            songData = songDataArrayList.get(mCurrentMusicIndex);

                        } else {
                            // Steps back, then over ad rows with wrap-around: size 5, index 1 with
                            // row 0 an ad gives 0, then (0 - 1 + 5) % 5 = 4.
                            mCurrentMusicIndex--;

                            while (songDataArrayList.get(mCurrentMusicIndex).isAdsView() == 1) {
                                mCurrentMusicIndex = (mCurrentMusicIndex - 1 + songDataArrayList.size()) % songDataArrayList.size();
                            }
                            songData = songDataArrayList.get(mCurrentMusicIndex);
                        }
                    }
                }

                // As in NEXT, the position is saved and broadcast for every PREVIOUS.
                PreferenceUtils.setlastPosition(getApplicationContext(), mCurrentMusicIndex);
                Intent intent1 = new Intent("com.marothiatechs.customnotification.action.prev");
                intent1.putExtra("pos", mCurrentMusicIndex);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                break;

        }
    }

    /**
     * Reads the shared player's live state, not the songPlaying flag.
     */
    public boolean isPng() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Rebuilds the foreground notification and pushes the same song into the lock-screen metadata.
     */
    public void startNotification() {
        notification();
        UpdateMetadata(songData);
    }

    /**
     * True from API 16 on.
     */
    public static boolean currentVersionSupportBigNotification() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    /**
     * Builds the notification with the custom small and expanded layouts for songData and brings
     * the service to the foreground with it.
     */
    private void notification() {
        final String CHANNEL_ID = getPackageName();
        final String channelName = "My Notification Service";
        String songName = songData.getSongTitle();
        Log.d(TAG, "notification: " + songName);
        String albumName = songData.getSongAlbumName();
        // The builder only sets icon and title; the custom layouts are attached to the built
        // notification's contentView and bigContentView below.
        RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.status_bar);
        RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.status_bar_expanded);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(songName);

        Notification notification = notificationBuilder.build();
        setListeners(simpleContentView);
        setListeners(expandedView);
        notification.contentView = simpleContentView;
        if (currentVersionSupportBigNotification) {
            notification.bigContentView = expandedView;
        }

        try {
            // A non-numeric album id throws here; the catch below swallows it and leaves the art
            // views unset.
            long albumId = Long.parseLong(songData.getAlbumId());
            Log.d(TAG, "notification:albumid " + albumId);
            Bitmap albumArt = Constant.getAlbumart(getApplicationContext(), albumId);
            if (albumArt != null) {
                notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
                }
            } else {
                notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.placeholder);
                if (currentVersionSupportBigNotification) {
                    notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.placeholder);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows exactly one of the play and pause buttons, based on songPlaying rather than the
        // player's state.
        if (!songPlaying) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }

        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        if (currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        // Ongoing, so the user cannot swipe it away; removal goes through the delete button.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a channel is needed; it is created on every rebuild with low
            // importance so updates make no sound.
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Adding the notification channel to the notification manager

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
            startForeground(NOTIFICATION_ID, notification);

        } else {
            startForeground(NOTIFICATION_ID, notification);

        }

    }

    /**
     * Wires each button to a broadcast to NotificationService carrying its own action. All use
     * request code 0, but the distinct actions keep the PendingIntents apart.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(this, NotificationService.class);
        previous.setAction("com.marothiatechs.customnotification.action.prev");

        Intent delete = new Intent(this, NotificationService.class);
        delete.setAction("com.marothiatechs.customnotification.action.delete");

        Intent pause = new Intent(this, NotificationService.class);
        pause.setAction("com.marothiatechs.customnotification.action.pause");

        Intent next = new Intent(this, NotificationService.class);
        next.setAction("com.marothiatechs.customnotification.action.next");

        Intent play = new Intent(this, NotificationService.class);
        play.setAction("com.marothiatechs.customnotification.action.play");

        PendingIntent pendingpPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pendingpPrevious);

        PendingIntent pendingDelete = PendingIntent.getBroadcast(getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pendingDelete);

        PendingIntent pendingPause = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pendingPause);

        PendingIntent pendingNext = PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pendingNext);

        PendingIntent pendingPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pendingPlay);
    }

    /**
     * Registers the media button receiver and creates the RemoteControlClient once; the transport
     * flags are set again on each call.
     */
    private void RegisterRemoteClient() {
        Log.d(TAG, "RegisterRemoteClient: ");
        this.remoteComponentName = new ComponentName(this, MediaNotificationService.class);
        try {
            if (this.remoteControlClient == null) {
                this.audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(this.remoteComponentName);
                // Lock-screen and headset button presses are delivered to MediaNotificationService
                // as ACTION_MEDIA_BUTTON broadcasts.
                this.remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
                this.audioManager.registerRemoteControlClient(this.remoteControlClient);
            }
            this.remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } catch (Exception e) {
            Log.d(TAG, "RegisterRemoteClient: " + e);
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no RemoteControlClient has been registered.
     */
    private void UpdateMetadata(SongData songData) {
        RemoteControlClient remoteControlClient = this.remoteControlClient;
        if (remoteControlClient != null) {
            // true clears the previous metadata.
            RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, songData.getSongAlbumName());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, songData.getSongArtistName());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songData.getSongTitle());
            try {
                mDummyAlbumArt = Constant.getAlbumart(getApplicationContext(), Long.valueOf(songData.getAlbumId()));
            } catch (NumberFormatException e) {
                // A song without a numeric album id gets the placeholder, as in notification().
                mDummyAlbumArt = null;
            }
            if (mDummyAlbumArt == null) {
                mDummyAlbumArt = BitmapFactory.decodeResource(getResources(),
                        R.drawable.placeholder);
            }
            metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mDummyAlbumArt);
            metadataEditor.apply();
            // Focus is requested with STREAM_MUSIC and AUDIOFOCUS_GAIN on every metadata update;
            // the listener ignores focus changes.
            this.audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, which moves on to the next
        // song.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        playNext();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        playMedia();
        songPlaying = true;
        startNotification();
    }

    /**
     * Starts the player only when it is not already playing and announces play with "pos".
     * Exceptions are swallowed, so a failure leaves the state unchanged without notice.
     */
    public void playMedia() {
        try {
            Log.d(TAG, "playMedia");
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (!isFirstTimeSongPlaying) {
                    isFirstTimeSongPlaying = true;

                }
                Intent intent = new Intent("com.marothiatechs.customnotification.action.play");
                intent.putExtra("pos", mCurrentMusicIndex);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Position and duration come in milliseconds from the shared player, which must exist.
     */
    public int getMediaCurrentPosition() {

        return mediaPlayer.getCurrentPosition();
    }

    public int getMediaDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Listens for call state from onCreate until onDestroy unregisters it with LISTEN_NONE.
     * Failures while setting up are swallowed, leaving playback without call handling.
     */
    private void callStateListener() {
        try {
            Log.d(TAG, "callStateListener");
            // Get the telephony manager
            mTelephonyManager = getSystemService(TelephonyManager.class);

            // Starting listening for PhoneState changes
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        // if at least one call exists or the phone is ringing
                        // pause the MediaPlayer
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mediaPlayer != null) {
                                pausePlayer();
                                mOngoingCall = true;
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            // Phone idle. Start playing.
                            if (mediaPlayer != null) {
                                // Only a pause caused by a call is followed up here; the flag is
                                // cleared, and playMedia runs only when songPlaying is true.
                                if (mOngoingCall) {
                                    mOngoingCall = false;
                                    if (songPlaying) {
                                        playMedia();
                                    }
                                }
                            }
                            break;
                    }
                }
            };
            // Register the listener with the telephony manager
            // Listen for changes to the device call state.
            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
        }
    }
}
