/*
 * Chooses which inference platform, runtime and run model the AI code should use on the current
 * device, and which config file goes with that platform. cpuFirm classifies the device into a
 * HardWare name from the CPU architecture, ARM implementer codes and hardware strings, and
 * isSupportAI turns that name into a yes or no. runAIModelName combines both with NPU
 * availability, the SDK level and a platform name stored in preferences under KEY_BLACKLIST, and
 * getResourceConfigName maps its result to a file name. isTegra is a separate GL probe that builds
 * and tears down a throwaway EGL context. Nothing is cached, so every call re-reads the hardware
 * information.
 */
package com.example.ai.util

import android.content.Context
import android.os.Build
import app.util.CpuInfo
import app.util.GpuUtils
import app.util.SPreferenceUtil
import app.util.StringHelper
import app.util.SystemProp
import com.example.ai.InputData
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

object RunTypeUtil {
    private val TAG = RunTypeUtil::class.java.simpleName
    /**
     * Preference key whose string value, when non-blank, pins which platform runAIModelName may
     * return; getBlacklist reads it.
     */
    const val KEY_BLACKLIST = "run_type_blacklist"

    /**
     * cpuFirm returns the name of one of these constants, and every vendor test in this object
     * compares against those names as strings, so renaming a constant changes the values the other
     * methods match on.
     */
    enum class HardWare {
        ARM, X86, INTEL, AMD, VIA, ARM_QUALCOMM, ARM_SAMSUNG, ARM_INTEL, ARM_NVIDIA, ARM_DEC, ARM_FREESCALE, ARM_MARVELL, ARM_HUAWEI, ARM_MTK, ARM_ARM
    }

    @JvmStatic
    fun runModelName(context: Context): String {
        // The context is not used; the AUTO run model is returned for every device.
        return InputData.RunModel.AUTO.getName()
    }

    @JvmStatic
    fun runtimeName(context: Context): String {
        var ret: String
        // Both branches give the AUTO runtime, so the result is the same whatever cpuFirm reports,
        // though cpuFirm is still evaluated.
        if (cpuFirm(context) == RunTypeUtil.HardWare.ARM_QUALCOMM.name) {
            ret = InputData.Runtime.AUTO.getName()
        } else {
            ret = InputData.Runtime.AUTO.getName()
        }
        return ret;
    }


