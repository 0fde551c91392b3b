/*
 * Drives the visualizer screen under Robolectric: each test opens it from the full player's popup
 * menu, builds the screen from the intent the app started, and idles the main looper so posted
 * work runs. The two shadows keep their recordings in static lists shared by all instances, and
 * these lists are emptied before each test. The tests then check the capture's session and frames,
 * the type buttons' cycle and the screen restarting itself, the play, next and previous buttons
 * with and without a running player, that a destroyed screen stops reacting, and how the touch
 * layout's listener and the panel under it share touches.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelnotra.sneha.activity.FullSongActivity;
import com.pelnotra.sneha.activity.VisulizerActivity;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.newvisulizer.InterceptableLayout;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

/**
 * The visualizer screen. Robolectric's ShadowVisualizer leaves the static getCaptureSizeRange (null) and
 * getMaxCaptureRate (0) unshadowed, so VisualizerService's capture fails there ("Visualizer not
 * supported"); the device's visualizer here answers them and records each capture's session.
 * The plug-in's shadow records the frames the app hands it.
 */
@Config(shadows = {VisualizerTest.DeviceVisualizer.class, VisualizerTest.Plugin.class},
        instrumentedPackages = "br.com.carlosrafaelgn.fplay.visualizer")
public class VisualizerTest extends AppHost {

    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * One entry per Visualizer built, kept in the order they were constructed, so index 0 is
         * the first screen's capture.
         */
        static final List<DeviceVisualizer> made = new ArrayList<>();
        @RealObject
        Visualizer real;
        /**
         * The audio session handed to the constructor, which the tests compare with the media
         * player's session id.
         */
        int session;
        /**
         * Turned true by the source's release callback; the tests read this as the capture having
         * been let go.
         */
        boolean released;

