/*
 * Draws a circular voicemail record button and drives recording through the shared
 * VoiceMailManager. Touches start or stop recording according to the RecordMode. While recording,
 * a background DrawThread updates the elapsed time every half second and requests redraws, and it
 * stops the recording once the configured maximum is reached. FileUpload callbacks then switch the
 * same ring to show upload progress in the upload color. The recording and uploading flags,
 * ellapsedMillis and progress are shared by the UI thread, the draw thread and the upload
 * callbacks, and onDraw reads all of them.
 */
package com.lanleza.androidmobility.Sounds;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.activities.MainActivity;
import com.lanleza.androidmobility.database.DB_Setting;
import com.lanleza.androidmobility.services.FloatingService;
import com.lanleza.androidmobility.utils.FileUpload;

public class RecordVoiceMailButton extends View implements View.OnTouchListener, FileUpload.FileUploadListener {

    /**
     * MANUAL toggles recording on each press, PTT records only while the finger is down, and
     * MANUAL_LONG starts on a release after a long press and stops on the next release.
     */
    public enum RecordMode {
        MANUAL(0),
        PTT(1),
        MANUAL_LONG(2);

        private final int id;

        private RecordMode(int id) {
            this.id = id;
        }
    }

    private PointF start = new PointF(), end = new PointF();

    private long startTime;

    private long endTime;
    private DrawThread thread;
    private int currentColor;
    private int strokeWidth;
    private Paint strokePaint;
    private Paint fillPaint;
    private float radius;
    private float progress;
    private boolean recording;
    private int recordingColor;
    private long startTimestamp;
    /**
     * Written by DrawThread and turned into the ring fraction by onDraw while not uploading.
     */
    private long ellapsedMillis;
    /**
     * Length of press, in milliseconds, that a release must exceed before MANUAL_LONG starts
     * recording.
     */
    private static final long LONG_CLIK_TIMEOUT = 500;
    private RecordingStatusListener recordingStatusListener = null;
    private VoiceMailManager.OnVoicemailRecordingCompletedListener onVoicemailRecordingCompletedListener = null;
    private boolean uploading;
    private float uploadProgress;
    private RecordMode recordMode;
    private Drawable microphoneIcon;
    private Drawable uploadIcon;
    private float progressDegrees;
    Path outerCircle = new Path();
    Path innerCircle = new Path();
    Path path = new Path();
    PointF center = new PointF();
    RectF circleRect = new RectF();

    RectF innerRect = new RectF();
    private float startAngle;
    private float endAngle;

    RectF arcRect = new RectF();
    private float innerRadius;

    private float resultInnerY;
    private float resultInnerX;
    private boolean drawBackground;
    private Paint bgPaint;
    private Rect bounds = new Rect();

    public RecordMode getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(RecordMode recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Returns true in every case so the view consumes the press and keeps getting the later move,
     * up and cancel events. For example, in MANUAL_LONG mode with no recording running, a 700 ms
     * press starts recording on release, while a 400 ms press does nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            start.set(view.getX(), view.getY());
            startTime = System.currentTimeMillis();
            moved = false;
            // MANUAL acts on the press itself, so its toggle happens on ACTION_DOWN and not on
            // release.
            if (recordMode == RecordMode.PTT)
                startRecording();
            else if (recordMode == RecordMode.MANUAL)
                onPerformClick();

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            endTime = System.currentTimeMillis();

            end.set(view.getX(), view.getY());
            // Every release resets the floating service's mic tint to green; if that view can't be
            // reached, the exception is only logged so the touch handling still finishes.
            try {
                FloatingService.ivRecMic.setColorFilter(Color.GREEN);
            } catch (Exception e) {
                Log.d("LANLEZA", "No Service Record");
            }
            if (recordMode == RecordMode.PTT)
                stopRecording();
            else if (recordMode == RecordMode.MANUAL_LONG) {
                if (recording)
                    stopRecording();
                else if (Math.abs(endTime - startTime) > LONG_CLIK_TIMEOUT)
                    startRecording();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE)
            moved = true;
        return true;
    }

    public void setRecordingStatusListener(RecordingStatusListener recordingStatusListener) {
        this.recordingStatusListener = recordingStatusListener;
    }

    /**
     * The value becomes the ring fraction in onDraw while uploading is set; postInvalidate lets
     * the callback request a redraw from any thread.
     */
    @Override
    public void onFileUploadProgress(FileUpload upload, float progress) {
        uploadProgress = progress;
        postInvalidate();
    }

    @Override
    public void onFileUploadCompleted(FileUpload upload) {
        progress = 0;
        uploading = false;
        postInvalidate();
    }

    @Override
    public void onFileUploadStarted(FileUpload upload) {
        // Clearing recording together with setting uploading switches the ring from recording to
        // upload display.
        progress = 0;
        recording = false;
        uploading = true;
        postInvalidate();
    }