    /**
     * Only ARM_QUALCOMM, ARM_SAMSUNG, ARM_MTK and ARM_NVIDIA devices that pass isSupportAI can get
     * anything other than TF_LITE. With downloadResource true the stored preference is ignored and
     * the hardware rules decide alone.
     */
    @JvmStatic
    fun runAIModelName(context: Context, downloadResource: Boolean = false): String {
        var ret: String
        val firm: String = cpuFirm(context)
        val modeStr = CpuInfo.getHardware(context)
        // Null when the preference is unset; bValid below treats a blank value the same as null.
        val platform = this.getBlacklist(context)
        val isQCOM =
            firm.equals(
                RunTypeUtil.HardWare.ARM_QUALCOMM.name,
                true
            )
        val bValid =
            !platform.isNullOrBlank()
        if (isQCOM) {
            if (this.isSupportAI(context)) {
                // Without an NPU, neither the preference nor the hardware string is consulted.
                ret = if (!CpuInfo.isNpuAvailable()) {
                    InputData.Platform.TF_LITE.getName()
                } else {
                    // A stored value pins the result only when it names S_NPE; any other non-blank
                    // value, for example a leftover EDEN_1, yields TF_LITE.
                    val bBlackList = bValid && !downloadResource
                    if (bBlackList) {
                        val pl = platform
                        if(pl == InputData.Platform.S_NPE.getName())
                            InputData.Platform.S_NPE.getName()
                        else
                            InputData.Platform.TF_LITE.getName()
                    } else if (modeStr.contains(
                            "Qualcomm",
                            true
                        ) && (Build.BRAND.contains(
                            "google",
                            true
                        ) || Build.BRAND.contains(
                            "lge",
                            true
                        ))
                    ) {
                        // Reached when the hardware string names the vendor and the build brand
                        // matches one of the two listed brands; such devices get TF_LITE even with
                        // an NPU.
                        InputData.Platform.TF_LITE.getName()
                    } else {
                        // Remaining devices get S_NPE unless the hardware string contains one of
                        // the listed chip identifiers; the spaced and unspaced forms of the same
                        // identifier are both checked.
                        if (modeStr.contains(
                                "MSM8953",
                                true
                            ) || modeStr.contains(
                                "MSM 8974",
                                true
                            ) || modeStr.contains(
                                "MSM8974",
                                true
                            ) || modeStr.contains(
                                "SDM636",
                                true
                            )
                        ) InputData.Platform.TF_LITE.getName() else InputData.Platform.S_NPE.getName()
                    }
                }
            } else {
                ret = InputData.Platform.TF_LITE.getName()
            }
        } else if (firm.equals(
                RunTypeUtil.HardWare.ARM_HUAWEI.name,
                true
            ) && this.isSupportAI(context)
        ) {
            // For ARM_HUAWEI this branch and the final fallback both return TF_LITE, so
            // isSupportHiAI does not change the result here.
            ret = InputData.Platform.TF_LITE.getName()
        } else if (firm.equals(
                RunTypeUtil.HardWare.ARM_SAMSUNG.name,
                true
            ) && this.isSupportAI(context)
        ) {
            ret = if (CpuInfo.isNpuAvailable()) {
                val bBlackList = bValid && !downloadResource
                // Only the three EDEN names are accepted from the preference; for example, a
                // stored S_NPE on this branch becomes TF_LITE.
                if (bBlackList) {
                    val pl = platform
                    if(pl == InputData.Platform.EDEN_1.getName())
                        InputData.Platform.EDEN_1.getName()
                    else if(pl == InputData.Platform.EDEN_2.getName())
                        InputData.Platform.EDEN_2.getName()
                    else if(pl == InputData.Platform.EDEN_3.getName())
                        InputData.Platform.EDEN_3.getName()
                    else
                        InputData.Platform.TF_LITE.getName()
                } else {
                    // The first matching substring wins. Example: a hardware string containing the
                    // first chip id gives EDEN_1 on SDK 28 and TF_LITE on SDK 29; unmatched
                    // strings fall through to TF_LITE.
                    when {
                        modeStr.contains(
                            "exynos9820",
                            true
                        ) -> if (28 == Build.VERSION.SDK_INT) InputData.Platform.EDEN_1.getName() else InputData.Platform.TF_LITE.getName()
                        modeStr.contains(
                            "exynos9825",
                            true
                        ) -> InputData.Platform.EDEN_2.getName()
                        modeStr.contains(
                            "exynos980",
                            true
                        ) -> InputData.Platform.TF_LITE.getName()
                        modeStr.contains(
                            "exynos990",
                            true
                        ) -> InputData.Platform.EDEN_3.getName()
                        else -> InputData.Platform.TF_LITE.getName()
                    }
                }
            } else {
                InputData.Platform.TF_LITE.getName()
            }
        } else if (firm.equals(
                RunTypeUtil.HardWare.ARM_MTK.name,
                true
            ) && this.isSupportAI(context)
        ) {
            // A missing preference or downloadResource true gives MTK, while a stored value other
            // than MTK forces TF_LITE; NPU availability is not checked on this branch.
            ret = if (bValid && !downloadResource) {
                if(platform == InputData.Platform.MTK.getName())
                    InputData.Platform.MTK.getName()
                else
                    InputData.Platform.TF_LITE.getName()

            } else {
                InputData.Platform.MTK.getName()
            }
        } else if (firm.equals(
                RunTypeUtil.HardWare.ARM_NVIDIA.name,
                true
            ) && this.isSupportAI(context)
        ) {
            // isSupportAI is always true for ARM_NVIDIA, so every such device gets TRT.
            ret = InputData.Platform.TRT.getName()
        } else {
            ret = InputData.Platform.TF_LITE.getName()
        }
        return ret;
    }

    @JvmStatic
    fun getResourceConfigDir(): String {
        // One directory serves all platforms; only the file name from getResourceConfigName
        // varies.
        return "configs"
    }

    @JvmStatic
    fun getResourceConfigName(context: Context): String {
        var fileName: String
        // Uses the default downloadResource=false, so a stored preference affects which file is
        // chosen. Example: an ARM_MTK device on SDK P or later with no preference resolves to MTK
        // and gets config_m.dat.
        val platformName = this.runAIModelName(context)
        if (platformName == InputData.Platform.S_NPE.getName()) {
            fileName = "config_s.dat"
        } else if (platformName == InputData.Platform.MTK.getName()) {
            fileName = "config_m.dat"
        } else if (platformName == InputData.Platform.EDEN_2.getName()) {
            fileName = "config_e_2.dat"
        } else if (platformName == InputData.Platform.EDEN_3.getName()) {
            fileName = "config_e_3.dat"
        } else if (platformName == InputData.Platform.EDEN_1.getName()) {
            fileName = "config_e_1.dat"
        } else {
            // TF_LITE, TRT and any other platform name share this file.
            fileName = "config_t.dat"
        }
        return fileName
    }

