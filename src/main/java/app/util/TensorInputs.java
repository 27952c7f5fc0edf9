/*
 * Holds the ordered byte buffers handed to an interpreter as inputs. Buffers are either built
 * fresh through Builder as direct, native-order buffers, or taken over from an OutputBuffers. The
 * second route lets one model's outputs feed the next without copying.
 */
package app.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds input data buffers
 * */
public class TensorInputs {

    private final static String TAG = TensorInputs.class.getSimpleName();
    private ByteBuffer[] buffers;
    public TensorInputs(ByteBuffer[] buffers) {
        this.buffers = buffers;
    }
    /**
     * Takes each output buffer by reference and casts it to ByteBuffer; an element of any other
     * type throws ClassCastException.
     */
    public TensorInputs(OutputBuffers outputBuffers) {
        int buffersNumber = outputBuffers.getBufferList().size();
        this.buffers = new ByteBuffer[buffersNumber];
        for (int i = 0; i < buffersNumber; i++) {
            this.buffers[i] = (ByteBuffer)(outputBuffers.getBufferList().get(i));
        }
    }
    public ByteBuffer getFirstBuffer() {
        return buffers[0];
    }
    public ByteBuffer getInputBuffer(int ind) {
        return buffers[ind];
    }
    public void rewindBuffer(int index) { ((Buffer) buffers[index]).rewind(); }
    /**
     * Returns the internal array itself, so callers see the very buffers this object holds.
     */
    public Object[] getBufferArray() { return buffers; }

    /**
     * Builder for creating TensorInputs
     */
    public static class Builder {
        private List<ByteBuffer> buffers = new ArrayList<>();

        public void addBuffer(int size) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size);
            byteBuffer.order(ByteOrder.nativeOrder());
            buffers.add(byteBuffer);
        }
        public TensorInputs build() {
            ByteBuffer[] byteBuffers = new ByteBuffer[buffers.size()];
            for (int i = 0; i < byteBuffers.length; i++) {
                byteBuffers[i] = buffers.get(i);
            }
            // Clearing the list lets the builder be reused; a later build contains only the
            // buffers added after this call.
            buffers.clear();
            return new TensorInputs(byteBuffers);
        }
    }
}
