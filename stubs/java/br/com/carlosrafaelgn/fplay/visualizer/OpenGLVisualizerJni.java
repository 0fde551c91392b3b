// Stand-in for the FPlay OpenGL visualizer: a plain view that fills its space with one colour and draws no audio.
package br.com.carlosrafaelgn.fplay.visualizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import br.com.carlosrafaelgn.fplay.plugin.Visualizer;

public class OpenGLVisualizerJni extends View implements Visualizer {
    public OpenGLVisualizerJni(Activity activity, boolean landscape, Intent extras) {
        super(activity);
        setBackgroundColor(Color.DKGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int requiredDataType() {
        return 1;
    }

    @Override
    public void load() {
    }

    @Override
    public void cancelLoading() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    /**
     * The body is empty, so frames are dropped here, whereas the FPlay view hands each frame to
     * its native renderer.
     */
    @Override
    public void processFrame(boolean playing, byte[] waveform) {
    }

    @Override
    public void release() {
    }

    @Override
    public void releaseView() {
    }
}