    @Override
    public void onFileUploadFailed(FileUpload upload, Exception e) {
        uploading = false;
        postInvalidate();
    }


    public interface RecordingStatusListener {
        void onRecordingStarted();

        void onRecordingStopped();
    }

    private int uploadingColor;
    /**
     * Starts at 1000 and is multiplied in init by the VOICEMAIL_RECORD_SIZE setting, so it holds
     * milliseconds; the default "30" gives 30000.
     */
    private int MAX_RECORDING_DURATION = 1000;

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    public RecordVoiceMailButton(Context context) {
        super(context);
        init();
    }

    public RecordVoiceMailButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordVoiceMailButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Each VoiceMailManager lookup that throws falls back to a fixed default: red for recording,
     * green for upload, and MANUAL mode.
     */
    private void init() {
        try {
            this.recordingColor = VoiceMailManager.sharedInstance().getVoicemailRecordColor();
        } catch (Exception e) {
            this.recordingColor = getContext().getColor(R.color.Red);
        }
        try {
            this.uploadingColor = VoiceMailManager.sharedInstance().getVoicemailUploadColor();
        } catch (Exception e) {
            this.uploadingColor = getContext().getColor(R.color.Green);
        }

        try {
            this.recordMode = VoiceMailManager.sharedInstance().getRecordMode();
        } catch (Exception e) {
            this.recordMode = RecordMode.MANUAL;
        }

        this.microphoneIcon = getContext().getDrawable(R.drawable.ic_mic_white_24dp);
        this.uploadIcon = getContext().getDrawable(R.drawable.ic_mic_white_24dp);

        // Makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);

        this.strokeWidth = 1;

        this.strokePaint = new Paint();
        // This width of 10 is replaced by strokeWidth (1) at the start of each onDraw.
        this.strokePaint.setStrokeWidth(10);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.WHITE);

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(Color.WHITE);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(127);

        DB_Setting maxRecordSize = DB_Setting.getSetting("VOICEMAIL_RECORD_SIZE", "30");
        // A missing setting row counts as 30, giving 30 × 1000 = 30000 ms; a value of "45" gives
        // 45000 ms.
        MAX_RECORDING_DURATION *= (maxRecordSize != null ? Integer.parseInt(maxRecordSize.getSettingValue()) : 30);

