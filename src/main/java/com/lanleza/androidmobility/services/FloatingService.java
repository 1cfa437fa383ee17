/*
 * Keeps two draggable overlay windows above other apps: a round icon with an optional trip-details
 * panel, and a voicemail recording bubble. onCreate builds both view trees and, if drawing over
 * other apps is allowed, adds them through WindowManager. It then wires touch, click and
 * long-click handling, sends each finished recording through VoicemailAPI.saveVoicemail, and
 * starts one shared watcher thread that stops the service once no task of this package remains.
 * onStartCommand applies the extras of each start request: the icon alpha, the trip flag and the
 * trip details, which switch the icon to a red pulsing state. The static _instance, watcherThread
 * and resume flag outlive a single instance; stopService clears them, and onDestroy cancels the
 * pulse and removes the windows.
 */
package com.lanleza.androidmobility.services;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.Sounds.RecordVoiceMailButton;
import com.lanleza.androidmobility.activities.MainActivity;
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult;
import com.jetbrains.handson.mpp.mobile.http.VoicemailAPI;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class FloatingService extends Service {

    /**
     * Set on each ACTION_DOWN on the icon overlay: true when the press came within 300 ms of the
     * previous one and opened MainActivity, false otherwise.
     */
    boolean mHasDoubleClicked = false;
    int drawCount = 0;
    public FloatingService() {
    }

    //Global _enable boolean variable
    private Boolean _enable = true;

    //view
    private ImageView iv;
    /**
     * ivRec, ivRecMove and ivRecMic all reuse id 1, the same id as iv. Only the RIGHT_OF rule in
     * the icon layout looks that id up, and iv is the only view with it there.
     */
    private ImageView ivRec;
    private ImageView ivRecMove;
    /**
     * Shown green at rest and turned red by a press on it in the recording overlay.
     */
    public static ImageView ivRecMic;
    private int imageViewId = 1;
    private RelativeLayout layout;
    private RelativeLayout layoutRec;

    private TextView callDetailsTextView;

    private WindowManager windowManager;

    /**
     * Read from the FLOATING_ICON_ALPHA extra on every start. Bundle.getFloat gives 0 when the
     * extra is absent, which makes the icon fully transparent.
     */
    private float floatingIconAlpha;
    public static final String FLOATING_ICON_ALPHA = "fia";
    public static final String HAS_TRIP = "HAS_TRIP";
    public static final String TRIP_DETAILS = "TRIP_DETAILS";

    private static final String POSITION_X = "POS_X";
    private static final String POSITION_Y = "POS_Y";

    /**
     * Cleared on every ACTION_DOWN and set by a drag, so the long-click handler can tell a drag
     * from a held press.
     */
    protected boolean moved;
    /**
     * Static, so at most one watcher runs even when the service is created again; stopService
     * interrupts it and clears it.
     */
    private static Thread watcherThread;
    private Bundle data;
    private boolean hasTrip;
    private static RecordVoiceMailButton recordVoiceMailButton;

    private static final Boolean _lastIsResumeLock = false;
    /**
     * When true at onCreate, the new service adds its windows and then stops itself at once,
     * resetting the flag so only one creation is affected.
     */
    private static Boolean _lastIsResume = false;

    private PopupWindow pwindo;
    private ObjectAnimator fadeOut;

    public static void lastIsResume(boolean lastIsResume) {
        synchronized (_lastIsResumeLock) {
            _lastIsResume = lastIsResume;
        }
    }

    /**
     * Size in pixels of the icon views and of the square that ImageDrawable paints into.
     */
    private static final int ICON_SIZE = 100;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed and call this with
        // a null intent, which the null check skips.
        super.onStartCommand(intent, flags, startId);
        try {
            if(intent != null){
                data = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
                hasTrip = data.getBoolean(HAS_TRIP, false);
                // This alpha is also where the pulse below starts, because the animator runs from
                // the view's current alpha down to 0.
                floatingIconAlpha = data.getFloat(FLOATING_ICON_ALPHA);
                iv.setAlpha(floatingIconAlpha);
                if (data != null && hasTrip) {
                    callDetailsTextView.setVisibility(View.VISIBLE);
                    // Replaces the pressed/normal StateListDrawable from onCreate with a single
                    // red drawable, so the icon gives no press feedback while on a trip.
                    iv.setImageDrawable(new ImageDrawable(android.R.attr.state_active));
                    // Pulse animation: 1000 ms down to transparent, then 1000 ms back, repeating
                    // indefinitely. One full cycle takes 2 s. A later start replaces the running one.
                    if (fadeOut != null) fadeOut.cancel();
                    fadeOut = ObjectAnimator.ofFloat(iv, View.ALPHA, 0f);
                    fadeOut.setRepeatMode(ValueAnimator.REVERSE);
                    fadeOut.setRepeatCount(ValueAnimator.INFINITE);
                    fadeOut.setDuration(1000);
                    fadeOut.start();

                    // An absent TRIP_DETAILS gives an empty panel. The text is parsed as HTML in
                    // compact mode, so tags format it rather than showing as text.
                    callDetailsTextView.setText(HtmlCompat.fromHtml(data.getString(TRIP_DETAILS, ""), HtmlCompat.FROM_HTML_MODE_COMPACT));
                }

            }
        } catch (Exception e) {
            // Any failure while applying the extras is only printed; the service still reports
            // START_STICKY.
            e.printStackTrace();
        }

        return START_STICKY;
    }

    /**
     * Paints the icon as a scaled menu bitmap with a circle over it. Its colour comes from the
     * state it is built for: the pressed state gets a fixed highlight colour, state_active gets
     * red, and any other state gets white.
     */
    public class ImageDrawable extends Drawable {

        private static final int STROKE_SIZE = 4;
        public Paint paint;
        private Rect rect;

        ImageDrawable(int state) {
            paint = new Paint();
            paint.setColor((state == android.R.attr.state_pressed) ? Color.parseColor("#fbbd00") : Color.WHITE);
            if (state == android.R.attr.state_active) {
                paint.setColor(Color.RED);
            }
            paint.setAntiAlias(true);
            rect = new Rect();
        }

        private int w, h, dim;

        @Override
        public void draw(Canvas canvas) {
            try {
                dim = ICON_SIZE;
                // Insets the bitmap by STROKE_SIZE on every side: with ICON_SIZE 100 the target is
                // the rect from (4,4) to (96,96).
                rect.set(STROKE_SIZE, STROKE_SIZE, ICON_SIZE - STROKE_SIZE, ICON_SIZE - STROKE_SIZE);

                // The menu drawable is rasterised and scaled to 100x100 on every draw, and the
                // scaled copy is recycled right after use.
                Bitmap b = drawableToBitmap(getApplicationContext().getDrawable(R.drawable.ic_menu_black_24dp));

                Bitmap scaled = Bitmap.createScaledBitmap(b, dim, dim, false);

                canvas.drawBitmap(scaled, null, rect, paint);
                scaled.recycle();

                // drawCount is a field of the service, so it counts draws across every ImageDrawable.
                // Only the very first draw fills a grey disc. That draw also leaves its own paint
                // grey, so later draws stroke in each paint's current colour.
                if (drawCount != 0)
                    paint.setStyle(Paint.Style.STROKE);
                else {
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.FILL);
                }

                // Centre (50,50), radius 46, so the circle sits just inside the 100-pixel square.
                canvas.drawCircle(dim / 2f, dim / 2f, dim / 2f - 4, paint);
                drawCount++;
            } catch (Exception ignored) {
            }
        }


        /**
         * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
         * ARGB_8888 bitmap at its intrinsic width and height.
         */
        public Bitmap drawableToBitmap(Drawable drawable) {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }


        /**
         * Alpha and colour filters set on the drawable are ignored; the fade works through the
         * ImageView's own alpha instead.
         */
        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * Time of the previous ACTION_DOWN on the icon, updated on every press whether or not that
     * press counted as a double tap.
     */
    long lastPressTime;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The button gets the service as its context, and buildLayer is called on it before it is
        // added to layoutRec.
        recordVoiceMailButton = new RecordVoiceMailButton(this);
        _instance = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layout = new RelativeLayout(this);
        layoutRec = new RelativeLayout(this);

        iv = new ImageView(this);
        iv.setId(imageViewId);
        // The pressed entry comes first because StateListDrawable uses the first matching state
        // set, and the wildcard matches every state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                new ImageDrawable(android.R.attr.state_pressed));
        stateListDrawable.addState(StateSet.WILD_CARD,
                new ImageDrawable(android.R.attr.state_empty));
        iv.setImageDrawable(stateListDrawable);

        ivRec = new ImageView(this);
        ivRec.setId(imageViewId);

        StateListDrawable stateListDrawableR = new StateListDrawable();
        stateListDrawableR.addState(new int[]{android.R.attr.state_pressed},
                new ImageDrawable(android.R.attr.state_pressed));
        stateListDrawableR.addState(StateSet.WILD_CARD,
                new ImageDrawable(android.R.attr.state_empty));
        ivRec.setImageDrawable(stateListDrawableR);
        // Inside layoutRec, later children draw over earlier ones: ivRec at the back, then the
        // 50-pixel move handle, the record button, and the mic on top.
        layoutRec.addView(ivRec, new RelativeLayout.LayoutParams(
                ICON_SIZE, ICON_SIZE));


        ivRecMove = new ImageView(this);
        ivRecMove.setId(imageViewId);
        ivRecMove.setImageDrawable(getDrawable(R.drawable.bubble_rec_move));

        // The move handle is 50x50 with a left margin of 100, so it starts 100 pixels right of the
        // bubble's left edge.
        RelativeLayout.LayoutParams paramMove = new RelativeLayout.LayoutParams(50,
                50);
        paramMove.bottomMargin = 100;
        paramMove.leftMargin = 100;

        ivRecMic = new ImageView(this);
        ivRecMic.setId(imageViewId);
        ivRecMic.setImageDrawable(getDrawable(R.drawable.bubble_rec_mic));
        ivRecMic.setColorFilter( Color.GREEN);
        recordVoiceMailButton.buildLayer();


        layoutRec.addView(ivRecMove, paramMove);
        layoutRec.addView(recordVoiceMailButton, new RelativeLayout.LayoutParams(
                ICON_SIZE, ICON_SIZE));
        layoutRec.addView(ivRecMic, new RelativeLayout.LayoutParams(
                ICON_SIZE, ICON_SIZE));

        // Only the icon layout holds the trip-details panel, laid out to the right of iv.
        layout.addView(iv, new RelativeLayout.LayoutParams(ICON_SIZE, ICON_SIZE));

        callDetailsTextView = new TextView(this);
        callDetailsTextView.setPadding(10, 10, 10, 10);
        callDetailsTextView.setTextColor(Color.BLACK);
        callDetailsTextView.setTextSize(28f);
        callDetailsTextView.setBackgroundColor(Color.WHITE);
        callDetailsTextView.setVisibility(View.GONE);
        callDetailsTextView.setBackgroundResource(R.drawable.background_grey);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageViewId);
        layout.addView(callDetailsTextView, relativeLayoutParams);

        //check if the application has draw over other apps permission or not?
        //This permission is by default available for API<23. But for API > 23
        //you have to ask for the permission in runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {

            //add a view to the windowManager and set it's layout as layoutParams
            WindowManager.LayoutParams iconParams = generateParams();
            // Each window needs its own params object, because the drag handlers change x and y in
            // place on the params of their window.
            WindowManager.LayoutParams recParams = generateParams();

            // Moves the recording overlay to the right screen edge. iconParams keeps the position
            // from generateParams.
            recParams.x = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

            // layoutRec goes in before layout, and the listeners are attached only after both have
            // window params, which the drag code casts to WindowManager.LayoutParams.
            windowManager.addView(layoutRec, recParams);
            windowManager.addView(layout, iconParams);
            setListeners(layoutRec);
            setListeners(layout);
            // Runs once a voicemail recording has finished. It reads the duration through
            // MediaPlayer and loads the whole file into memory.
            recordVoiceMailButton.setOnVoicemailRecordingCompletedListener(file -> {
                MediaPlayer mp = new MediaPlayer();
                try{
                    mp.setDataSource(file.getAbsolutePath());
                    mp.prepare();
                } catch(IOException e){
                    e.printStackTrace();
                }

                // MediaPlayer reports milliseconds; the API call below divides by 1000 with
                // integer division, so 4500 ms is sent as 4.
                long duration = mp.getDuration();
                mp.release();



                // The byte array is sized from the file length, so this relies on the recording
                // fitting in an int.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                } catch(Exception e){
                    e.printStackTrace();
                }

                // Base64.DEFAULT output includes line breaks. The callback posts its Toast to the
                // main looper because it may run off the UI thread, and it returns null to end the
                // callback.
                new VoicemailAPI().saveVoicemail(0,0, duration / 1000,Base64.encodeToString(bytes, Base64.DEFAULT), (BaseResult<VoicemailAPI.SaveVoicemailResponse> response) -> {
                    if(response != null && response.getResult() != null) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Message Saved", Toast.LENGTH_LONG).show());
                    }
                    return null;
                });

            });

            // A long press on the icon stops the service unless that press was part of a drag.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(moved)
                        return false;
                    stopService();
                    return false;
                }
            });

            // A single click toggles the trip panel and clears _enable.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfo();
                    _enable = false;
                }
            });

            // Checked after the windows and listeners exist, so a pending resume flag stops the
            // service before the watcher is started.
            synchronized (_lastIsResumeLock) {
                if (_lastIsResume) {
                    _lastIsResume = false;
                    stopService();
                    return;
                }
            }
            // A live watcher from an earlier instance is reused rather than started again.
            if(watcherThread == null || !watcherThread.isAlive()){
                watcherThread = new Thread(){
                    @Override
                    public void run() {
                        // Polls once a second. The loop ends either when no task of this package
                        // is found, which stops the service, or when the thread is interrupted.
                        while (!isInterrupted()) {
                            boolean running= false;
                            try {
                                running = isRunning(getApplicationContext(), getApplicationContext().getPackageName());
                            } catch (Exception e) {
                                e.printStackTrace();
                                running = false;
                            }

                            if(!running) {
                                stopService();
                                return;
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Catching cleared the flag; set it again so the loop ends.
                                    interrupt();
                                }
                            }
                        }
                    }
                };
                watcherThread.start();
            }

        }

    }

    public boolean pressedMove = false;

    /**
     * The icon overlay and the recording overlay share this method but get different handlers. Any
     * exception while registering them is swallowed.
     */
    private void setListeners(final RelativeLayout overlay) {
        try{
        if (overlay == layout) {
            overlay.setOnTouchListener(new View.OnTouchListener() {
                private float initialTouchX;
                private float initialTouchY;
                private int initialX;
                private int initialY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Every case returns false, so the view's own click and long-click handling
                    // still sees each event after this listener.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //remember the initial position.
                            moved = false;
                            long pressTime = System.currentTimeMillis();
                            // A press within 300 ms of the previous one counts as a double tap.
                            // With presses at 1000 and 1250 ms the gap is 250 ms, so MainActivity
                            // opens; a third press at 1400 ms would open it again.
                            if (pressTime - lastPressTime <= 300) {
                                if(v.equals(layout)) {
                                    Intent backToApp = new Intent(getApplicationContext(), MainActivity.class);
                                    // NEW_TASK is required to start an activity from a service
                                    // context; REORDER_TO_FRONT and SINGLE_TOP bring back an
                                    // existing MainActivity instead of stacking a new one.
                                    backToApp.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(backToApp);
                                    mHasDoubleClicked = true;
                                }
                            }

                            else { // not a double click so treat based on boolean logic
                                mHasDoubleClicked = false;
                            }
                            lastPressTime = pressTime;
                            // The drag start is recorded in both frames: the window position and
                            // the raw screen position of the finger.
                            initialX = ((WindowManager.LayoutParams) overlay.getLayoutParams()).x;
                            initialY = ((WindowManager.LayoutParams) overlay.getLayoutParams()).y;

                            //get the touch location
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return false;
                        case MotionEvent.ACTION_UP:
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            moved = true;
                            //Calculate the X and Y coordinates of the view.
                            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) overlay.getLayoutParams();
                            // The window moves by the finger's travel from the press. A window at
                            // x 0 pressed at rawX 40 and dragged to rawX 140 ends at x 100.
                            windowParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            windowParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the layout with new X & Y coordinates
                            try {
                                windowManager.updateViewLayout(overlay, windowParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                    }
                    return false;
                }
            });
        }else {
            // Each of the four views gets its own listener instance, so each keeps its own drag
            // start; all of them move layoutRec.
            View[] dragViews = new View[]{layoutRec, ivRec, ivRecMove, ivRecMic};
            for (int i = 0; i < dragViews.length; i++) {
                dragViews[i].setOnTouchListener(new View.OnTouchListener() {
                    private float initialTouchXX;
                    private float initialTouchYY;
                    private int initialXX;
                    private int initialYY;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                moved = false;
                                // A press on the handle enables dragging, and a press on the mic
                                // turns it red and disables dragging. A press anywhere else leaves
                                // pressedMove as it was.
                                if (v.equals(ivRecMove)) {
                                    pressedMove = true;
                                } else if (v.equals(ivRecMic)) {
                                    ivRecMic.setColorFilter(Color.RED);
                                    pressedMove = false;
                                }
                                //remember the initial position.
                                initialXX = ((WindowManager.LayoutParams) layoutRec.getLayoutParams()).x;
                                // layoutRec is the root of its own window, so its root view
                                // carries the same window params that were read for x.
                                initialYY = ((WindowManager.LayoutParams) layoutRec.getRootView().getLayoutParams()).y;

                                //get the touch location
                                initialTouchXX = event.getRawX();
                                initialTouchYY = event.getRawY();
                                return false;
                            case MotionEvent.ACTION_UP:
                                return false;
                            case MotionEvent.ACTION_MOVE:
                                // Without pressedMove the finger's movement is ignored and moved
                                // stays false.
                                if (pressedMove) {
                                    moved = true;
                                    //Calculate the X and Y coordinates of the view.
                                    WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) layoutRec.getLayoutParams();
                                    windowParams.x = initialXX + (int) (event.getRawX() - initialTouchXX);
                                    windowParams.y = initialYY + (int) (event.getRawY() - initialTouchYY);

                                    //Update the layout with new X & Y coordinates
                                    try {
                                        windowManager.updateViewLayout(layoutRec, windowParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return false;
                        }
                        return false;
                    }
                });
            }
        }
        } catch (Exception e){

        }
    }


    private WindowManager.LayoutParams generateParams() {
        int LAYOUT_FLAG;
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE sends key input to the app underneath, and TRANSLUCENT allows the
        // icon's alpha to show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|START gravity, x and y are offsets from the top-left corner of the screen.
        params.gravity = Gravity.TOP | Gravity.START;

        Integer x,y;
        x=y=-1;
        if (x >= 0 && y >= 0) {
            params.x = x;
            params.y = y;
        } else{
            // Both fractions are 0, so the window starts at x 0 and y 100, ICON_SIZE below the
            // top.
            float xP = 0;
            float yP = 0;
            float w = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            float h = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
            params.x = (int) (xP * w);
            if (xP > (w / 2)) params.x -= ICON_SIZE;
            params.y = (int) (yP * h);
            if (yP > (h / 2)) params.y -= ICON_SIZE;
            else
                params.y += ICON_SIZE;
        }

        return params;
    }

    /**
     * Returns true if any task reported by ActivityManager has a base activity from the named
     * package, comparing names without regard to case.
     */
    public static boolean isRunning(Context ctx, String name) {

        ActivityManager am = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no limit on how many tasks are returned; recent Android
        // versions report only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (name.equalsIgnoreCase(info.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;

    }


    //Finally stopSelf the service
    private void stopService() {
        // This can run on the watcher thread itself, in which case it interrupts its own thread
        // just before returning from run.
        stopSelf();
        if (watcherThread != null && watcherThread.isAlive()) {
            watcherThread.interrupt();
            watcherThread = null;
        }
        // After this, sharedInstance returns null until onCreate runs again.
        _instance = null;
    }

    /*
     *  Toggle additional trip info on click
     * */
    protected void showInfo() {
        boolean isCallInfoVisible = callDetailsTextView.getVisibility() == View.VISIBLE;
        // Visible becomes gone. Gone becomes visible only while hasTrip is true; without a trip
        // the panel stays hidden.
        callDetailsTextView.setVisibility(isCallInfoVisible || !hasTrip ? View.GONE : View.VISIBLE);
    }


    /*  Remove the views when the service is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fadeOut != null) fadeOut.cancel();
        // Same condition onCreate used to decide whether the windows were added; a grant after
        // onCreate leaves them unadded, which the missing parent shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            //Remove the view from the window
            if (layout != null && layout.getParent() != null) {
                // Both windows were added together in onCreate, so the icon layout having a parent
                // is taken to mean layoutRec has one too.
                windowManager.removeView(layout);
                windowManager.removeView(layoutRec);
            }
        }
    }

    /**
     * Returns the instance set by the latest onCreate, or null once stopService has run.
     */
    public static FloatingService sharedInstance() {
        return _instance;
    }

    private static FloatingService _instance;
    public static int ID_NOTIFICATION = 2018;
}
