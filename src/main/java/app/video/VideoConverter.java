/*
 * Queues video conversions in a singleton and runs them one at a time, oldest first. enqueue
 * appends a message under lock and starts work only if the queue was empty. The head task stays in
 * pendingTasks while it runs on a worker thread. convert fills in default sizes and rates, adjusts
 * rotation, and either transcodes or reports the source as done. It posts started, completed or
 * failed notifications on the UI thread, then dequeues the task and starts the next. cancel flags
 * the running head task or drops a waiting one. selectEncoder and selectColorFormat are static
 * codec helpers that do not touch the queue.
 */
package app.video;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.SparseArray;

import transcoder.VideoTranscoder;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.messenger.VideoConversion;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.ChatCacheHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import logging.ErrorLogger;
import media.MessageObject;

public class VideoConverter
{
    /**
     * Volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile VideoConverter instance;
    /**
     * Index 0 is the task being converted; it is removed only when its convert call finishes.
     */
    private ArrayList<MessageObject> pendingTasks = new ArrayList<>();
    /**
     * Keyed by message id; every add and remove in this class updates it together with
     * pendingTasks.
     */
    private SparseArray<MessageObject> tasksById = new SparseArray<>();
    /**
     * Guards cancelled and the queue updates in enqueue and convert; ProgressListener also locks
     * on it.
     */
    final Object lock = new Object();

    /**
     * Set true by cancel for the head task, reset to false by startNextTask before each start, and
     * read by ProgressListener.isCancelled.
     */
    boolean cancelled = false;


    /**
     * Runs on a converter thread and returns true on failure. The task leaves the queue and the
     * next one starts on both paths, so a failed or cancelled task does not hold up the rest.
     */
    private boolean convert(final MessageObject task)
    {

        try
        {

            String message_Path = task.originalPath;
            long message_Start = task.startTime;
            long message_End = task.endTime;

            int message_Width = task.resultWidth;
            int message_Height = task.resultHeight;
            int message_Display_Orientation = task.rotationValue;
            int message_Original_Video_Width = task.originalWidth;
            int message_Original_Video_Height = task.originalHeight;
            int message_FrameRate = task.framerate;
            int message_VideoBitrate = task.bitrate;

            // Examples: start 2000 and end 7000 give 5000; only end 7000 gives 7000; only start
            // 2000 with duration 10 gives 8000; neither set gives 10000.
            long timeDifference = 0;
            if (message_Start > 0 && message_End > 0)
            {
                timeDifference = message_End - message_Start;
            }
            else if (message_End > 0)
            {
                timeDifference = message_End;
            }
            else if (message_Start > 0)
            {
                timeDifference = task.duration * 1000L - message_Start;
            }
            else
            {
                timeDifference = task.duration * 1000L;
            }

            // Metadata sizes are used only where the task's original size is 0. Missing or
            // non-numeric metadata makes Integer.valueOf throw, which the catch below turns into a
            // failure.
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(message_Path);
            String videoHeightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoWidthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            if (message_Original_Video_Width == 0)
            {
                message_Original_Video_Width = Integer.valueOf(videoWidthStr);
            }
            if (message_Original_Video_Height == 0)
            {
                message_Original_Video_Height = Integer.valueOf(videoHeightStr);
            }

            // Unset output values fall back to 640x360, 25 for the frame rate and 921600 for the
            // bitrate.
            if (message_Width == 0)
            {
                message_Width = 640;
            }
            if (message_Height == 0)
            {
                message_Height = 360;
            }

            if (message_FrameRate == 0)
            {
                message_FrameRate = 25;
            }
            if (message_VideoBitrate == 0)
            {
                message_VideoBitrate = 921600;
            }

            if (message_Path == null)
            {
                message_Path = "";
            }

            // rotation handed to the transcoder is moved into the render rotation, swapping the output size where needed
            int message_Orientation = 0;
            // On SDK 18 or later the first branch is always taken. Below 18, the else branch runs
            // only for a portrait output where neither side matches the swapped original size.
            // Only SDK above 20 acts inside: for example, 640x360 with rotation 90 becomes 360x640
            // with render rotation 270.
            if (Build.VERSION.SDK_INT >= 18 || message_Height <= message_Width || message_Width == message_Original_Video_Height || message_Height == message_Original_Video_Width)
            {
                if (Build.VERSION.SDK_INT > 20)
                {
                    if (message_Display_Orientation == 90)
                    {
                        int temp = message_Width;
                        message_Width = message_Height;
                        message_Height = temp;
                        message_Display_Orientation = 0;
                        message_Orientation = 270;
                    }
                    else if (message_Display_Orientation == 180)
                    {
                        message_Display_Orientation = 0;
                        message_Orientation = 180;
                    }
                    else if (message_Display_Orientation == 270)
                    {
                        int temp = message_Width;
                        message_Width = message_Height;
                        message_Height = temp;
                        message_Display_Orientation = 0;
                        message_Orientation = 90;
                    }
                }
            }
            else
            {
                // Older devices take portrait output by swapping sides and keeping display
                // rotation 90.
                int temp = message_Width;
                message_Width = message_Height;
                message_Height = temp;
                message_Display_Orientation = 90;
                message_Orientation = 270;
            }



            // start to convert
            VideoTranscoder videoTranscoder = new VideoTranscoder();
            // The timestamp has one-second resolution, so the task id keeps names apart. Locale.US
            // keeps the timestamp in ASCII digits whatever the device locale.
            String fileName = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + task.id + ".mp4";
            // The output goes in the ChatCacheHelper cache directory; it is only written when the
            // transcoding branch below runs.
            final File videoFullPath = new File(ChatCacheHelper.getCacheDir(ApplicationLoader.applicationContext), fileName);

            // true when the video has to be re-encoded
            boolean outOriginal = false;
            // Stays false only when width equals the original height, height equals the original
            // width, no render rotation was set, and either SDK is below 18 or start is -1.
            // message_Orientation itself is not passed to convertVideo; it only feeds this test.
            if (message_Width != message_Original_Video_Height || message_Height != message_Original_Video_Width || message_Orientation != 0 || (Build.VERSION.SDK_INT >= 18 && message_Start != -1))
            {
                outOriginal = true;
            }

            // Final copy of the source path, reported as the result when no transcoding happens.
            final String filename = message_Path;

            boolean errorOccur = false;
            // Transcoding runs for re-encoding or for any trim; otherwise the untouched source
            // path is reported as completed.
            if (outOriginal || message_Start > 0 || message_End > 0)
            {
                // Posted before work starts, so listeners learn the target file before any
                // progress arrives.
                AndroidUtilities.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        NotificationCenter.getInstance(task.currentAccount).postNotificationName(NotificationCenter.videoConvertStarted, task.id, task, videoFullPath);
                    }
                });

