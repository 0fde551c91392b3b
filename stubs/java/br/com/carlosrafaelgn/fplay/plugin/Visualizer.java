// Stand-in for the FPlay visualizer plug-in API: what a visualizer view offers its host activity.
package br.com.carlosrafaelgn.fplay.plugin;

public interface Visualizer {
    /** 0 when the visualizer needs no captured audio; otherwise it wants waveform frames. */
    int requiredDataType();

    void load();

    void cancelLoading();

    void onActivityResume();

    void onActivityPause();

    /** One captured audio frame: 8-bit unsigned waveform samples. */
    void processFrame(boolean playing, byte[] waveform);

    void release();

    void releaseView();
}
