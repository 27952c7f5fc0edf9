package app.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds output data buffers: heap buffers in native order, keyed by output index as the
 * interpreter takes them.
 */
public class OutputBuffers {

    private final Map<Integer, Object> buffers;

    private OutputBuffers(Map<Integer, Object> buffers) {
        this.buffers = buffers;
    }

    public Map<Integer, Object> getBufferList() {
        return buffers;
    }

    public BufferReader getReader() {
        return getReader(0);
    }

    public BufferReader getReader(int index) {
        return BufferReader.wrap((ByteBuffer) buffers.get(index));
    }

    /**
     * Builder for creating OutputBuffers
     */
    public static class Builder {
        private final Map<Integer, Object> buffers = new HashMap<>();

        public Builder addSize(int size) {
            buffers.put(buffers.size(), ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()));
            return this;
        }

        public OutputBuffers build() {
            return new OutputBuffers(new HashMap<>(buffers));
        }
    }
}
