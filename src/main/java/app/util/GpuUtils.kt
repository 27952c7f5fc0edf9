/*
 * Collects GPU facts about the device and reports them: vendor, renderer and version strings, the
 * OpenGL ES version and extension list, AEP and Vulkan support, and live clock, utilization,
 * voltage and governor values read from kernel sysfs and proc files. Static facts come in through
 * the set methods. These keep each value in an object field and write it to the "_GPU" store of
 * SPreferenceUtil. The get and is methods read the field first and fall back to that store while
 * the field is still blank, zero or false. The live readings instead probe a fixed list of
 * vendor-specific paths and remember which path answered in clockMethod, utilizationMethod or
 * voltageMethod, so later calls read just that file.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import java.util.Locale

object GpuUtils {
    /**
     * These are the keys under which values are saved in the "_GPU" store, and the getters read
     * back with the same keys, so renaming one would leave values saved under the old key unread.
     */
    private const val KEY_GPU_VENDOR = "KEY_GPU_Vendor"
    private const val KEY_GPU_RENDERER = "KEY_GPU_Renderer"
    private const val KEY_GPU_VERSION = "KEY_GPU_Version"
    private const val KEY_GLES_VERSION = "KEY_GlEs_Version"
    private const val KEY_GLES_EXTENSIONS = "KEY_GlEs_Extensions"
    private const val KEY_IS_AEP_SUPPORTED = "KEY_Is_AEP_Supported"
    /**
     * Each records which sysfs source its live reading uses. 0 means not probed yet; the probing
     * getter sets a per-source number on success, or a "nothing found" number (11, 6 and 3
     * respectively). Once any nonzero number is set, later calls skip the probe list.
     */
    private var clockMethod = 0
    private var utilizationMethod = 0
    private var voltageMethod = 0
    /**
     * The OpenGL ES version is packed with the major number in the upper 16 bits and the minor in
     * the lower 16, as isSupportedGlEs unpacks it; for example 0x00030002 is 3.2. Zero or less
     * means unknown and makes readers fall back to the store.
     */
    private var glEsVersion = 0
    private var isAEPSupported = false
    private const val KEY_ISVULKANSUPPORTED = "KEY_IsVulkanSupported"
    private const val KEY_VULKANVERSION = "KEY_VulkanVersion"
    private var isVulkanSupported = false
    /**
     * These public extension names are in the form checkGlEsExtension compares against, since it
     * matches whole space-separated tokens.
     */
    const val GL_AEP = "GL_ANDROID_extension_pack_es31a"
    const val GL_EXT_TESS_SHADER = "GL_EXT_tessellation_shader"
    /**
     * These are in-memory copies of strings that are also saved in the store. Blank or null means
     * not loaded, so the matching getter retries the store on each call until a non-blank value is
     * found.
     */
    private var gpuVendor: String? = ""
    private var gpuRenderer: String? = ""
    private var gpuVersion: String? = ""
    private var glEsExtensions: String? = ""

    @JvmStatic
    fun getGPUVendor(pContext: Context): String {
        // A blank field triggers a reload with "" as the default, so before any setGPUVendor call
        // this returns an empty string rather than null.
        if (gpuVendor.isNullOrBlank())
            gpuVendor = SPreferenceUtil.getInstance(pContext, "_GPU").getString(KEY_GPU_VENDOR, "")
        return gpuVendor ?: ""
    }

    @JvmStatic
    fun getGPURenderer(context: Context?): String {
        // Unlike the other getters, a value read from the store is returned but not kept in
        // gpuRenderer, so every call reads the store while the field is blank. A null context
        // gives an empty string.
        return if (context != null) {
            (if (gpuRenderer.isNullOrBlank()) SPreferenceUtil.getInstance(context, "_GPU").getString(
                KEY_GPU_RENDERER,
                null
            ) else gpuRenderer)
                ?: ""
        } else ""
    }

    @JvmStatic
    fun getGPUVersion(pContext: Context): String {
        // A null from the store becomes "" on return, but the field stays null, so the next call
        // reads the store again.
        if (gpuVersion.isNullOrBlank())
            gpuVersion = SPreferenceUtil.getInstance(pContext, "_GPU").getString(KEY_GPU_VERSION, null)
        return gpuVersion ?: ""
    }

    @JvmStatic
    fun getGlEsVersion(pContext: Context): Int {
        // Only a positive value counts as known; the store default of 0 keeps it unknown, so the
        // store is read again next time.
        if (glEsVersion <= 0)
            glEsVersion = SPreferenceUtil.getInstance(pContext, "_GPU").getInt(KEY_GLES_VERSION, 0)
        return glEsVersion
    }

    @JvmStatic
    fun setGPUVersion(pContext: Context, version: String) {
        // The raw string is kept in memory even when blank, but it and glEsVersion are saved to
        // the store only when the trimmed text is non-empty.
        gpuVersion = version
        // 文字列からバージョンを取得します
        val lowercaseGpuVersion = version.trim { it <= ' ' }.lowercase(Locale.getDefault())
        // Matching is a substring search on the lowercased text, tried from 3.0 upward. For
        // example "OpenGL ES 3.2 build 1" contains "opengl es 3.2", so glEsVersion becomes
        // 0x00030002 unless it already holds a larger value.
        if (lowercaseGpuVersion.isNotEmpty()) {
            if (lowercaseGpuVersion.contains("opengl es 3.0")) {
                // Each branch only raises the value, so a lower version parsed here never replaces
                // a higher one already set. Text naming any version other than 3.0 to 3.3 leaves
                // glEsVersion unchanged.
                glEsVersion = if (0x00030000 > glEsVersion) 0x00030000 else glEsVersion
            } else if (lowercaseGpuVersion.contains("opengl es 3.1")) {
                glEsVersion = if (0x00030001 > glEsVersion) 0x00030001 else glEsVersion
            } else if (lowercaseGpuVersion.contains("opengl es 3.2")) {
                glEsVersion = if (0x00030002 > glEsVersion) 0x00030002 else glEsVersion
            } else if (lowercaseGpuVersion.contains("opengl es 3.3")) {
                glEsVersion = if (0x00030003 > glEsVersion) 0x00030003 else glEsVersion
            }
            // Both keys are written even when no branch matched, so the store pairs the newest
            // version string with whatever glEsVersion currently holds.
            SPreferenceUtil.getInstance(pContext, "_GPU").putString(KEY_GPU_VERSION, gpuVersion)
            SPreferenceUtil.getInstance(pContext, "_GPU").putInt(KEY_GLES_VERSION, glEsVersion)
        }
    }

    @JvmStatic
    fun setGlEsVersion(version: Int) {
        // Only the in-memory value changes; nothing is stored, so a later process reading through
        // getGlEsVersion sees what the store last held.
        glEsVersion = version
    }

    @JvmStatic
    fun setGlEsVersion(pContext: Context) {
        val am = pContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val cInfo = am.deviceConfigurationInfo;
        // reqGlEsVersion from ActivityManager's ConfigurationInfo uses the same major-high,
        // minor-low packing. This assignment overwrites glEsVersion outright, unlike the
        // raise-only rule in setGPUVersion, and may therefore lower it.
        glEsVersion = cInfo.reqGlEsVersion
        SPreferenceUtil.getInstance(pContext, "_GPU").putInt(KEY_GLES_VERSION, glEsVersion)
    }

    @JvmStatic
    fun setGlEsExtensions(pContext: Context, extensions: String) {
        // The whole extension string is stored as given; checkGlEsExtension splits it again on
        // each lookup.
        glEsExtensions = extensions
        SPreferenceUtil.getInstance(pContext, "_GPU").putString(KEY_GLES_EXTENSIONS, glEsExtensions)
    }

    @JvmStatic
    fun setAEPSupported(context: Context?) {
        // With a null context, or on API levels below 21, nothing is changed or stored, so
        // isAEPSupported then relies on whatever the store already holds.
        if (context == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.packageManager?.let { packageManager ->
                isAEPSupported =
                    packageManager.hasSystemFeature(PackageManager.FEATURE_OPENGLES_EXTENSION_PACK)
                SPreferenceUtil.getInstance(context, "_GPU").putBoolean(KEY_IS_AEP_SUPPORTED, isAEPSupported)
            }
        }
    }

    @JvmStatic
    fun setGPURenderer(pContext: Context, renderer: String) {
        // The value is stored even when empty, and needUpdate treats an empty renderer as missing.
        gpuRenderer = renderer
        SPreferenceUtil.getInstance(pContext, "_GPU").putString(KEY_GPU_RENDERER, gpuRenderer)
    }

    @JvmStatic
    fun setGPUVendor(pContext: Context, vendor: String) {
        // Field and store are written together, so getGPUVendor and needUpdate see the value
        // without reading the store.
        gpuVendor = vendor
        SPreferenceUtil.getInstance(pContext, "_GPU").putString(KEY_GPU_VENDOR, gpuVendor)
    }

    fun setVulkanVersion(context: Context?) {
        if (context == null) return
        // Vulkan is queried only above API 23; otherwise "" is stored. hasSystemFeature(name,
        // version) is true when the declared version is at least the one asked. Versions use
        // Vulkan's packing of major << 22, minor << 12 and patch, so 0x401000 is 1.1.0 and
        // 0x400000 is 1.0.0.
        val vulkanVersion: String = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            context.packageManager?.let { packageManager ->
                if (packageManager.hasSystemFeature(
                        PackageManager.FEATURE_VULKAN_HARDWARE_VERSION,
                        0x401000
                    )
                ) {
                    //vulkan1.1に対応
                    // The minor version is the largest m for which 1.m.0 is declared, so 1.2
                    // and 1.3 are found too.
                    var minor = 1
                    // For example, a device declaring 1.3.0 passes the test for 0x402000 (1.2.0)
                    // and 0x403000 (1.3.0) but fails 1.4.0, leaving minor = 3.
                    while (packageManager.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, 0x400000 + ((minor + 1) shl 12))) {
                        minor++
                    }
                    var minorVersion = 0x0FFF
                    var vverCode: Int
                    // Scans the 12-bit patch field down from 0x0FFF, so the first hit is the
                    // largest p for which the declared version is at least 1.m.p. For example, a
                    // declared 1.1.2 hits at p = 2. This can take up to 4096 feature queries.
                    while (minorVersion >= 0) {
                        vverCode = 0x400000 + (minor shl 12) + minorVersion
                        if (packageManager.hasSystemFeature(
                                PackageManager.FEATURE_VULKAN_HARDWARE_VERSION,
                                vverCode
                            )
                        ) {
                            break
                        }
                        minorVersion--
                    }
                    if (minorVersion >= 0) "1.$minor.$minorVersion" else ""
                } else if (packageManager.hasSystemFeature(
                        PackageManager.FEATURE_VULKAN_HARDWARE_VERSION,
                        0x400000
                    )
                ) {
                    // This is the Vulkan 1.0 case: the same downward patch scan with minor fixed
                    // at 0, so a declared 1.0.3 yields "1.0.3" after scanning down from 0x0FFF.
                    var minorVersion = 0x0FFF
                    var vverCode: Int
                    while (minorVersion >= 0) {
                        vverCode = 0x400000 + minorVersion
                        if (packageManager.hasSystemFeature(
                                PackageManager.FEATURE_VULKAN_HARDWARE_VERSION,
                                vverCode
                            )
                        ) {
                            break
                        }
                        minorVersion--
                    }
                    if (minorVersion >= 0) "1.0.$minorVersion" else ""
                } else ""
            } ?: ""
        } else ""
        // The result, possibly "", is stored but not kept in a field, and getVulkanVersion reads
        // it only from the store.
        SPreferenceUtil.getInstance(context, "_GPU").putString(KEY_VULKANVERSION, vulkanVersion)
    }

    @JvmStatic
    fun setVulkanSupported(context: Context?) {
        if (context == null) return
        // This runs only above API 23. The one-argument hasSystemFeature asks whether the Vulkan
        // hardware-version feature is declared at any version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            context.packageManager?.let { packageManager ->
                isVulkanSupported = packageManager
                    .hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION)
                SPreferenceUtil.getInstance(context, "_GPU").putBoolean(KEY_ISVULKANSUPPORTED, isVulkanSupported)
            }
        }
    }

    @JvmStatic
    fun getVulkanVersion(context: Context?): String {
        // This reads the store on each call and gives "" for a null context or when no version was
        // stored.
        return context?.let { SPreferenceUtil.getInstance(it, "_GPU").getString(KEY_VULKANVERSION, "") } ?: ""
    }

    @JvmStatic
    fun isVulkanSupported(pContext: Context): Boolean {
        // Only true is cached. While the field is false, each call reads the store again, so a
        // stored false costs one store read per call.
        if (!isVulkanSupported)
            isVulkanSupported = SPreferenceUtil.getInstance(pContext, "_GPU").getBoolean(KEY_ISVULKANSUPPORTED, false)
        return isVulkanSupported
    }

    @JvmStatic
    fun needUpdate(pContext: Context): Boolean {
        // This uses isNullOrEmpty rather than the blank test of the getters, so a whitespace-only
        // vendor counts as present here.
        if (gpuVendor.isNullOrEmpty()) {
            gpuVendor = SPreferenceUtil.getInstance(pContext, "_GPU").getString(KEY_GPU_VENDOR, null)
        }
        if (gpuRenderer.isNullOrEmpty()) {
            gpuRenderer = SPreferenceUtil.getInstance(pContext, "_GPU").getString(KEY_GPU_RENDERER, null)
        }
        // This is true only when no non-empty vendor and no non-empty renderer exist either in
        // memory or in the store.
        return (gpuVendor.isNullOrEmpty() && gpuRenderer.isNullOrEmpty())
    }

    @JvmStatic
    fun getGPUFrequency(): String {
        // Both bounds are recomputed from sysfs on every call. For example, 200 and 700 give
        // "200MHz~700MHz", and a device with no known source shows "0MHz~0MHz".
        return "%sMHz~%sMHz".format(minGPUClock, maxGPUClock)
    }

    @JvmStatic
    fun getIndependentDisplayChip(): String? {
        // The file text is returned as IoUtil.readFile gives it, with no parsing.
        return IoUtil.readFile("/proc/dspinfo", false)
    }

    @JvmStatic
    val currentGPUClock: Long
        get() {
            // The probe tries each source in order and returns on the first readable one after
            // noting its number in clockMethod. Each source keeps one divisor (1,000,000, 1,000 or
            // none), and the cached branch below repeats that same divisor, so both paths return
            // the same unit for a source.
            if (clockMethod == 0) {
                //adreno
                var f = IoUtil.readLong("/sys/class/kgsl/kgsl-3d0/gpuclk", -1L)
                // -1 is the read default, so any readable value, including 0, selects this source;
                // a gpuclk of 450000000 gives 450.
                if (f > -1) {
                    f /= 1000000L
                    clockMethod = 1
                    return f
                }
                //mali
                f = IoUtil.readLong("/sys/class/misc/mali0/device/clock", -1L)
                if (f > -1) {
                    clockMethod = 2
                    return f
                }
                f = IoUtil.readLong("/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/rate", -1L)
                if (f > -1) {
                    f /= 1000000L
                    clockMethod = 3
                    return f
                }
                //pvr
                f = IoUtil.readLong("/sys/class/devfreq/dfrgx/cur_freq", -1L)
                if (f > -1) {
                    f /= 1000L
                    clockMethod = 4
                    return f
                }
                //SGX
                f = IoUtil.readLong("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency", -1L)
                if (f > -1) {
                    f /= 1000000L
                    clockMethod = 5
                    return f
                }
                //tegra
                f = IoUtil.readLong("/sys/kernel/tegra_gpu/gpu_rate", -1L)
                if (f > -1) {
                    f /= 1000000L
                    clockMethod = 6
                    return f
                }
                //tegra
                f = IoUtil.readLong("/sys/class/devfreq/gr3d/cur_freq", -1L)
                if (f > -1) {
                    f /= 1000000L
                    clockMethod = 7
                    return f
                }
                //tegra
                f = IoUtil.readLong("/sys/class/devfreq/gk20a.0/cur_freq", -1L)
                if (f > -1) {
                    f /= 1000000L
                    clockMethod = 8
                    return f
                }
                //VPU
                f = IoUtil.readLong("/sys/class/devfreq/devfreq-vpu.0/cur_freq", -1L)
                if (f > -1) {
                    f /= 1000L
                    clockMethod = 9
                    return f
                }
                //vivante
                if (IoUtil.readLong("/sys/class/drm/card0/gt_cur_freq_mhz", -1L) < 0) {
                    return 0
                }
                f = IoUtil.readLong("/sys/devices/platform/gpusysfs/gpu_clock", -1L)
                if (f > -1) {
                    clockMethod = 10
                    return f
                }

                // ここまで検出失敗の場合は下記に進む
                clockMethod = 11
            } else {
                // The cached path reads only the remembered file with default 0, so a file that
                // later disappears yields 0 instead of triggering a new probe.
                return when (clockMethod) {
                    1 -> IoUtil.readLong("/sys/class/kgsl/kgsl-3d0/gpuclk", 0) / 1000000L
                    2 -> IoUtil.readLong("/sys/class/misc/mali0/device/clock", 0)
                    3 -> IoUtil.readLong("/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/rate", 0) / 1000000L
                    4 -> IoUtil.readLong("/sys/class/devfreq/dfrgx/cur_freq", 0) / 1000L
                    5 -> IoUtil.readLong("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency", 0) / 1000000L
                    6 -> IoUtil.readLong("/sys/kernel/tegra_gpu/gpu_rate", 0) / 1000000L
                    7 -> IoUtil.readLong("/sys/class/devfreq/gr3d/cur_freq", 0) / 1000000L
                    8 -> IoUtil.readLong("/sys/class/devfreq/gk20a.0/cur_freq", 0) / 1000000L
                    9 -> IoUtil.readLong("/sys/class/devfreq/devfreq-vpu.0/cur_freq", 0) / 1000L
                    10 -> IoUtil.readLong("/sys/devices/platform/gpusysfs/gpu_clock", 0)
                    else -> minGPUClock
                }
            }
            return minGPUClock
        }

    @JvmStatic
    val maxGPUClock: Long
        get() {
            // adreno
            var f = IoUtil.readLong("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq", -1L)
            if (f < 0) {
                f = IoUtil.readLong("/sys/class/kgsl/kgsl-3d0/max_gpuclk", -1L)
                if (f < 0) {
                    f = getMaxClockInRange("/sys/class/kgsl/kgsl-3d0/gpu_available_frequencies", -1)
                }
            }
            if (f > 0) {
                return f / 1000000L
            }
            // mali
            val l = getMaxClockInRange("/sys/class/misc/mali0/device/dvfs_table", -1)
            if (l > 0) {
                return l
            }
            // pvr
            f = IoUtil.readLong("/sys/class/devfreq/dfrgx/max_freq", -1L)
            if (f > 0) {
                return f / 1000L
            }
            // SGX
            f = getMaxClockInRange("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency_list", -1)
            if (f > 0) {
                return f / 1000000L
            }
            //tegra
            f = getMaxClockInRange("/sys/kernel/tegra_gpu/gpu_available_rates", -1)
            if (f > 0) {
                return f / 1000000L
            }
            //tegra
            f = IoUtil.readLong("/sys/class/devfreq/gr3d/max_freq", -1L)
            if (f > 0) {
                return f / 1000000L
            }
            //tegra
            f = IoUtil.readLong("/sys/class/devfreq/gk20a.0/max_freq", -1L)
            if (f > 0) {
                return f / 1000000L
            }
            //VPU
            f = IoUtil.readLong("/sys/class/devfreq/devfreq-vpu.0/max_freq", -1L)
            // Zero, not -1, is returned when no source gives a value, so the result is never
            // negative and getGPUFrequency prints 0 for an unknown bound.
            return if (f > 0) {
                f / 1000L
            } else {
                // vivante
                if (IoUtil.readLong("/sys/class/drm/card0/gt_max_freq_mhz", -1L) < 0) {
                    0
                } else {
                    // The Vivante maximum is read as a list and reduced to its largest entry, used
                    // unscaled. It is consulted only when the drm gt_max_freq_mhz file is
                    // readable.
                    val maxClock = getMaxClockInRange("/sys/devices/platform/gpusysfs/gpu_max_clock", -1L)
                    if (maxClock < 0) 0 else maxClock
                }
            }
        }

    @JvmStatic
    val minGPUClock: Long
        get() {
            //adreno
            var f = IoUtil.readLong("/sys/class/kgsl/kgsl-3d0/devfreq/min_freq", -1L)
            if (f < 0) {
                f = IoUtil.readLong("/sys/class/kgsl/kgsl-3d0/min_gpuclk", -1L)
                if (f < 0) {
                    f = getMinClockInRange("/sys/class/kgsl/kgsl-3d0/gpu_available_frequencies", -1)
                }
            }
            if (f > 0) {
                return f / 1000000L
            }
            // mali
            var l = getMinClockInRange("/sys/class/misc/mali0/device/dvfs_table", -1)
            if (l > 0) {
                return l
            }
            // pvr
            f = IoUtil.readLong("/sys/class/devfreq/dfrgx/min_freq", -1L)
            if (f > 0) {
                return f / 1000L
            }
            //SGX
            f = getMinClockInRange("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency_list", -1)
            if (f > 0) {
                return f / 1000000L
            }
            //tegra
            f = getMinClockInRange("/sys/kernel/tegra_gpu/gpu_available_rates", -1)
            if (f > 0) {
                return f / 1000000L
            }
            //tegra
            f = IoUtil.readLong("/sys/class/devfreq/gr3d/min_freq", -1L)
            if (f > 0) {
                return f / 1000000L
            }
            //tegra
            f = IoUtil.readLong("/sys/class/devfreq/gk20a.0/min_freq", -1L)
            if (f > 0) {
                return f / 1000000L
            }
            //VPU
            f = IoUtil.readLong("/sys/class/devfreq/devfreq-vpu.0/min_freq", -1L)
            return if (f > 0) {
                f / 1000L
            } else {
                // vivante
                if (IoUtil.readLong("/sys/class/drm/card0/gt_min_freq_mhz", -1L) >= 0) {
                    l = getMaxClockInRange("/sys/devices/platform/gpusysfs/gpu_min_clock", -1L)
                    if (l >= 0) l else 0
                } else {
                    0
                }
            }
        }

    @JvmStatic
    val scalingGovernor: String?
        get() {
            //adreno
            var s: String? = IoUtil.readLine("/sys/class/kgsl/kgsl-3d0/devfreq/governor")
            if (s.isNullOrEmpty()) {
                s = IoUtil.readLine("/sys/class/kgsl/kgsl-3d0/pwrscale/trustzone/governor")
            }
            if (s.isNullOrEmpty()) {
                //mali
                val mali = IoUtil.readLines("/sys/class/misc/mali0/device/dvfs_governor")
                var currentGovernorId = -1
                var hasGovernorList = false
                val governorList: MutableList<String> = ArrayList()
                for (n in mali) {
                    val line = n.trim { it <= ' ' }
                    if (!hasGovernorList) {
                        if (line.contains("[List]")) {
                            hasGovernorList = true
                        }
                    } else {
                        if (line.contains("[")) {
                            if (line.contains("[Current Governor] ")) {
                                currentGovernorId = StringHelper.stringTo(line.substring(19), -1)
                            } else {
                                governorList.add(line)
                            }
                        }
                    }
                }
                // This picks the first candidate longer than 4 characters that contains "[id]" and
                // keeps the text after the tag's length. With id 1 and the line "[1]interactive"
                // the result is "interactive"; a space after the tag would be kept.
                if (hasGovernorList && currentGovernorId != -1 && governorList.size > 0) {
                    val target = "[$currentGovernorId]"
                    for (g in governorList) {
                        if (g.length > 4) {
                            if (g.contains(target)) {
                                s = g.substring(target.length)
                                break
                            }
                        }
                    }
                }
            }
            if (s.isNullOrEmpty()) {
                //PVR
                s = IoUtil.readLine("/sys/class/devfreq/dfrgx/governor")
            }
            if (s.isNullOrEmpty()) {
                //SGX
                s = IoUtil.readLine("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/governor")
            }
            if (s.isNullOrEmpty()) {
                // tegra
                s = IoUtil.readLine("/sys/class/devfreq/gr3d/governor")
            }
            if (s.isNullOrEmpty()) {
                // tegra
                s = IoUtil.readLine("/sys/class/devfreq/gk20a.0/governor")
            }
            if (s.isNullOrEmpty()) {
                // VPU
                s = IoUtil.readLine("/sys/class/devfreq/devfreq-vpu.0/governor")
            }
            if (s.isNullOrEmpty()) {
                // vivante
                s = IoUtil.readLine("/sys/devices/platform/gpusysfs/gpu_governor")
                // A Vivante reading of "-1" counts as no governor, so the getter returns null when
                // no source gives a name.
                if (s.isNullOrEmpty() || (s == "-1")) {
                    s = null
                }
            }
            return s
        }

    @JvmStatic
    fun getUtilization(): Int {
        var n: Int
        // The first call probes Adreno's gpubusy, then Mali, two Tegra load files and Vivante,
        // storing which one gave an in-range value. 6 records that none did, after which every
        // call returns 0.
        if (utilizationMethod == 0) {
            //adreno
            val line = IoUtil.readLine("/sys/class/kgsl/kgsl-3d0/gpubusy")
            // getUtilizationAtLine returns -1 for an unparsable line or a zero busy count, so an
            // idle Adreno GPU during the first probe falls through to the other sources.
            n = if (line.isNullOrEmpty()) -1 else getUtilizationAtLine(line)
            if (line.isNullOrEmpty() || (n < 0)) {
                //mali
                n = IoUtil.readInt("/sys/class/misc/mali0/device/utilization", -1)
                if (n in 0..100) {
                    utilizationMethod = 2
                } else {
                    //tegra
                    n = IoUtil.readInt("/sys/devices/platform/host1x/gk20a.0/load", -1)
                    // Tegra load is accepted from 0 to 1000 and divided by ten; for example 456
                    // becomes 45.
                    if (n in 0..1000) {
                        n = Math.round((n / 10).toFloat())
                        utilizationMethod = 3
                    } else {
                        //tegra
                        n = IoUtil.readInt("/sys/devices/platform/host1x/gm20b.0/load", -1)
                        if (n in 0..1000) {
                            n = Math.round((n / 10).toFloat())
                            utilizationMethod = 4
                        } else {
                            //vivante
                            n = IoUtil.readInt("/sys/devices/platform/gpusysfs/gpu_busy", -1)
                            if (n in 0..100) {
                                utilizationMethod = 5
                            } else {
                                utilizationMethod = 6
                                n = 0
                            }
                        }
                    }
                }
            } else {
                utilizationMethod = 1
            }
        } else {
            when (utilizationMethod) {
                1 -> {
                    // A -1 or out-of-range result, including an idle reading with a zero busy
                    // count, is reported as 0 on this path.
                    n = getUtilizationAtLine(IoUtil.readLine("/sys/class/kgsl/kgsl-3d0/gpubusy"))
                    n = if (n in 0..100) {
                        n
                    } else {
                        0
                    }
                }

                2 -> {
                    n = IoUtil.readInt("/sys/class/misc/mali0/device/utilization", -1)
                    n = if (n in 0..100) {
                        n
                    } else {
                        0
                    }
                }

                3 -> {
                    n = IoUtil.readInt("/sys/devices/platform/host1x/gk20a.0/load", -1)
                    if (n in 0..1000) {
                        n = Math.round((n / 10).toFloat())
                    } else {
                        n = 0
                    }
                }

                4 -> {
                    n = IoUtil.readInt("/sys/devices/platform/host1x/gm20b.0/load", -1)
                    if (n in 0..1000) {
                        n = Math.round((n / 10).toFloat())
                    } else {
                        n = 0
                    }
                }

                5 -> {
                    n = IoUtil.readInt("/sys/devices/platform/gpusysfs/gpu_busy", -1)
                    n = if (n in 0..100) {
                        n
                    } else {
                        0
                    }
                }

                6 -> {
                    n = 0
                }

                else -> {
                    n = 0
                }
            }
        }
        return n
    }

    @JvmStatic
    val voltage: Int
        get() {
            var vol: Int
            // Mali is probed first, then Vivante, and the first readable one is kept in
            // voltageMethod. 3 means neither answered, and later calls then return 0. A reading of
            // 950000 becomes 950.
            if (voltageMethod == 0) {
                //mali
                var v = IoUtil.readInt("/sys/class/misc/mali0/device/vol", -1) // uV(micro)
                if (v > -1) {
                    vol = v / 1000 // mV(milli)
                    voltageMethod = 1
                } else {
                    // vivante
                    v = IoUtil.readInt("/sys/devices/platform/gpusysfs/gpu_voltage", -1) // uV(micro)
                    if (v > -1) {
                        vol = v / 1000 // mV(milli)
                        voltageMethod = 2
                    } else {
                        vol = 0
                        voltageMethod = 3
                    }
                }
            } else {
                when (voltageMethod) {
                    1 -> {
                        // The cached read uses default 0, so a file that has disappeared gives 0
                        // rather than a negative value.
                        vol = IoUtil.readInt("/sys/class/misc/mali0/device/vol", 0) / 1000 // mV(milli)
                    }

                    2 -> {
                        // vivante
                        vol = IoUtil.readInt("/sys/devices/platform/gpusysfs/gpu_voltage", 0) / 1000 // mV(milli)
                    }

                    else -> {
                        vol = 0
                    }
                }
            }
            return vol
        }

    @JvmStatic
    fun checkGlEsExtension(pContext: Context, extension: String?): Boolean {
        // An empty or null field reloads from the store on each call until a value is found; with
        // nothing stored the answer is false.
        if (TextUtils.isEmpty(glEsExtensions)) {
            glEsExtensions = SPreferenceUtil.getInstance(pContext, "_GPU").getString(KEY_GLES_EXTENSIONS, null)
        }
        if (glEsExtensions == null || extension == null) return false
        // Matching is by whole token split on single spaces, so "GL_EXT_tessellation" does not
        // match "GL_EXT_tessellation_shader". Empty tokens from doubled spaces never equal a
        // non-empty name.
        val exts = glEsExtensions!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (e in exts)
            if (e == extension)
                return true
        return false
    }

    @JvmStatic
    fun isSupportedGlEs(pContext: Context, major: Int, minor: Int): Boolean {
        if (glEsVersion <= 0) {
            glEsVersion = SPreferenceUtil.getInstance(pContext, "_GPU").getInt(KEY_GLES_VERSION, 0)
        }
        // Major and minor are unpacked from glEsVersion. With 0x00030001, queries for 3.0 and 3.1
        // are true, 3.2 is false, and 2.x is true because the major is higher. An unknown version
        // of 0 gives false for any major of 1 or more.
        val targetMajor = (0xFFFF0000.toInt() and glEsVersion) shr 16
        return (targetMajor > major) || targetMajor == major && (0x0000FFFF and glEsVersion) >= minor
    }

    @JvmStatic
    fun isAEPSupported(pContext: Context): Boolean {
        if (!isAEPSupported)
            isAEPSupported = SPreferenceUtil.getInstance(pContext, "_GPU").getBoolean(KEY_IS_AEP_SUPPORTED, false)
        return isAEPSupported
    }

    @JvmStatic
    private fun getMinClockInRange(filename: String, defValue: Long): Long {
        // The whole file is read and split on runs of whitespace, and any exception while reading
        // yields defValue.
        val out = try {
            val s = IoUtil.readFile(filename, false)
            s?.trim()?.split("\\s+".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        } catch (e: Exception) {
            null
        }
        if (out == null) {
            return defValue
        }
        // defValue doubles as the "no number yet" marker: the first parsed number replaces it, and
        // later ones replace it only when smaller. Tokens that are not longs are skipped. "300 200
        // 400" gives 200, and a file with no numbers returns defValue.
        var minValue = defValue
        for (n in out) {
            val n1 = try {
                n.toLong()
            } catch (e: NumberFormatException) {
                continue
            }
            if ((minValue == defValue) || (minValue > n1)) {
                minValue = n1
            }
        }
        return minValue
    }

    @JvmStatic
    private fun getMaxClockInRange(filename: String, defValue: Long): Long {
        val out = try {
            val s = IoUtil.readFile(filename, false)
            s?.trim()?.split("\\s+".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        } catch (e: Exception) {
            null
        }
        if (out == null) {
            return defValue
        }
        // A token that is not a long becomes defValue, which cannot exceed a maximum that starts
        // at defValue, so such tokens have no effect; "300 200 400" gives 400.
        var maxValue = defValue
        for (n in out) {
            val n1 = try {
                n.toLong()
            } catch (e: NumberFormatException) {
                defValue
            }
            if (maxValue < n1) {
                maxValue = n1
            }
        }
        return maxValue
    }

    /**
     * This expects at least two whitespace-separated numbers, busy then total, and rounds busy ×
     * 100 / total. For example "250 1000" gives 25. A zero in either number, a parse error, fewer
     * than two tokens or a result outside 0..100 gives -1.
     */
    private fun getUtilizationAtLine(line: String?): Int {
        val out = try {
            line?.split("\\s+".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        } catch (e: Exception) {
            null
        }
        var gpuBusy = -1
        if (out != null && out.size > 1) {
            var numerator: Long
            var denominator: Long
            try {
                numerator = out[0].toLong()
                denominator = out[1].toLong()
            } catch (e: NumberFormatException) {
                numerator = 0
                denominator = 0
            }
            if (numerator != 0L && denominator != 0L) {
                gpuBusy = Math.round(numerator * 100f / denominator)
            }
            if (gpuBusy < 0 || gpuBusy > 100) {
                gpuBusy = -1
            }
        }
        return gpuBusy
    }
}
