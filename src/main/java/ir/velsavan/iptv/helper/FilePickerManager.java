/*
 * Starts the system capture screens through one shared instance. Each public call builds the
 * matching MediaStore intent, and start launches it from the app's main activity. When no main
 * activity is registered nothing happens, and when no installed app handles the intent the user
 * sees a toast instead of a crash.
 */
package ir.velsavan.iptv.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import app.melvavio.main.R;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;

/**
 * Opens the camera (photo or video) or the sound recorder for a button that asks the user to
 * capture something. The listener only marks the caller: a capture's result is not handed back.
 */
public class FilePickerManager {

    /** The caller of a capture. */
    public interface FilePickerListener {
    }

    private static final FilePickerManager instance = new FilePickerManager();

    public static FilePickerManager getInstance() {
        return instance;
    }

    public void capture(boolean video, FilePickerListener listener) {
        start(new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public void recordAudio(FilePickerListener listener) {
        start(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
    }

    private void start(Intent intent) {
        MainActivity activity = ApplicationLoader.mainActivity;
        // Without a live main activity there is nothing to launch from, so the request is dropped
        // silently.
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(activity, activity.getString(R.string.noAppForAction));
        }
    }
}
