/* Stand-in (not TensorFlow Lite): a GPU delegate that runs nothing itself; see StandInEngine. */
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

public class GpuDelegate implements Delegate {

    public void close() {
    }
}
