/*
 * Keeps one platform Visualizer capture on the player's audio session and forwards its waveform
 * frames to the plug-in visualizer. resetAndResume creates the capture when needed and then
 * enables it, pause only disables it, and destroy releases it and tells the observer to clean up.
 * A failure releases the capture and is reported through the observer.
 */
package com.pelnotra.sneha.newvisulizer;

import android.media.audiofx.Visualizer;

import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.Constant;

/**
 * Captures the waveform of the player's audio session (Constant.audioSessionId) and hands each frame to
 * the visualizer plug-in.
 */
public class VisualizerService implements Visualizer.OnDataCaptureListener {
    private final br.com.carlosrafaelgn.fplay.plugin.Visualizer visualizer;
    private final br.com.carlosrafaelgn.fplay.plugin.VisualizerService.Observer observer;
    private Visualizer capture;
    private int sessionId;

    public VisualizerService(br.com.carlosrafaelgn.fplay.plugin.Visualizer visualizer, br.com.carlosrafaelgn.fplay.plugin.VisualizerService.Observer observer) {
        this.visualizer = visualizer;
        this.observer = observer;
    }

    /**
     * Starts capturing, on a new capture when the player's session changed.
     */
    public void resetAndResume() {
        try {
            if (capture == null || sessionId != Constant.audioSessionId) {
                releaseCapture();
                capture = new Visualizer(Constant.audioSessionId);
                sessionId = Constant.audioSessionId;
                // Uses the largest capture size the platform allows.
                capture.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // Asks for half the maximum rate; rates are in milliHertz, so a maximum of 20000
                // gives 10 frames a second. Only waveform data is requested, so onFftDataCapture
                // is not called.
                capture.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
            }
            capture.setEnabled(true);
        } catch (RuntimeException e) {
            releaseCapture();
            observer.onFailure();
        }
    }

    public void pause() {
        if (capture != null) {
            // The capture is kept, so resetAndResume on the same session only re-enables it.
            capture.setEnabled(false);
        }
    }

    public void destroy() {
        releaseCapture();
        observer.onFinalCleanup();
    }

    private void releaseCapture() {
        if (capture != null) {
            capture.release();
            capture = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer capture, byte[] waveform, int samplingRate) {
        // Each frame is passed on together with the current MyService.songPlaying value.
        visualizer.processFrame(MyService.songPlaying, waveform);
    }

    @Override
    public void onFftDataCapture(Visualizer capture, byte[] fft, int samplingRate) {
    }
}
