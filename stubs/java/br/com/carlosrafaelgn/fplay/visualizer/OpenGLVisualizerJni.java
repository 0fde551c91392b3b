// Stand-in for the FPlay OpenGL visualizer: a plain view that draws the last waveform frame as a line or bars.
package br.com.carlosrafaelgn.fplay.visualizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import br.com.carlosrafaelgn.fplay.plugin.Visualizer;

public class OpenGLVisualizerJni extends View implements Visualizer {
    private static final String EXTRA_VISUALIZER_TYPE =
            "br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE";
    private static final int[] COLORS = {
            0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D, 0xFFE57373, 0xFFBA68C8,
            0xFFFFF176, 0xFF4DB6AC, 0xFFF06292, 0xFF90A4AE};

    private final int type;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] frame;
    private int frameCount;

    public OpenGLVisualizerJni(Activity activity, boolean landscape, Intent extras) {
        super(activity);
        type = extras == null ? 0 : extras.getIntExtra(EXTRA_VISUALIZER_TYPE, 0);
        paint.setColor(COLORS[Math.floorMod(type, COLORS.length)]);
        paint.setStrokeWidth(2 * activity.getResources().getDisplayMetrics().density);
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

    @Override
    public void processFrame(boolean playing, byte[] waveform) {
        synchronized (this) {
            frame = waveform == null ? null : waveform.clone();
            frameCount++;
        }
        postInvalidate();
    }

    public int getFrameCount() {
        synchronized (this) {
            return frameCount;
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            frame = null;
        }
    }

    @Override
    public void releaseView() {
        release();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        byte[] data;
        synchronized (this) {
            data = frame;
        }
        int w = getWidth();
        int h = getHeight();
        if (data == null || data.length < 2 || w == 0 || h == 0) {
            return;
        }
        float mid = h / 2f;
        float step = (float) w / (data.length - 1);
        boolean bars = type % 2 == 1;
        float lastX = 0;
        float lastY = mid;
        for (int i = 0; i < data.length; i++) {
            float x = i * step;
            float y = mid - ((data[i] & 0xFF) - 128) * mid / 128f;
            if (bars) {
                canvas.drawLine(x, mid, x, y, paint);
            } else if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
