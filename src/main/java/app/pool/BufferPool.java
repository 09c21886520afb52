/*
 * Keeps a growable array of reusable byte buffers. acquire hands out the first stored buffer whose
 * array is large enough and empties its slot, or allocates a new one. release resets a buffer and
 * stores it in the first empty slot, appending and doubling the array when none is free. Both
 * methods synchronize on the pool instance, which guards the slot array and count that they share.
 */
package app.pool;

import java.util.Arrays;

public final class BufferPool {
    private final int bufferSize;
    private volatile int count;
    private Buffer[] buffers;

    public BufferPool(int bufferSize) {
        this(bufferSize, 0);
    }

    public class Buffer {
        private byte[] data;
        private int position;

        public Buffer(int capacity) {
            data = new byte[capacity];
            position = 0;
        }

        public void advance(int n) {
            position += n;
        }

        public byte[] getData() {
            return data;
        }

        public void reset() {
            position = 0;
        }

        public void put(byte b){
            data[position++] = b;
        }

        public void putAt(byte b, int i){
            data[i] = b;
            // Position only moves forward: putAt(b, 3) leaves a position of 5 at 5, but raises a
            // position of 2 to 4.
            position = i + 1 > position ? i + 1 : position;
        }

        public int getPosition() {
            return position;
        }
    }

    public BufferPool(int capacity, int initialCount) {
        bufferSize = capacity;
        // Ten slots are always added, so new BufferPool(64) starts with ten 64-byte buffers.
        count = 10 + initialCount;
        buffers = new Buffer[count];

        for (int i = 0; i < count; ++i) {
            buffers[i] = new Buffer(capacity);
        }
    }

    public synchronized Buffer acquire(int capacity) {
        for (int i = 0; i < count; ++i) {
            if (buffers[i] != null && buffers[i].getData().length >= capacity) {
                Buffer b = buffers[i];
                buffers[i] = null;
                return b;
            }
        }
        // A miss allocates at least bufferSize bytes: with bufferSize 64, acquire(10) gives 64 and
        // acquire(100) gives 100; the pool keeps no reference until release.
        return new Buffer(capacity <= bufferSize ? bufferSize : capacity);
    }

    public synchronized void release(Buffer buffer) {
        // The buffer is reset first, so the next acquire gets it with position 0.
        buffer.reset();

        // store the buffer in the first slot that acquire emptied
        for (int i = 0; i < count; ++i) {
            if (buffers[i] == null) {
                buffers[i] = buffer;
                return;
            }
        }

        // Growth happens only when every slot up to count is occupied.
        if(count + 1 > buffers.length)
            buffers = Arrays.copyOf(buffers, buffers.length * 2);

        buffers[count ++] = buffer;
    }
}
