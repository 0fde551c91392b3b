/*
 * Builds the equalizer screen from arguments set through Builder: an on/off switch, one slider per
 * band and a preset spinner. onCreateView first makes sure the shared static equalizer belongs to
 * the requested audio session, rebuilding it and restoring saved settings only when the session
 * changes. It then builds the controls against that equalizer. Every listener writes both to the
 * equalizer and to PreferenceUtils, so the next equalizer that is built picks up the same state.
 * If the equalizer can't be made, the layout comes up with none of its controls wired.
 */
package com.pelnotra.sneha.equilizer;

import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.utils.PreferenceUtils;

/**
 * One control per band of the platform equalizer on the given audio session, labelled with the
 * band's centre frequency. A control's progress is the band level less the lowest level, so its
 * range is the band level range. The equalizer outlives the screen so the sound stays as set.
 * On/off, the preset and the last moved band's level are saved and applied to a new equalizer.
 */
public class EqualizerFragment extends Fragment {
    private static final String ARG_ACCENT_COLOR = "accent_color";
    private static final String ARG_AUDIO_SESSION_ID = "audio_session_id";
    /**
     * Shared by every instance of this screen; only onCreateView replaces or releases it.
     */
    private static Equalizer equalizer;
    /**
     * The session the shared equalizer was made for, compared on each open to decide whether to
     * rebuild.
     */
    private static int equalizerSessionId;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        LinearLayout bands = view.findViewById(R.id.equalizer_bands);
        int audioSessionId = requireArguments().getInt(ARG_AUDIO_SESSION_ID);
        ColorStateList accent = ColorStateList.valueOf(requireArguments().getInt(ARG_ACCENT_COLOR));
        try {
            // Reopening on the same session keeps the live equalizer and its current levels
            // instead of re-reading preferences.
            if (equalizer == null || equalizerSessionId != audioSessionId) {
                if (equalizer != null) {
                    // The old session's effect is released before a new one takes its place.
                    equalizer.release();
                }
                equalizer = new Equalizer(0, audioSessionId);
                equalizerSessionId = audioSessionId;
                // The preset is applied first and the one saved band level goes on top of it, so
                // that band keeps its saved level.
                equalizer.usePreset((short) PreferenceUtils.getEquilizer(requireContext()));
                equalizer.setBandLevel((short) PreferenceUtils.getEquilizerBandValue(requireContext()),
                        (short) PreferenceUtils.getEquilizerBandLevel(requireContext()));
            }
            // Runs on every open, so the stored on/off setting applies even to a reused equalizer.
            equalizer.setEnabled(PreferenceUtils.getEqualizer(requireContext()));
        } catch (RuntimeException e) {
            // Any runtime failure, such as an unsupported session, leaves no equalizer, so the
            // next open tries again; the layout is returned without its controls wired.
            equalizer = null;
            return view;
        }
        // Levels are in millibels; a range of -1500 to 1500 gives sliders from 0 to 3000.
        final short minLevel = equalizer.getBandLevelRange()[0];
        final short maxLevel = equalizer.getBandLevelRange()[1];
        Switch enabled = view.findViewById(R.id.equalizer_switch);
        enabled.setChecked(PreferenceUtils.getEqualizer(requireContext()));
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                equalizer.setEnabled(isChecked);
                PreferenceUtils.setEqualizer(getContext(), isChecked);
            }
        });
        final SeekBar[] seekBars = new SeekBar[equalizer.getNumberOfBands()];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short thisBand = band;
            TextView label = new TextView(getContext());
            // The centre frequency comes in milliHertz; 60000 divided by 1000 labels the band "60
            // Hz".
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            label.setTextColor(accent);
            SeekBar seekBar = seekBars[band] = new SeekBar(getContext());
            seekBar.setMax(maxLevel - minLevel);
            // A band at 600 with a minimum of -1500 sits at progress 2100.
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            seekBar.setProgressTintList(accent);
            seekBar.setThumbTintList(accent);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The preset loop's setProgress calls arrive with fromUser false and are
                    // ignored, so only a drag changes the saved band.
                    if (fromUser) {
                        equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                        // Only one band and one level are stored; moving another band overwrites
                        // both.
                        PreferenceUtils.saveEquilizerBandValue(getContext(), thisBand);
                        PreferenceUtils.saveEquilizerBandLevel(getContext(), progress + minLevel);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(seekBar);
        }
        String[] presetNames = new String[equalizer.getNumberOfPresets()];
        for (short preset = 0; preset < presetNames.length; preset++) {
            presetNames[preset] = equalizer.getPresetName(preset);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, presetNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner presets = view.findViewById(R.id.equalizer_presets);
        presets.setAdapter(adapter);
        // The saved preset index has to be below the number of presets the spinner holds.
        presets.setSelection(PreferenceUtils.getEquilizer(requireContext()));
        presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // The first layout reports the saved preset; only a new choice is applied.
                if (position == PreferenceUtils.getEquilizer(getContext())) {
                    return;
                }
                equalizer.usePreset((short) position);
                PreferenceUtils.saveEquilizer(getContext(), position);
                // The saved band's level becomes the preset's, so reopening keeps the preset.
                PreferenceUtils.saveEquilizerBandLevel(getContext(),
                        equalizer.getBandLevel((short) PreferenceUtils.getEquilizerBandValue(getContext())));
                // Moves every slider to the preset's levels; these calls are not from the user, so
                // no band is saved again.
                for (short band = 0; band < seekBars.length; band++) {
                    seekBars[band].setProgress(equalizer.getBandLevel(band) - minLevel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    public static class Builder {
        private int accentColor;
        private int audioSessionId;

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            this.audioSessionId = audioSessionId;
            return this;
        }

        /**
         * Values that were never set go in as 0.
         */
        public EqualizerFragment build() {
            Bundle arguments = new Bundle();
            arguments.putInt(ARG_ACCENT_COLOR, accentColor);
            arguments.putInt(ARG_AUDIO_SESSION_ID, audioSessionId);
            EqualizerFragment fragment = new EqualizerFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
