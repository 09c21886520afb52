/*
 * Tests VideoConverter's singleton queue through the NotificationCenter events it posts for
 * account 0. For videoConvertFailed and videoConvertCompleted, the tests read the first argument
 * as the task id and the second as the output path. listen appends each event to lists as it
 * arrives, so their order is the order in which the queue finished its tasks. enqueue's boolean
 * says whether a task was accepted.
 */
package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ir.jallavan.messenger.NotificationCenter;
import media.MessageObject;
import testsupport.TestBackend;

/** The video conversion queue: one failed conversion does not stall the ones behind it. */
@RunWith(RobolectricTestRunner.class)
public class VideoConverterTest {

    /**
     * Each entry is "failed" or "completed" followed by the task id.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Output paths from completed events, in the order they arrived.
     */
    private final List<String> outputs = new ArrayList<>();

    private void listen() {
        NotificationCenter center = NotificationCenter.getInstance(0);
        center.addObserver((id, account, args) -> events.add("failed " + args[0]), NotificationCenter.videoConvertFailed);
        center.addObserver((id, account, args) -> {
            events.add("completed " + args[0]);
            outputs.add((String) args[1]);
        }, NotificationCenter.videoConvertCompleted);
    }

    /**
     * Every task asks for a 640 by 360 result and has a duration of 3000; a width and height of 0
     * mean no original size is known.
     */
    private static MessageObject task(int id, String path, int originalWidth, int originalHeight) {
        MessageObject task = new MessageObject();
        task.id = id;
        task.originalPath = path;
        task.originalWidth = originalWidth;
        task.originalHeight = originalHeight;
        task.resultWidth = 640;
        task.resultHeight = 360;
        task.startTime = 0;
        task.endTime = 0;
        task.duration = 3000;
        return task;
    }

    @Test
    public void theQueueGoesOnAfterAFailedConversion() throws Exception {
        listen();
        File source = File.createTempFile("clip", ".mp4");
        // 200,000 bytes filled by casting i to a byte, so the pattern repeats every 256 bytes; the
        // file is not a real video.
        byte[] bytes = new byte[200_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(source.toPath(), bytes);
        VideoConverter converter = VideoConverter.getInstance();
        // No size given and none to read from the file: this conversion fails with an exception.
        assertTrue(converter.enqueue(task(101, "/no/such/clip.mp4", 0, 0)));
        assertTrue(converter.enqueue(task(102, source.getPath(), 1280, 720)));
        // Polls until both tasks have reported, whatever thread the queue works on.
        TestBackend.await(() -> events.size() == 2);
        assertEquals("failed 101", events.get(0));
        assertEquals("completed 102", events.get(1));
        // The completed output holds exactly the source's bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(outputs.get(0)).toPath()));
        // Neither task stays pending once it has reported, whether it failed or completed.
        assertFalse(converter.isPending(101));
        assertFalse(converter.isPending(102));
    }

    @Test
    public void aTaskThatSkipsConversionReportsItsSourceAtOnce() throws Exception {
        listen();
        MessageObject task = task(103, "/sdcard/clip.mp4", 1280, 720);
        // A task marked to skip conversion completes at once, reporting its own source path as the
        // output.
        task.skipConversion = true;
        assertTrue(VideoConverter.getInstance().enqueue(task));
        TestBackend.await(() -> events.size() == 1);
        assertEquals("completed 103", events.get(0));
        assertEquals("/sdcard/clip.mp4", outputs.get(0));
    }

    @Test
    public void aTaskWithoutASourceIsRefused() {
        // A task with a null original path, or a null task, is refused with false.
        assertFalse(VideoConverter.getInstance().enqueue(task(104, null, 0, 0)));
        assertFalse(VideoConverter.getInstance().enqueue(null));
    }
}
