/*
 * Receives progress and cancellation queries from a VideoConversion run for one message and output
 * file. Each progress value is clamped to 0..1, scaled to a percentage, and handed to a
 * ProgressNotifier on the UI thread. Cancellation is read from the owning converter's flag under
 * that converter's lock.
 */
package app.video;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.VideoConversion;

import java.io.File;

import logging.ErrorLogger;
import media.MessageObject;

class ProgressListener implements VideoConversion.ProgressCallback
{
    final File outputFile;
    final MessageObject message;
    final VideoConverter converter;

    ProgressListener(VideoConverter converter, MessageObject message, File outputFile)
    {
        this.converter = converter;
        this.message = message;
        this.outputFile = outputFile;
    }

    @Override
    public void onProgress(long eta, float progress)
    {
        ErrorLogger.log("VideoConvertProgressss", "VideoConvertProgressss " + eta + "  " + progress);

        // Example: 1.3 becomes 1.0 and is posted as 100; -0.2 becomes 0.
        if (progress > 1.0f)
        {
            progress = 1.0f;
        }
        if (progress < 0)
        {
            progress = 0;
        }
        AndroidUtilities.runOnUIThread(new ProgressNotifier(this, progress * 100.0f, eta));
    }

    @Override
    public boolean isCancelled()
    {
        synchronized (converter.lock)
        {
            if (converter.cancelled)
            {
                // A cancelled run is ended by this exception rather than by returning true, so the
                // return below only ever yields false.
                throw new RuntimeException("canceled conversion");
            }
            return converter.cancelled;
        }
    }
}
