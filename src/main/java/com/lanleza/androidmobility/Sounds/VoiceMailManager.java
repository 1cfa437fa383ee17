/*
 * Records voicemails to WAV files in the app cache, plays them back, and sends them either as
 * Base64 through VoicemailAPI behind a retry dialog or as a file through FileUpload. Init builds
 * the instance that sharedInstance returns, and its VoiceMailProvider methods forward to the
 * provider given there. record sets outputFile and starts a Recorder, stop ends it and hands that
 * file to a listener, and previewRecording plays it. After a successful send, the local file is
 * renamed to the name in the response, but only when that name stays inside the same folder.
 * Chat-style message strings carry the file path as a small JSON object.
 */
package com.lanleza.androidmobility.Sounds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.dialogs.CommDialogRetry;
import com.lanleza.androidmobility.utils.FileUpload;
import com.jetbrains.handson.mpp.mobile.http.Models.BaseResult;
import com.jetbrains.handson.mpp.mobile.http.VoicemailAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMailManager implements VoiceMailProvider {

    /**
     * Set only by Init; sharedInstance returns null until Init runs, and a later Init replaces it.
     */
    private static VoiceMailManager _instance;

    public static VoiceMailManager sharedInstance() {
        return _instance;
    }

    /**
     * Ids are 0 and 1; the provider's getVoicemailDBtype picks one of them.
     */
    public enum DB_TYPE {
        TAXI_DRIVER( 0 ), MOBILITY( 1);
        private final int id;
        DB_TYPE(int id) { this.id = id; }
        public int getId() { return id; }
    };

    private static final String TAG = "VoiceMailManager";

    //recording parameters
    public static final int MAX_RECORDING_DURATION = 30000; //MAX RECORDING DURATION IS 30 SECONDS
    /**
     * Sample rate in Hz and channel count that record passes to Recorder: 8000 Hz mono.
     */
    private static final int SAMPLE_RATE = 8000;
    private static final int NUM_CHANNELS = 1;
    private static final int BITRATE = 64000;
    public static final String VOICEMAILS_ROOT_PATH = "voicemail";

    private int                     audioSource     = MediaRecorder.AudioSource.MIC;


    private final VoiceMailProvider voicemailProvider;
    /**
     * Held weakly, so record's context.get() needs the Context given to Init to still be alive.
     */
    private final WeakReference<Context> context;
    /**
     * Absolute path set by record and read by stop and previewRecording.
     */
    private String                  outputFile;
    /**
     * Non-null only while a recording runs; stop checks and clears it, which is how it tells
     * whether there is anything to end.
     */
    private Recorder myAudioRecorder;
    /**
     * Latest upload; each uploadFile call replaces it.
     */
    private FileUpload  fileUpload;

    /**
     * Static, so shared by every sendVoicemail call: each call replaces it, and each callback
     * dismisses whatever dialog it holds when that callback runs.
     */
    private static CommDialogRetry progressDialog;

    /**
     * Reads the duration and bytes of file, then shows a retry dialog whose OnPerformRequest posts
     * them to VoicemailAPI. The dialog is dismissed on the UI thread whatever the result, so
     * activity must stay usable until the callback runs. last_known_location may be null.
     */
    public static void sendVoicemail( final Activity activity, final File file, Location last_known_location ) {
        // A throwaway player is prepared only to read the length in milliseconds, and it is
        // released straight away.
        MediaPlayer mediaPlayer=new MediaPlayer();
        try {
            mediaPlayer.setDataSource( file.getAbsolutePath() );
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        };
        long duration=mediaPlayer.getDuration();
        mediaPlayer.release();

        // The file is loaded whole into memory, since the API takes its bytes as one Base64
        // string.
        int size = (int) file.length();
        final byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (Exception e) {
            // A recording that cannot be read is not sent as silence.
            e.printStackTrace();
            return;
        };

        progressDialog = new CommDialogRetry(
                activity, R.string.sending_voice_message, R.string.please_wait,
                R.string.comm_error_retry, new CommDialogRetry.ICommDialogRetry() {
            @Override
            public void OnPerformRequest() {

                // Coordinates go as integer microdegrees, e.g. latitude 12.5 becomes 12500000;
                // without a location both stay 0.
                int lat = 0;
                int lng = 0;

                if(last_known_location != null) {
                    lat = (int) (last_known_location.getLatitude() * 1.E6);
                    lng = (int) (last_known_location.getLongitude() * 1.E6);
                }
                VoicemailAPI voicemailAPI = new VoicemailAPI();
                // The duration is sent in whole seconds, e.g. 12750 ms becomes 12. Base64.DEFAULT
                // wraps lines.
                voicemailAPI.saveVoicemail( lng, lat, duration / 1000, Base64.encodeToString(bytes, Base64.DEFAULT), new Function1<BaseResult<VoicemailAPI.SaveVoicemailResponse>, Unit>() {
                    @Override
                    public Unit invoke(BaseResult<VoicemailAPI.SaveVoicemailResponse> saveVoicemailResponseBaseResult) {
                        // With a result, the local file takes the name from the response. This
                        // runs on the UI thread before the dialog closes, since the thread of the
                        // API callback is not assumed.
                        if (saveVoicemailResponseBaseResult != null && saveVoicemailResponseBaseResult.getResult() != null) {
                            final VoicemailAPI.SaveVoicemailResponse res = saveVoicemailResponseBaseResult.getResult();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    File newFile = new File(file.getParentFile(), res.getFileName());
                                    // The rename happens only if the resolved new path stays
                                    // inside the original folder; otherwise the file keeps its
                                    // name.
                                    if (isInsideFolder(file.getParentFile(), newFile)) {
                                        file.renameTo(newFile);
                                    }
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            // Handle connection failure
                            if (saveVoicemailResponseBaseResult != null && saveVoicemailResponseBaseResult.getStatus().equals("CONNECTION_FAILURE")) {
                                // Both failure branches only dismiss the dialog; the status is not
                                // shown to the user here.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                        return null;
                    }
                });
            }

            @Override
            public void OnCancelRetry() {
                // Cancelling only closes the dialog; the recorded file stays on disk.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        } );
        progressDialog.show();
    }

    /* VoiceMailProvider section, redirect to voicemailProvider */
    @Override
    public float getVoicemailIconSize() {
        // Each VoiceMailProvider method below forwards unchanged to the provider given to the
        // constructor, so the manager can stand in wherever a provider is expected.
        return voicemailProvider.getVoicemailIconSize();
    }

    @Override
    public Location getLastKnownLocation() {
        return voicemailProvider.getLastKnownLocation();
    }


    @Override
    public OnVoicemailUploadCompletedListener sendVoicemailCallback(Context context) {
        return voicemailProvider.sendVoicemailCallback(context);
    }

    @Override
    public int voicemailControlBackgroundColor() {
        return voicemailProvider.voicemailControlBackgroundColor();
    }

    @Override
    public Typeface voicemailControlTypeface() {
        return voicemailProvider.voicemailControlTypeface();
    }

    @Override
    public int moveIconNormalColor() {
        return voicemailProvider.moveIconNormalColor();
    }

    @Override
    public int moveIconHighColor() {
        return voicemailProvider.moveIconHighColor();
    }

    @Override
    public int getVoicemailRecordColor() {
        return voicemailProvider.getVoicemailRecordColor();
    }

    @Override
    public int getVoicemailUploadColor() {
        return voicemailProvider.getVoicemailUploadColor();
    }

    @Override
    public void onRecordingStarted() {
        voicemailProvider.onRecordingStarted();
    }

    @Override
    public void onRecordingStopped() {
        // stop calls this after ending a recording, so the provider hears of it through the
        // manager.
        voicemailProvider.onRecordingStopped();
    }

    @Override
    public boolean isPrimaryServerLoggedIn() {
        return voicemailProvider.isPrimaryServerLoggedIn();
    }

    @Override
    public int getVoicemailButtonAndTextColor() {
        return voicemailProvider.getVoicemailButtonAndTextColor();
    }

    @Override
    public DB_TYPE getVoicemailDBtype() {
        return voicemailProvider.getVoicemailDBtype();
    }

    @Override
    public RecordVoiceMailButton.RecordMode getRecordMode() {
        return voicemailProvider.getRecordMode();
    }

    public static String createVoicemailMessageString( File file ) {
        return createVoicemailMessageString( file.getAbsolutePath() );
    }

    /**
     * Builds a one-key JSON object; extractFilePath reads the same "filename" key back.
     */
    public static String createVoicemailMessageString( String filePath  ) {
        JSONObject json = new JSONObject();
        try {
            json.put( "filename", filePath );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns the "filename" value, an empty string when the key is missing, or null when message
     * is not valid JSON.
     */
    public static String extractFilePath( String message ) {
        try {
            JSONObject json = new JSONObject( message );
            return json.optString("filename");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Package-private; other code gets an instance through Init and sharedInstance.
     */
    VoiceMailManager(Context context, VoiceMailProvider provider) {
        this.context = new WeakReference<>(context);
        this.voicemailProvider = provider;
    }

    /* VoicemailRecordingCompletedListener */
    public interface OnVoicemailRecordingCompletedListener {
        void onVoicemailRecordingCompleted( File file );
    }

    /* VoicemailUploadCompletedListener */
    public interface OnVoicemailUploadCompletedListener {
        /**
         * uploadFile passes the renamed file, or the original one when the server's name would
         * leave its folder.
         */
        void onVoicemailUploadCompleted( File outgoingMessageFile );
        /**
         * errorMessage is the server's error text, the exception message, or null when the body
         * could not be parsed.
         */
        void onVoicemailUploadError( String errorMessage );
    }

    /**
     * Filled by Gson by field name from the upload's JSON body. A result equal to "OK", in any
     * letter case, marks success; urlpath has no getter.
     */
    public static class VoicemailUploadResponse {
        private String result; //OK if success
        private String urlpath;
        private String filename;
        private String error;
        public String getFilename() {
            return filename;
        }
        public String getResult() {
            return result;
        }
        public String getError() {
            return error;
        }
    };

    /**
     * Uploads file to destinationUrl and passes each FileUpload event on to externalUploadListener
     * when it is non-null. It then turns the outcome into a call on
     * onVoicemailUploadCompletedListener, which must not be null. On completion it parses the body
     * and renames the file the same way sendVoicemail does.
     */
    public void uploadFile( String destinationUrl,
                            final File file,
                            final FileUpload.FileUploadListener externalUploadListener,
                            final OnVoicemailUploadCompletedListener onVoicemailUploadCompletedListener ) {
        fileUpload = new FileUpload(
                destinationUrl, file.getAbsolutePath(), new FileUpload.FileUploadListener() {
            @Override
            public void onFileUploadProgress(FileUpload fileUpload, float progress) {
                if (externalUploadListener != null) {
                    externalUploadListener.onFileUploadProgress(fileUpload, progress);
                }
            }

            @Override
            public void onFileUploadCompleted(FileUpload fileUpload) {
                // The external listener hears of completion before the body is parsed and the file
                // renamed.
                if (externalUploadListener != null) {
                    externalUploadListener.onFileUploadCompleted(fileUpload);
                }
                Gson gs = new Gson();
                VoicemailUploadResponse message = null;
                try {
                    message = gs.fromJson(fileUpload.getResponse(), VoicemailUploadResponse.class);
                } catch (JsonSyntaxException e) {
                    // A body that is not JSON is reported below as an error, like an empty one.
                    e.printStackTrace();
                }
                if (message != null) {
                    if ("OK".equalsIgnoreCase(message.getResult())) {
                        File newFile = new File(file.getParentFile(), message.getFilename());
                        // e.g. a server name "../x.wav" resolves outside the folder, so the file
                        // keeps its name and is reported unchanged.
                        if (isInsideFolder(file.getParentFile(), newFile)) {
                            file.renameTo(newFile);
                            onVoicemailUploadCompletedListener.onVoicemailUploadCompleted(newFile);
                        } else {
                            onVoicemailUploadCompletedListener.onVoicemailUploadCompleted(file);
                        }
                    } else {
                        onVoicemailUploadCompletedListener.onVoicemailUploadError(message.getError());
                    }
                } else {
                    onVoicemailUploadCompletedListener.onVoicemailUploadError(null);
                }
            }

            @Override
            public void onFileUploadStarted(FileUpload fileUpload) {
                if (externalUploadListener != null) {
                    externalUploadListener.onFileUploadStarted(fileUpload);
                }
            }

            @Override
            public void onFileUploadFailed(FileUpload fileUpload, Exception error) {
                if (externalUploadListener != null) {
                    externalUploadListener.onFileUploadFailed(fileUpload, error);
                }
                // error.getMessage() can be null, and then null reaches the listener unchanged.
                onVoicemailUploadCompletedListener.onVoicemailUploadError(error.getMessage());
            }
        });

        // One hundredth of the file length, e.g. 160000 bytes gives 1600; for files under 100 bytes
        // FileUpload still moves one byte at a time.
        fileUpload.setMaxBufferSize((int) (file.length() / 100));
        fileUpload.start();
    }

    /**
     * Plays the file set by the last record call; outputFile is null before the first one, and
     * then nothing plays. The player is released when it completes or fails.
     */
    public void previewRecording() {
        // If setDataSource fails, prepare throws too, and the second catch releases the player.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mp.prepare();
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }

    /**
     * Does nothing when no recording runs. If stopRecording throws, the recorder stays set, and
     * neither onRecordingStopped nor the listener is called.
     */
    public void stop(final OnVoicemailRecordingCompletedListener onVoicemailRecordingCompletedListener) {
        try {
            if (null != myAudioRecorder) {
                myAudioRecorder.stopRecording();
                // Cleared before notifying, so a later stop, including the one record makes, does
                // not stop the same Recorder twice.
                myAudioRecorder = null;
                onRecordingStopped();
                if( onVoicemailRecordingCompletedListener != null ) {
                    // notify of voicemail recording completion event
                    onVoicemailRecordingCompletedListener.onVoicemailRecordingCompleted( new File(outputFile) );
                }
            }
        }catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any recording in progress without notifying a listener, then records into a new file
     * named by the current time in milliseconds, e.g. 123456789.wav in the out folder.
     */
    public void record() {
        stop( null );

        File uniqueFile = constructPath(context.get(), false, System.currentTimeMillis() + ".wav");
        myAudioRecorder = new Recorder(context.get(), uniqueFile.getPath(), SAMPLE_RATE, NUM_CHANNELS);
        //setup
        final File folder = uniqueFile.getParentFile();

        // The out folder is created here, after the Recorder is built with the path but before
        // recording starts.
        if(!folder.exists()){
            folder.mkdirs();
        }
        // Set before startRecording, so stop and previewRecording use this file even if starting
        // fails.
        outputFile = uniqueFile.getAbsolutePath();
        final File file = new File(outputFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            myAudioRecorder.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the instance that sharedInstance returns.
     */
    public static void Init(final Context context, final VoiceMailProvider provider) {
        _instance = new VoiceMailManager(context, provider);
    }

    /**
     * Example: incoming true with "a.wav" gives <cacheDir>/data/voicemail/in/a.wav, and false
     * gives the same path under out.
     */
    public static File constructPath(Context context, boolean incoming, String fileName) {
        String subPath = incoming ? "in" : "out";
        return new File(rootPath(context), String.format(Locale.US, "%s/%s", subPath, fileName));
    }

    public static File rootPath(Context context) {
        return new File(context.getCacheDir(), String.format(Locale.US, "data/%s/", VOICEMAILS_ROOT_PATH));
    }

    /**
     * filePath is a name relative to the in or out folder; a missing file is ignored.
     */
    public void deleteMessage(Context context, boolean incoming, String filePath) {
        File file = constructPath(context, incoming, filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private static File encodeToMP3(String inputPath) {
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
     * separator means a sibling such as out2 does not match out, and the folder itself does not
     * count as inside. If either path cannot be resolved, the result is false.
     */
    private static boolean isInsideFolder(File folder, File candidate) {
        try {
            String base = folder.getCanonicalPath();
            String target = candidate.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