        @Implementation
        protected void __constructor__(int audioSession) {
            session = audioSession;
            made.add(this);
            setSource(new VisualizerSource() {
                @Override
                public int getWaveForm(byte[] waveform) {
                    // Every sample is 200; the byte holds -56, so a frame read back unsigned shows
                    // 200.
                    Arrays.fill(waveform, (byte) 200);
                    return Visualizer.SUCCESS;
                }

                @Override
                public void release() {
                    released = true;
                }
            });
            // Overriding __constructor__ stops the real constructor from running, so it is called
            // here to set the Visualizer up as it would be without this shadow.
            Shadow.invokeConstructor(Visualizer.class, real, ClassParameter.from(int.class, audioSession));
        }

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Reports capture sizes from 128 to 1024 samples as supported.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // The platform counts this rate in milliHertz, so 20000 allows up to 20 captures a
            // second.
            return 20000;
        }
    }

    @Implements(OpenGLVisualizerJni.class)
    public static class Plugin extends ShadowView {
        static final List<String> frames = new ArrayList<>();

        @Implementation
        protected void processFrame(boolean playing, byte[] waveform) {
            // Stores the playing flag and the first sample read unsigned, for example "true 200"
            // for this test's source.
            frames.add(playing + " " + (waveform[0] & 0xFF));
        }
    }

    @Before
    public void forgetCaptures() {
        // Without this, static recordings from earlier tests would leak into the size and index
        // checks.
        DeviceVisualizer.made.clear();
        Plugin.frames.clear();
    }

    /** From the full player (a second on it, as its ticker copies the session), menu, Visualizer. */
    private ActivityController<VisulizerActivity> openVisualizer(boolean playing) throws Exception {
        FullSongActivity full = EqualizerTest.fullPlayer(this, playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(full, R.id.img_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the visualizer item, the same path a user's
        // pick takes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_visulizer));
        // Choosing the item starts a new activity, so the screen is built from that intent.
        return restarted();
    }

    private ActivityController<VisulizerActivity> restarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each call
        // sees the next screen started.
        assertEquals(VisulizerActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then runs work the screen posted.
        ActivityController<VisulizerActivity> controller = Robolectric.buildActivity(VisulizerActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static String title(VisulizerActivity screen) {
        return ((TextView) screen.findViewById(R.id.txt_song_name)).getText().toString();
    }

    @Test
    public void menuOpensVisualizerThatGetsPlayersFramesUntilLeft() throws Exception {
        ActivityController<VisulizerActivity> controller = openVisualizer(true);
        VisulizerActivity screen = controller.get();

        assertEquals("Bravo", title(screen));
        View plugin = ((ViewGroup) screen.findViewById(R.id.panelControls)).getChildAt(0);
        assertTrue(plugin instanceof OpenGLVisualizerJni);
        assertEquals(1, DeviceVisualizer.made.size());
        DeviceVisualizer capture = DeviceVisualizer.made.get(0);
        assertEquals(MyService.mediaPlayer.getAudioSessionId(), capture.session);
        assertTrue(capture.real.getEnabled());
        // Pushes one waveform of 200s through the capture's listener, which must reach the plug-in
        // as exactly one frame.
        capture.triggerDataCapture();
        assertEquals(List.of("true 200"), Plugin.frames);

        // Destroying the screen must release its capture.
        controller.pause().stop().destroy();
        assertTrue(capture.released);
    }

    @Test
    public void typeButtonsCycleSkippingFourAndFiveAndRestartTheScreen() throws Exception {
        VisulizerActivity screen = openVisualizer(true).get();
        List<Integer> forward = new ArrayList<>();
        List<Integer> backward = new ArrayList<>();
        // From the starting type, seven presses go 1, 2, 3, jump past 4 and 5 to 6, 7, 8, and wrap
        // to 0; seven presses back retrace this in reverse.
        for (int i = 0; i < 7; i++) {
            click(screen, R.id.vis_next);
            forward.add(Constant.visualizerType);
        }
        for (int i = 0; i < 7; i++) {
            click(screen, R.id.vis_pre);
            backward.add(Constant.visualizerType);
        }
        assertEquals(List.of(1, 2, 3, 6, 7, 8, 0), forward);
        assertEquals(List.of(8, 7, 6, 3, 2, 1, 0), backward);
        // By this point the first screen's capture has been released.
        assertTrue(DeviceVisualizer.made.get(0).released);

        // An eighth press back lands on type 8. After a 100 ms wait the screen is finishing, and
        // the new screen shows type 8 with its own enabled capture, the second one made in this
        // test.
        click(screen, R.id.vis_pre);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        VisulizerActivity again = restarted().get();
        assertEquals(8, Constant.visualizerType);
        assertTrue(((ViewGroup) again.findViewById(R.id.panelControls)).getChildAt(0) instanceof OpenGLVisualizerJni);
        assertEquals(2, DeviceVisualizer.made.size());
        assertTrue(DeviceVisualizer.made.get(1).real.getEnabled());
    }

    @Test
    public void playNextAndPreviousActOnTheServiceAndRetitle() throws Exception {
        VisulizerActivity screen = openVisualizer(true).get();

        // Play pauses a playing player and shows the play icon; the second press resumes it.
        click(screen, R.id.img_play);
        assertFalse(MyService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.full_play, shadowOf(((ImageView) screen.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId());
        click(screen, R.id.img_play);
        assertTrue(MyService.mediaPlayer.isPlaying());

        click(screen, R.id.img_next);
        assertEquals("Charlie", title(screen));
        assertEquals(3, service.mCurrentMusicIndex);
        click(screen, R.id.img_previous);
        assertEquals("previous goes back a song", "Bravo", title(screen));
        assertTrue(MyService.mediaPlayer.isPlaying());
    }

    @Test
    public void withNoPlayerPlayStartsTheSavedSongAndRestartLeavesNoCaptureRunning() throws Exception {
        VisulizerActivity screen = openVisualizer(false).get();

        // With no player running, play must start the saved song at index 0. After 100 ms the
        // screen then restarts itself.
        click(screen, R.id.img_play);
        deliverServiceStarts();
        assertEquals(0, service.mCurrentMusicIndex);
        assertTrue(MyService.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        restarted();

        // Every capture except the last one, which belongs to the new screen, must have been
        // released; all earlier ones are checked, however many there are.
        for (DeviceVisualizer capture : DeviceVisualizer.made.subList(0, DeviceVisualizer.made.size() - 1)) {
            assertTrue("capture on session " + capture.session + " of the left screen is released", capture.released);
        }
    }

    @Test
    public void withNoPlayerPreviousStartsTheSongBeforeTheSavedOne() throws Exception {
        VisulizerActivity screen = openVisualizer(false).get();
        // Saved position 3 is set after the screen is open, so previous works from it.
        PreferenceUtils.setlastPosition(app, 3);

        click(screen, R.id.img_previous);
        deliverServiceStarts();
        assertEquals("the ad row is stepped over", "Bravo", service.songData.getSongTitle());
    }

    @Test
    public void withNoPlayerNextOnTheLastSongOfAShorterListWrapsToItsFirst() throws Exception {
        VisulizerActivity screen = openVisualizer(false).get();
        // The screen gets a list of only the first two songs, and saved position 1 is that list's
        // last row, so next must wrap to index 0.
        screen.setData(new ArrayList<>(Constant.songDataArrayList.subList(0, 2)));
        PreferenceUtils.setlastPosition(app, 1);

        click(screen, R.id.img_next);
        deliverServiceStarts();
        assertEquals("Alpha", service.songData.getSongTitle());
    }

    @Test
    public void aLeftScreenNoLongerFollowsThePlayerNorDrawsNewNumbers() throws Exception {
        ActivityController<VisulizerActivity> controller = openVisualizer(true);
        VisulizerActivity screen = controller.get();
        controller.pause().stop().destroy();
        // -1 is set after the destroy, so any later write by the old screen would show.
        VisulizerActivity.randno = -1;

        // Six seconds of main-looper time let any timers the old screen left run, and then the
        // service changes song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        service.playNext();
        idle();
        assertEquals("Bravo", title(screen));
        assertEquals(-1, VisulizerActivity.randno);
    }

    private static void tap(VisulizerActivity screen, float x, float y) {
        // Down and up 50 ms apart at one point, sent through the activity so the whole view tree
        // dispatches them.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchReachesTheLayoutsListenerBeforeThePanelUnderIt() throws Exception {
        VisulizerActivity screen = openVisualizer(true).get();
        InterceptableLayout layout = screen.findViewById(R.id.main_tounch_layout);
        View panel = screen.findViewById(R.id.panelControls);
        List<String> seen = new ArrayList<>();
        // An array so the lambda reads a value the test changes later; this is what the intercept
        // listener returns.
        boolean[] keep = {false};
        layout.setInterceptedTouchEventListener((v, event) -> {
            seen.add("listener " + MotionEvent.actionToString(event.getAction()));
            return keep[0];
        });
        panel.setOnTouchListener((v, event) -> {
            seen.add("panel " + MotionEvent.actionToString(event.getAction()));
            return false;
        });

        // Centre of the layout; the positive check makes sure the layout has been laid out, so the
        // tap falls inside it.
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        assertTrue(x > 0 && y > 0);
        tap(screen, x, y);
        // While the listener returns false, each event reaches it first and then goes on to the
        // panel.
        assertEquals(List.of("listener ACTION_DOWN", "panel ACTION_DOWN", "listener ACTION_UP", "panel ACTION_UP"), seen);

        seen.clear();
        // Once the listener returns true it takes both events, and the panel sees none.
        keep[0] = true;
        tap(screen, x, y);
        assertEquals(List.of("listener ACTION_DOWN", "listener ACTION_UP"), seen);
    }
}
