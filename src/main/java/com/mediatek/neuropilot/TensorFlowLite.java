package com.mediatek.neuropilot;

public final class TensorFlowLite {
  static {
    // Runs once at class initialization so the native methods can bind before first use; the
    // result is ignored here.
    loadNativeLibrary();
  }

  static boolean loadNativeLibrary() {
    try {
      System.loadLibrary("neuropilot_jni");
      return true;
    } catch (UnsatisfiedLinkError exceptionDefaultLib) {
      try {
        // Tried only when the default library fails to load.
        System.loadLibrary("tensorflowlite_flex_jni");
        return true;
      } catch (UnsatisfiedLinkError exceptionFlex) {
        // Only the first library's error message is printed; the fallback's error is dropped.
        System.err.println(
            "TensorFlowLite: failed to load native library: " + exceptionDefaultLib.getMessage());
      }
    }
    // Failure is returned rather than thrown, so it surfaces later when a native method is first
    // called.
    return false;
  }

  private TensorFlowLite() {}

  /**
   * Returns the version of the underlying TensorFlowLite runtime.
   *
   * @return A string containing the version information of the TensorFlowLite runtime.
   */
  public static native String runtimeVersion();

  /**
   * Returns the version of the schema used by the underlying TensorFlowLite runtime.
   *
   * @return A string containing the version information of the schema used by the TensorFlowLite
   *     runtime.
   */
  public static native String schemaVersion();

  /**
   * Returns the (legacy) version of the schema used by the underlying TensorFlowLite runtime.
   *
   * @return A string containing the version information of the schema used by the TensorFlowLite
   *     runtime.
   * @deprecated Use {@link #schemaVersion()} instead.
   */
  @Deprecated
  public static String getLegacySchemaVersion() {
    return schemaVersion();
  }
}