        setOnTouchListener(this);
    }


    private float textSize;
    private boolean moved;

    @Override
    public void onDraw(Canvas canvas) {

        // Upload color takes priority over the recording color. onFileUploadStarted also clears the
        // recording flag.
        currentColor = uploading ? uploadingColor : (recording ? recordingColor : Color.WHITE);
        strokePaint.setColor(currentColor);
        this.fillPaint.setColor(currentColor);
        // For example, 15000 ms elapsed of a 30000 ms limit gives 0.5, which becomes a 180° arc
        // below.
        progress = uploading ? uploadProgress : (float) ellapsedMillis / MAX_RECORDING_DURATION;

        canvas.getClipBounds(bounds);

        outerCircle.reset();
        path.reset();
        innerCircle.reset();
        strokePaint.setStrokeWidth(strokeWidth);
        center.set(bounds.width() / 2f, bounds.height() / 2f);
        // Subtracting twice the stroke width keeps the outline inside the clip; a 200×100 area
        // gives a radius of 50 − 2 = 48.
        radius = Math.min(bounds.width(), bounds.height()) / 2f - strokeWidth * 2;


        progressDegrees = progress * 360;
        startAngle = 0;
        endAngle = progressDegrees;

        circleRect.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        outerCircle.addCircle(circleRect.centerX(), circleRect.centerY(), radius, Path.Direction.CW);

        if (drawBackground)
            canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, bgPaint);

        //inset the circle by 10% of the original radius
        circleRect.inset(radius * 0.1f, radius * 0.1f);

        innerRect.set(circleRect);
        // The inner ring edge sits at 90% of the outer radius, so the filled band is one tenth of
        // the radius wide.
        innerRadius = radius * 0.9f;
        innerCircle.addCircle(innerRect.centerX(), innerRect.centerY(), innerRadius, Path.Direction.CW);
        // Because startAngle is 0, this is the point on the inner circle at endAngle, where the
        // outer arc's edge line meets the inner arc.
        resultInnerY = Math.round(center.y + innerRadius * Math.sin(Math.toRadians(startAngle) + Math.toRadians(endAngle)));
        resultInnerX = Math.round(center.x + innerRadius * Math.cos(Math.toRadians(startAngle) + Math.toRadians(endAngle)));

        // Builds one closed band: an outer arc from 0° to endAngle, a line inward, the inner arc
        // back to 0°, and a line out again. At progress 0.25 this fills a quarter ring.
        path.moveTo(center.x + radius, center.y);

        arcRect.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        path.arcTo(arcRect, startAngle, endAngle - startAngle);

        path.lineTo(resultInnerX, resultInnerY);

        arcRect.set(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius, center.y + innerRadius);
        path.arcTo(arcRect, endAngle, startAngle - endAngle);

        path.lineTo(center.x + radius, center.y);
        path.close();
        textSize = innerRect.height() / 2f;
        canvas.save();
        // Canvas angles start at 3 o'clock and run clockwise, so a 180° turn about the center
        // makes the progress band grow from 9 o'clock.
        canvas.rotate(180, bounds.centerX(), bounds.centerY());
        canvas.drawPath(outerCircle, strokePaint);
        canvas.drawPath(innerCircle, strokePaint);
        canvas.drawPath(path, fillPaint);
        canvas.restore();

        // Removes 25% of the width from each side, so the icon fills the middle half of the inner
        // circle; an 80 px inner rect gives a 40 px icon.
        innerRect.inset(innerRect.width() * .25f, innerRect.width() * .25f);
        if (uploading) {
            uploadIcon.setBounds((int) innerRect.left, (int) innerRect.top, (int) innerRect.right, (int) innerRect.bottom);
            uploadIcon.draw(canvas);
        } else {
            microphoneIcon.setBounds((int) innerRect.left, (int) innerRect.top, (int) innerRect.right, (int) innerRect.bottom);
            microphoneIcon.draw(canvas);
        }
    }

    /**
     * Without microphone permission, this only asks for it through the current activity when there
     * is one, and the press records nothing. It also returns quietly when the primary server isn't
     * logged in. The recording guard means a second start doesn't restart a running recording.
     */
    private void startRecording() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Microphone permission not granted: ask for it instead of recording

            if (MainActivity.CurrentActiveActivity != null)
                ActivityCompat.requestPermissions(MainActivity.CurrentActiveActivity, new String[]{Manifest.permission.RECORD_AUDIO}, MainActivity.REQUEST_PERMISSIONS_REQUEST_CODE);

        } else {
            VoiceMailManager vmm = VoiceMailManager.sharedInstance();
            if (!vmm.isPrimaryServerLoggedIn())
                return;

            if (!recording) {
                vmm.onRecordingStarted();
                if (recordingStatusListener != null) recordingStatusListener.onRecordingStarted();
                // Resetting the elapsed time before starting the thread matters: a value left at
                // the limit by an earlier auto-stop would make the new thread's loop exit at once
                // and stop the recording again.
                ellapsedMillis = 0;
                progress = 0;
                recording = true;
                uploading = false;
                VoiceMailManager.sharedInstance().record();
                startDrawThread();
            }
        }
    }

    /**
     * Does nothing unless a recording is running, so repeated releases or a late auto-stop can't
     * call stop twice. The completion listener is read here, so a listener set during recording
     * still takes effect.
     */
    private void stopRecording() {
        if (recording) {
            if (recordingStatusListener != null) recordingStatusListener.onRecordingStopped();
            recording = false;

            VoiceMailManager.sharedInstance().stop(onVoicemailRecordingCompletedListener);
            stopDrawThread();
        }
    }

    public void onPerformClick() {
        if (!recording)
            startRecording();
        else
            stopRecording();
    }

    /**
     * The interrupt only wakes the thread from its sleep; catching InterruptedException clears the
     * interrupt status, so stopSignalled is what actually ends the loop.
     */
    private void stopDrawThread() {
        if (thread != null) {
            thread.stopSignalled = true;
            thread.interrupt();
        }
    }

    /**
     * Any earlier thread is signalled first, so only one thread at a time writes ellapsedMillis.
     */
    private void startDrawThread() {
        stopDrawThread();
        thread = new DrawThread();
        thread.start();
    }

    private class DrawThread extends Thread {
        private volatile boolean stopSignalled;

        @Override
        public void run() {
            startTimestamp = System.currentTimeMillis();

            // The elapsed time advances in half-second steps, so the ring moves in jumps and the
            // auto-stop can land up to about 500 ms past the limit. For example, 29800 ms keeps
            // looping, and the next tick near 30300 ms ends the loop.
            while (!isInterrupted() && !stopSignalled && ellapsedMillis < MAX_RECORDING_DURATION) {
                ellapsedMillis = System.currentTimeMillis() - startTimestamp;
                postInvalidate();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (ellapsedMillis >= MAX_RECORDING_DURATION) {
                // Hitting the limit stops the recording on the UI thread, unless a click stopped
                // this thread's recording first.
                post(() -> {
                    if (!stopSignalled)
                        stopRecording();
                });
            }
        }
    }

    public void setOnVoicemailRecordingCompletedListener(VoiceMailManager.OnVoicemailRecordingCompletedListener onVoicemailRecordingCompletedListener) {
        this.onVoicemailRecordingCompletedListener = onVoicemailRecordingCompletedListener;
    }
}
