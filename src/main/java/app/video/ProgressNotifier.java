/*
 * Runs on the UI thread. It stores the percentage on the listener's message and then posts
 * videoConvertProgress with the message id, percentage, message, output file and time to that
 * message's account.
 */
package app.video;

import ir.jallavan.messenger.NotificationCenter;

class ProgressNotifier implements Runnable
{
    final long time;
    final ProgressListener listener;
    final float progress;

    ProgressNotifier(ProgressListener listener, float progress, long time)
    {
        this.listener = listener;
        this.progress = progress;
        this.time = time;
    }

    @Override
    public void run()
    {
        listener.message.progress = progress;
        NotificationCenter.getInstance(listener.message.currentAccount).postNotificationName(NotificationCenter.videoConvertProgress, listener.message.id, progress, listener.message, listener.outputFile, time);
    }
}
