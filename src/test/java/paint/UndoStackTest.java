/*
 * Tests two painting helpers in Robolectric. UndoStack runs its pushed actions newest first, skips
 * ones removed by UUID, and counts each change to a single listener. DeflatedPaintCache keeps a
 * pixel buffer in a temporary file with its bounds, reads it back through readDecompressed, and
 * keeps its bounds after the file is deleted.
 */
package paint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Painting keeps its undo steps in order, and pixel buffers on disk. */
@RunWith(RobolectricTestRunner.class)
public class UndoStackTest {

    // Undo runs the latest step first; a removed step is never run; the listener hears of
    // each change; an empty stack ignores undo.
    @Test
    public void undoRunsTheLatestStepFirstAndSkipsRemovedOnes() {
        UndoStack stack = new UndoStack();
        List<String> ran = new ArrayList<>();
        // A one-element array lets the listener lambda count changes, because a lambda can only
        // capture effectively final locals.
        int[] changes = new int[1];
        stack.setListener(() -> changes[0]++);
        UUID second = UUID.randomUUID();
        stack.push(UUID.randomUUID(), () -> ran.add("first"));
        stack.push(second, () -> ran.add("second"));
        stack.push(UUID.randomUUID(), () -> ran.add("third"));
        // The middle step is removed by its UUID before any undo, so the two undos run third and
        // then first.
        stack.remove(second);
        stack.undo();
        stack.undo();
        assertEquals(List.of("third", "first"), ran);
        assertFalse(stack.canUndo());
        stack.undo();
        assertEquals(2, ran.size());
        // Six is three pushes, one remove and the two undos that ran; the undo on the empty stack
        // adds nothing.
        assertEquals(6, changes[0]);
    }

    // A pixel buffer kept on disk reads back the same bytes; once the file is deleted
    // nothing can be read.
    @Test
    public void pixelsKeptOnDiskReadBackUntilDeleted() {
        byte[] pixels = new byte[5000];
        // The bytes repeat 0 to 6, so a wrong offset or a dropped byte shows in the array
        // comparison.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) (i % 7);
        }
        // Bounds with left 1, top 2, right 51 and bottom 102 give a width of 51 − 1 = 50 and a
        // height of 100.
        DeflatedPaintCache cache = new DeflatedPaintCache(ByteBuffer.wrap(pixels), new RectF(1, 2, 51, 102), null);
        ByteBuffer back = cache.readDecompressed();
        // Copies only the bytes between position and limit, which must match all 5000 written.
        byte[] read = new byte[back.remaining()];
        back.get(read);
        assertArrayEquals(pixels, read);
        assertEquals(50, cache.getWidth());
        cache.deleteTempFile();
        // Once the file is deleted, readDecompressed returns null. The bounds are still kept, and
        // (2, 3) lies inside 1..51 by 2..102.
        assertNull(cache.readDecompressed());
        assertTrue(cache.getBounds().contains(2, 3));
    }
}