    private fun getBlacklist(context: Context): String? {
        return SPreferenceUtil.getInstance(context).getString(
            KEY_BLACKLIST,
            null as String?
        )
    }

    /**
     * True for ARM_QUALCOMM, ARM_SAMSUNG and ARM_NVIDIA, true for ARM_MTK only from SDK P on, and
     * for ARM_HUAWEI whatever isSupportHiAI reports; false for every other name.
     */
    private fun isSupportAI(context: Context): Boolean {
        var ret = false
        val firm: String =
            cpuFirm(context)
        ret = if (firm == RunTypeUtil.HardWare.X86.name || firm == RunTypeUtil.HardWare.INTEL.name || firm == RunTypeUtil.HardWare.AMD.name || firm == RunTypeUtil.HardWare.VIA.name) {
            false
        } else if (firm == RunTypeUtil.HardWare.ARM_QUALCOMM.name || firm == RunTypeUtil.HardWare.ARM_SAMSUNG.name) {
            true
        } else if (firm == RunTypeUtil.HardWare.ARM_INTEL.name) {
            false
        } else if (firm == RunTypeUtil.HardWare.ARM_NVIDIA.name) {
            true
        } else if (firm == RunTypeUtil.HardWare.ARM_DEC.name || firm == RunTypeUtil.HardWare.ARM_FREESCALE.name || firm == RunTypeUtil.HardWare.ARM_MARVELL.name) {
            false
        } else if (firm == RunTypeUtil.HardWare.ARM_HUAWEI.name) {
            this.isSupportHiAI()
        } else if (firm == RunTypeUtil.HardWare.ARM_MTK.name) {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        } else {
            // Evaluates to false for every remaining name, ARM_ARM and the plain ARM fallback
            // included.
            firm == RunTypeUtil.HardWare.ARM_ARM.name && false
        }
        return ret
    }

    private fun cpuFirm(context: Context): String {
        val firm: String
        // Non-ARM architectures map to their own enum names, and an unrecognised architecture
        // falls back to plain ARM.
        val arch = CpuInfo.cpuArch
        if (arch != CpuInfo.ARCH_ARM) {
            firm = when (arch) {
                CpuInfo.ARCH_X86 -> RunTypeUtil.HardWare.X86
                CpuInfo.ARCH_INTEL -> RunTypeUtil.HardWare.INTEL
                CpuInfo.ARCH_AMD -> RunTypeUtil.HardWare.AMD
                CpuInfo.ARCH_VIA -> RunTypeUtil.HardWare.VIA
                else -> RunTypeUtil.HardWare.ARM
            }.name
        } else {
            // ARM: refine the vendor by the CPU implementer codes
            val implementers = CpuInfo.cpuDetail.implementers
            // Codes are tried in a fixed order and each test scans all implementers, so a list
            // holding both 81 and 65 yields ARM_QUALCOMM; only code 65 leads to the
            // hardware-string refinement below.
            firm = if (implementers.any { StringHelper.stringTo(it, 0) == 81 }) {
                RunTypeUtil.HardWare.ARM_QUALCOMM.name
            } else if (implementers.any { StringHelper.stringTo(it, 0) == 83 }) {
                RunTypeUtil.HardWare.ARM_SAMSUNG.name
            } else if (implementers.any { StringHelper.stringTo(it, 0) == 105 }) {
                RunTypeUtil.HardWare.ARM_INTEL.name
            } else if (implementers.any { StringHelper.stringTo(it, 0) == 78 }) {
                RunTypeUtil.HardWare.ARM_NVIDIA.name
            } else if (implementers.any { StringHelper.stringTo(it, 0) == 68 }) {
                RunTypeUtil.HardWare.ARM_DEC.name
            } else if (implementers.any { StringHelper.stringTo(it, 0) == 77 }) {
                RunTypeUtil.HardWare.ARM_FREESCALE.name
            } else if (implementers.any { StringHelper.stringTo(it, 0) == 86 }) {
                RunTypeUtil.HardWare.ARM_MARVELL.name
            } else if (implementers.any { StringHelper.stringTo(it, 0) == 65 }) {
                // For this code the vendor is inferred from the hardware string, then from the GPU
                // vendor, defaulting to ARM_ARM. The leading space in two of the patterns means a
                // string that begins with that word does not match them.
                val modeStr = CpuInfo.getHardware(context)
                if (modeStr.contains("qualcomm", true)) {
                    RunTypeUtil.HardWare.ARM_QUALCOMM.name
                } else if (modeStr.contains("kirin", true)) {
                    RunTypeUtil.HardWare.ARM_HUAWEI.name
                } else if (modeStr.contains(" samsung", true) || modeStr.contains(" exynos", true)) {
                    RunTypeUtil.HardWare.ARM_SAMSUNG.name
                } else if (modeStr.contains("mt2", true) || modeStr.contains("mt3", true) || modeStr.contains("mt5", true) || modeStr.contains("mt6", true) || modeStr.contains("M7", true) || modeStr.contains("mt8", true) || modeStr.contains("mt9", true) || modeStr.contains("MediaTek Helio", true)) {
                    RunTypeUtil.HardWare.ARM_MTK.name
                } else if (modeStr.contains("NVIDIA", true)) {
                    RunTypeUtil.HardWare.ARM_NVIDIA.name
                } else if (GpuUtils.getGPUVendor(context).contains("NVIDIA", true)) {
                    RunTypeUtil.HardWare.ARM_NVIDIA.name
                } else {
                    RunTypeUtil.HardWare.ARM_ARM.name
                }
            } else {
                // An implementer list with none of the listed codes, including an empty one, ends
                // here as plain ARM, which isSupportAI rejects.
                RunTypeUtil.HardWare.ARM.name
            }
        }
        return firm
    }