                // Gets this converter so it can read cancelled under lock during the run.
                VideoConversion.ProgressCallback progressListener = new ProgressListener(this, task, videoFullPath);


                // A false result is reported as completed with the new file's path and a true one
                // as failed. If a cancellation exception thrown by the listener propagates out of
                // this call, it lands in the catch below instead.
                errorOccur = videoTranscoder.convertVideo(message_Path, videoFullPath, message_Display_Orientation, false, message_Width, message_Height, message_FrameRate, message_VideoBitrate, message_Start, message_End, outOriginal, timeDifference, progressListener);

                ErrorLogger.log("error", "VideoConvertProgressss " + errorOccur);

                if (errorOccur == false)
                {
                    AndroidUtilities.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NotificationCenter.getInstance(task.currentAccount).postNotificationName(NotificationCenter.videoConvertCompleted, task.id, videoFullPath.getPath(), task);
                        }
                    });
                }
                else
                {
                    AndroidUtilities.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NotificationCenter.getInstance(task.currentAccount).postNotificationName(NotificationCenter.videoConvertFailed, task.id, task);
                        }
                    });
                }
            }
            else
            {
                AndroidUtilities.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        NotificationCenter.getInstance(task.currentAccount).postNotificationName(NotificationCenter.videoConvertCompleted, task.id, filename, task);
                    }
                });
            }
            // Dequeues and starts the next task under one lock. startNextTask clears cancelled, so
            // a cancel aimed at this task cannot stop its successor.
            synchronized (lock)
            {
                pendingTasks.remove(task);
                tasksById.remove(task.id);
                startNextTask();
            }
            // False on both the success path and the no-transcode path.
            return errorOccur;

        }
        catch (Exception e)
        {
            // Any exception, a cancellation included, is reported as failed and the queue advances
            // exactly as on the normal path.
            AndroidUtilities.runOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    NotificationCenter.getInstance(task.currentAccount).postNotificationName(NotificationCenter.videoConvertFailed, task.id, task);
                }
            });
            synchronized (lock)
            {
                pendingTasks.remove(task);
                tasksById.remove(task.id);
                startNextTask();
            }
        }

        // Reached only after the catch block, so a thrown exception always counts as a failure.
        return true;
    }

    /**
     * Double-checked locking: the field is read once without the lock and again inside it, so
     * racing first callers still create only one instance.
     */
    public static VideoConverter getInstance()
    {
        VideoConverter localInstance = instance;
        if (localInstance == null)
        {
            synchronized (VideoConverter.class)
            {
                localInstance = instance;
                if (localInstance == null)
                {
                    instance = localInstance = new VideoConverter();
                }
            }
        }
        return localInstance;
    }

    /**
     * Scans codecs in list order and skips decoders. It returns the first encoder that supports
     * mime (ignoring case) and is not named "OMX.SEC.avc.enc". A matching encoder with that name,
     * or with no name, is only remembered, and the last one remembered is returned. The result is
     * null when no encoder supports mime.
     */
    @SuppressLint("NewApi")
    public static MediaCodecInfo selectEncoder(String mime)
    {
        MediaCodecInfo result = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++)
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder())
            {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types)
            {
                if (type.equalsIgnoreCase(mime))
                {
                    String codecName = codecInfo.getName();
                    if (codecName != null)
                    {
                        if (!codecName.equals("OMX.SEC.avc.enc"))
                        {
                            return codecInfo;
                        }
                        else if (codecName.equals("OMX.SEC.AVC.Encoder"))
                        {
                            return codecInfo;
                        }
                    }
                    result = codecInfo;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first color format, in the codec's own order, that isSupportedColorFormat
     * accepts. The exception is format 19 on a codec named "OMX.SEC.AVC.Encoder", which is only
     * remembered while scanning goes on. Example: formats [19, 21] give 21 on that codec and 19 on
     * any other. The result is 0 when none is accepted.
     */
    @SuppressLint("NewApi")
    public static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType)
    {
        int result = 0;
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++)
        {
            int format = capabilities.colorFormats[i];
            if (isSupportedColorFormat(format))
            {
                if (codecInfo.getName().equals("OMX.SEC.AVC.Encoder") && format == 19)
                {
                    result = format;
                }
                else
                {
                    return format;
                }
            }
        }
        return result;
    }

    private static boolean isSupportedColorFormat(int number)
    {
        // Accepts exactly these five values and nothing else.
        if (number == 19 || number == 20 || number == 21 || number == 39 || number == 2130706688)
        {
            return true;
        }
        return false;
    }

    /**
     * Starts the head task without removing it and returns whether one was started. Both callers
     * already hold lock, and the nested synchronized re-enters it because Java monitors are
     * reentrant.
     */
    private boolean startNextTask()
    {
        if (!pendingTasks.isEmpty())
        {
            synchronized (lock)
            {
                cancelled = false;
            }
            ConvertRunnable.start(pendingTasks.get(0));
            return true;
        }
        return false;
    }

    /**
     * The running head task is only flagged and stays queued until its convert call ends. A
     * waiting task is removed at once. An unknown id has no effect, and only the first match is
     * acted on.
     */
    public void cancel(int id)
    {
        if (pendingTasks.isEmpty())
        {
            return;
        }
        for (int i = 0; i < pendingTasks.size(); i++)
        {
            if (pendingTasks.get(i).id == id)
            {
                if (i == 0)
                {
                    synchronized (lock)
                    {
                        cancelled = true;
                    }
                }
                else
                {
                    pendingTasks.remove(i);
                    tasksById.remove(id);
                }
                break;
            }
        }
    }

    public boolean isPending(int id)
    {
        // True only for the task now converting; tasks still waiting give false.
        return !pendingTasks.isEmpty() && pendingTasks.get(0).id == id;
    }

    /**
     * Returns false and queues nothing for a null message or a null originalPath. A message
     * enqueued twice appears twice in pendingTasks but only once in tasksById.
     */
    public boolean enqueue(final MessageObject messageObject)
    {
        if (messageObject == null)
        {
            return false;
        }
        if (messageObject.originalPath == null)
        {
            return false;
        }
        if (messageObject.skipConversion)
        {
            // Skipped messages are reported as completed with their original path and never enter
            // the queue.
            AndroidUtilities.runOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    NotificationCenter.getInstance(messageObject.currentAccount).postNotificationName(NotificationCenter.videoConvertCompleted, messageObject.id, messageObject.originalPath, messageObject);
                }
            });
            return true;
        }
        synchronized (lock)
        {
            pendingTasks.add(messageObject);
            tasksById.put(messageObject.id, messageObject);
            // A size of 1 means the queue was empty; otherwise the new task waits for convert to
            // start it.
            if (pendingTasks.size() == 1)
            {
                startNextTask();
            }
        }
        return true;
    }


    /**
     * Static bridge so the nested ConvertRunnable can reach the private convert; its result is
     * ignored by the caller.
     */
    static boolean runConvert(VideoConverter converter, MessageObject task)
    {
        return converter.convert(task);
    }

    private static class ConvertRunnable implements Runnable
    {
        MessageObject task;

        private ConvertRunnable(MessageObject messageObject)
        {
            task = messageObject;
        }

        /**
         * An unnamed outer thread starts the named worker and waits for it with join. Exceptions
         * from starting or joining, such as an interrupt, are swallowed.
         */
        public static void start(final MessageObject task)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Runnable runnableRun = new ConvertRunnable(task);


                        Thread convertThread = new Thread(runnableRun, "RGHVideoConvertRunnable");
                        convertThread.start();
                        convertThread.join();

                    }
                    catch (Exception e)
                    {

                    }

                }
            }).start();
        }

        @Override
        public void run()
        {
            // Converts through getInstance rather than a stored converter reference, which is the
            // same object whenever tasks were enqueued through the singleton.
            runConvert(VideoConverter.getInstance(), task);
        }
    }
}
