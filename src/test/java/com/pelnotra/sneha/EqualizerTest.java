/*
 * Drives the equalizer screen from the full player and checks its bars, labels, switch and preset
 * spinner against an equalizer whose shadow answers the parameters the screen reads.
 * DeviceEqualizer records each equalizer built and its audio session, and answers with the
 * constants below, with levels in millibels from MIN to MAX. Each test first clears the fragment's
 * static equalizer, so the first open builds exactly one. Clearing it again mid-test acts as a new
 * process while the saved preferences remain.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.sneha.activity.EquilizerActivity;
import com.pelnotra.sneha.activity.FullSongActivity;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.equilizer.EqualizerFragment;
import com.pelnotra.sneha.musicservice.MyService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The equalizer screen. Robolectric's ShadowEqualizer only answers the band and preset counts (5, 0);
 * every other unset parameter comes back as 4 zero bytes, which breaks getBandLevel (2-byte value).
 * So the device's equalizer here also answers level range, centre frequencies, initial levels and
 * two presets, and a preset sets its band levels.
 */
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest extends AppHost {
    /**
     * Centre frequencies in milliHertz, as Equalizer reports them; the screen labels 60000 as 60
     * Hz.
     */
    static final int[] CENTRES_MHZ = {60000, 230000, 910000, 3600000, 14000000};
    /** Band 0 is 0: a first open applies the unset saved band level (band 0, level 0). */
    static final short[] LEVELS = {0, 0, -200, 0, 600};
    static final String[] PRESET_NAMES = {"Normal", "Rock"};
    /**
     * Preset 0 equals LEVELS, so choosing it gives back the starting levels.
     */
    static final short[][] PRESETS = {LEVELS, {500, 300, -100, 300, 500}};
    /**
     * A bar's max is MAX - MIN = 3000 and its progress is level - MIN, so a level of -200 shows as
     * 1300.
     */
    static final short MIN = -1500;
    static final short MAX = 1500;

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Static so that tests can find the equalizers the app built; cleared before each test.
         */
        static final List<DeviceEqualizer> made = new ArrayList<>();
        @RealObject
        Equalizer real;
        int session;

        /** Records the session: ShadowAudioEffect's own native_setup does not match API 35's, so it keeps none. */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // After the session is recorded, Equalizer's own constructor is still run on the real
            // object.
            session = audioSession;
            made.add(this);
            Shadow.invokeConstructor(Equalizer.class, real, ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // A duplicate in native order reads the key without moving its position; the int at
            // byte 0 is the parameter id and the int at byte 4 is the band or preset index.
            ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (k.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // flip limits the value to what was written: 4 bytes here, and 2 for a band
                    // level.
                    return Optional.of(value.putShort(MIN).putShort(MAX).flip());
                case Equalizer.PARAM_CENTER_FREQ:
                    return Optional.of(value.putInt(CENTRES_MHZ[k.getInt(4)]).flip());
                case Equalizer.PARAM_BAND_LEVEL:
                    return Optional.of(value.putShort(LEVELS[k.getInt(4)]).flip());
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of(value.putShort((short) PRESETS.length).flip());
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // A preset name is its bytes in the default charset, ending in a zero byte.
                    return Optional.of(ByteBuffer.wrap((PRESET_NAMES[k.getInt(4)] + "\0").getBytes()));
                default:
                    // Other parameters, such as the band count, keep the shadow's own answers.
                    return super.getDefaultParameter(key);
            }
        }

        @Implementation
        protected void usePreset(short preset) {
            for (short band = 0; band < LEVELS.length; band++) {
                real.setBandLevel(band, PRESETS[preset][band]);
            }
        }
    }

    @Before
    public void forgetEqualizer() throws Exception {
        // EqualizerFragment keeps its equalizer in a static field; nulling it makes the next open
        // build a new one, as a new process would.
        Field field = EqualizerFragment.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        field.set(null, null);
        DeviceEqualizer.made.clear();
    }

    /**
     * Opens the full player from the mini player, after playing Bravo from the Songs tab if asked.
     */
    static FullSongActivity fullPlayer(AppHost host, boolean playing) throws Exception {
        // Adapter row 1 is clicked and its start intent handed to MyService so that a media player
        // exists; without this step, MyService.mediaPlayer stays null from resetStatics.
        host.addLibrary();
        MainActivity main = host.startMain().get();
        if (playing) {
            row(main.findViewById(R.id.song_recyclerview), 1).performClick();
            host.deliverServiceStarts();
        }
        click(main, R.id.layout_play);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        return Robolectric.buildActivity(FullSongActivity.class, intent).setup().get();
    }

    private ActivityController<EquilizerActivity> openEqualizer(Activity full) {
        // The next started activity must be the equalizer screen; setup runs it to resumed, and
        // idle then runs its posted work.
        click(full, R.id.img_equalizer);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EquilizerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EquilizerActivity> controller = Robolectric.buildActivity(EquilizerActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static List<TextView> labels(Activity activity) {
        LinearLayout bands = activity.findViewById(R.id.equalizer_bands);
        List<TextView> labels = new ArrayList<>();
        // Children alternate between label and bar, so the labels are the even children.
        for (int i = 0; i < bands.getChildCount(); i += 2) {
            labels.add((TextView) bands.getChildAt(i));
        }
        return labels;
    }

    private static SeekBar bar(Activity activity, int band) {
        // Band n's bar is child 2n + 1; for example, band 2 is child 5.
        return (SeekBar) ((LinearLayout) activity.findViewById(R.id.equalizer_bands)).getChildAt(2 * band + 1);
    }

    /** The one equalizer the app made in this test. */
    private static DeviceEqualizer made() {
        assertEquals(1, DeviceEqualizer.made.size());
        return DeviceEqualizer.made.get(0);
    }

    /** A finger drag on the bar from its middle to that fraction of its width. */
    private static void drag(SeekBar bar, float toFraction) {
        // The bar must already have a width from layout; the events are spaced 10 ms apart at mid
        // height.
        assertTrue(bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float to = toFraction * bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void equalizerButtonShowsBarsOnPlayersSessionAndKeepsSwitchPresetAndDragThroughRestart() throws Exception {
        FullSongActivity full = fullPlayer(this, true);
        ActivityController<EquilizerActivity> first = openEqualizer(full);
        EquilizerActivity screen = first.get();

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.eqFrame) instanceof EqualizerFragment);
        Equalizer equalizer = made().real;
        // The equalizer is bound to the playing MediaPlayer's audio session.
        assertEquals(MyService.mediaPlayer.getAudioSessionId(), made().session);
        assertTrue(equalizer.getEnabled());
        List<String> texts = new ArrayList<>();
        for (TextView label : labels(screen)) {
            texts.add(label.getText().toString());
        }
        assertEquals(List.of("60 Hz", "230 Hz", "910 Hz", "3600 Hz", "14000 Hz"), texts);

        // Dragging band 2 to the left end sets MIN on that band only; band 1 keeps its starting
        // level.
        drag(bar(screen, 2), 0f);
        assertEquals(MIN, equalizer.getBandLevel((short) 2));
        assertEquals(LEVELS[1], equalizer.getBandLevel((short) 1));

        // Switching off disables the equalizer, but the preset spinner still takes effect.
        click(screen, R.id.equalizer_switch);
        assertFalse(equalizer.getEnabled());
        ((Spinner) screen.findViewById(R.id.equalizer_presets)).setSelection(1);
        idle();
        assertEquals(PRESETS[1][0], equalizer.getBandLevel((short) 0));
        // Rock's band 2 level of -100 shows as progress -100 + 1500 = 1400.
        assertEquals(PRESETS[1][2] - MIN, bar(screen, 2).getProgress());
        // This drag comes after the preset, so the restart must keep both the preset name and this
        // band's own level.
        drag(bar(screen, 1), 1f);

        // A restart: the process's equalizer is gone, the preferences stay.
        first.pause().stop().destroy();
        forgetEqualizer();
        EquilizerActivity again = openEqualizer(full).get();
        // After the restart, the switch, preset and levels come from saved values: band 1 at MAX
        // gives 3000, and band 4 at Rock's 500 gives 2000.
        assertFalse(made().real.getEnabled());
        assertFalse(((Switch) again.findViewById(R.id.equalizer_switch)).isChecked());
        assertEquals("Rock", ((Spinner) again.findViewById(R.id.equalizer_presets)).getSelectedItem());
        assertEquals(MAX - MIN, bar(again, 1).getProgress());
        assertEquals(PRESETS[1][4] - MIN, bar(again, 4).getProgress());
    }

    @Test
    public void presetChosenAfterADragIsNotUndoneByTheSavedBandLevelAfterRestart() throws Exception {
        FullSongActivity full = fullPlayer(this, true);
        ActivityController<EquilizerActivity> first = openEqualizer(full);
        drag(bar(first.get(), 2), 0f);
        ((Spinner) first.get().findViewById(R.id.equalizer_presets)).setSelection(1);
        idle();

        first.pause().stop().destroy();
        forgetEqualizer();
        // The earlier drag to MIN would show 0; the later preset's -100 must show as 1400.
        assertEquals(PRESETS[1][2] - MIN, bar(openEqualizer(full).get(), 2).getProgress());
    }

    @Test
    public void barsMapLevelsAsProgressPlusLowestAndKeepThemOnReopen() throws Exception {
        FullSongActivity full = fullPlayer(this, true);
        ActivityController<EquilizerActivity> first = openEqualizer(full);
        for (int band = 0; band < LEVELS.length; band++) {
            assertEquals(MAX - MIN, bar(first.get(), band).getMax());
            // For example, band 4 at 600 starts at progress 2100.
            assertEquals(LEVELS[band] - MIN, bar(first.get(), band).getProgress());
        }
        Equalizer equalizer = made().real;

        drag(bar(first.get(), 0), 1f);
        assertEquals(MAX, equalizer.getBandLevel((short) 0));
        drag(bar(first.get(), 4), 0f);
        assertEquals(MIN, equalizer.getBandLevel((short) 4));
        bar(first.get(), 3).setProgress(100);
        assertEquals("a change not made by the user sets nothing", LEVELS[3], equalizer.getBandLevel((short) 3));

        first.pause().stop().destroy();
        assertFalse("the track does not loop on after leaving", MyService.mediaPlayer.isLooping());
        EquilizerActivity again = openEqualizer(full).get();
        // The equalizer was not cleared this time, so reopening reuses it and shows its changed
        // levels: band 0 at 3000 and band 4 at 0.
        assertSame(equalizer, made().real);
        assertEquals(MAX - MIN, bar(again, 0).getProgress());
        assertEquals(0, bar(again, 4).getProgress());
    }

    @Test
    public void withNoPlayerItOpensOnSessionZero() throws Exception {
        // No song was played, so the equalizer is built on session 0, yet it still has five bands
        // that respond to drags.
        FullSongActivity full = fullPlayer(this, false);
        EquilizerActivity screen = openEqualizer(full).get();

        assertEquals(0, made().session);
        assertEquals(5, labels(screen).size());
        drag(bar(screen, 1), 1f);
        assertEquals(MAX, made().real.getBandLevel((short) 1));
    }
}
