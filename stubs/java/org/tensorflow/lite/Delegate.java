/* Stand-in (not TensorFlow Lite): see StandInEngine. */
package org.tensorflow.lite;

public interface Delegate {
}