    private fun isSupportHiAI(): Boolean {
        var ret = false
        // Two properties are read and either one is enough. The second argument passed to
        // SystemProp.get is itself a value isSupportNPU accepts, so if SystemProp.get returns it
        // for an absent property, the check passes.
        val hiAiVersion = SystemProp.get("ro.config.hiaiversion", "kirin960")
        val hiAIVendorVersion = SystemProp.get("ro.vendor.hiaiversion", "kirin960")
        val bPlatform:Boolean = this.isSupportNPU(hiAiVersion)
        if (bPlatform || this.isSupportNPU(hiAIVendorVersion)) {
            ret = true
        }
        return ret
    }

    private fun isSupportNPU(hiaiVersion: String): Boolean {
        // Any value other than an empty string or the all-zero version string counts as NPU
        // support.
        return "" != hiaiVersion && "000.000.000.000" != hiaiVersion
    }

    // Stays true when the EGL probe fails
    val isTegra: Boolean
        get() {
            var result = true
            // Requests a 5-6-5 RGB config; only one config slot is provided, so the first match is
            // used.
            val configAttribs =
                intArrayOf(EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_SURFACE_TYPE, 1, EGL10.EGL_NONE)
            val configs = arrayOfNulls<EGLConfig>(1)
            val configCounts = IntArray(1);
            // A 64x64 offscreen surface is only needed so the context can be made current.
            val pbufferAttribs = intArrayOf(
                EGL10.EGL_WIDTH,
                64,
                EGL10.EGL_HEIGHT,
                64,
                EGL10.EGL_NONE
            );

            val version = IntArray(2);
            try {
                val egl10 = EGLContext.getEGL() as EGL10
                val dpy: EGLDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl10.eglInitialize(dpy, version);
                egl10.eglChooseConfig(
                    dpy,
                    configAttribs,
                    configs,
                    1,
                    configCounts
                );
                val config: EGLConfig? = configs[0]
                val ctx: EGLContext = egl10.eglCreateContext(
                    dpy,
                    config,
                    EGL10.EGL_NO_CONTEXT,
                    null
                );
                val surface: EGLSurface = egl10.eglCreatePbufferSurface(
                    dpy,
                    config,
                    pbufferAttribs
                );
                // glGetString needs a current context, so this call must precede the two queries
                // below.
                egl10.eglMakeCurrent(dpy, surface, surface, ctx);
                val gl = ctx.gl as GL10
                // Padding with spaces lets the contains test below match whole extension tokens,
                // including the first and last in the list, and not names that merely begin or end
                // with the same text.
                val extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " "
                val isS3TCSupported =
                    extensions.contains(" GL_EXT_texture_compression_s3tc ")
                val vendor: String = gl.glGetString(GL10.GL_VENDOR)
                val isNvidiaVendor = vendor.contains("NVIDIA")
                val tegra = isS3TCSupported && isNvidiaVendor
                // Teardown runs in reverse order of setup: unbind, destroy the surface, destroy
                // the context, then terminate the display.
                egl10.eglMakeCurrent(
                    dpy,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT
                );
                egl10.eglDestroySurface(dpy, surface);
                egl10.eglDestroyContext(dpy, ctx);
                egl10.eglTerminate(dpy);
                // Assigned only after teardown, so any earlier throw, such as a null vendor string
                // failing the non-null String declaration, leaves the default in place.
                result = tegra
            } catch (e: Exception) {

            }
            return result
        }
}
