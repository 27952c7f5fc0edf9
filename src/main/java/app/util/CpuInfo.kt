package app.util

import android.content.Context
import android.os.Build
import java.io.File

/**
 * The processor as /proc/cpuinfo and cpufreq describe it. init reads it once; every getter reads
 * it first when init has not run.
 */
object CpuInfo {

    const val ARCH_ARM = 1
    const val ARCH_X86 = 2
    const val ARCH_INTEL = 3
    const val ARCH_AMD = 4
    const val ARCH_VIA = 5

    /** Where the processor facts are read from. */
    @JvmStatic
    var cpuInfoFile = "/proc/cpuinfo"

    /**
     * One entry per core, in the order the file lists them; the values are as written there,
     * such as "0x51" for the implementers.
     */
    class CpuDetail {
        val implementers = ArrayList<String>()
        val parts = ArrayList<String>()
        val fields = LinkedHashMap<String, String>()
    }

    /** SoCs that carry an NPU or DSP that the engines can use. */
    private val NPU_SOC = Regex("(?i)(sdm|sm|msm) ?\\d{3,4}|exynos ?(9\\d{2,3}|2100)|kirin ?(9[7-9]\\d|8[12]0)|mt ?6[78]\\d{2}")

    private var detail: CpuDetail? = null

    val cpuDetail: CpuDetail
        get() = detail ?: load()

    /** 1 ARM, 2 other x86, 3 Intel, 4 AMD, 5 VIA. */
    val cpuArch: Int
        get() {
            val vendor = cpuDetail.fields["vendor_id"] ?: return ARCH_ARM
            return when {
                vendor.contains("Intel", true) -> ARCH_INTEL
                vendor.contains("AMD", true) -> ARCH_AMD
                vendor.contains("VIA", true) || vendor.contains("Centaur", true) -> ARCH_VIA
                else -> ARCH_X86
            }
        }

    @JvmStatic
    fun init(context: Context) {
        load()
    }

    private fun load(): CpuDetail {
        val result = CpuDetail()
        for (line in IoUtil.readLines(cpuInfoFile)) {
            val key = line.substringBefore(':', "").trim()
            if (key.isEmpty()) continue
            val value = line.substringAfter(':').trim()
            when (key) {
                "CPU implementer" -> result.implementers.add(value)
                "CPU part" -> result.parts.add(value)
            }
            if (!result.fields.containsKey(key)) result.fields[key] = value
        }
        detail = result
        return result
    }

    /** The SoC name: the Hardware line, else the board the system names. */
    @JvmStatic
    fun getHardware(context: Context?): String {
        val hardware = cpuDetail.fields["Hardware"]
        if (!hardware.isNullOrBlank()) return hardware
        return SystemProp.get("ro.board.platform", Build.HARDWARE) ?: ""
    }

    @JvmStatic
    fun isNpuAvailable(): Boolean = NPU_SOC.containsMatchIn(getHardware(null))

    /** The implementer and part of the first core, or the x86 family and model. */
    @JvmStatic
    fun getCupid(): String {
        val d = cpuDetail
        return if (d.implementers.isNotEmpty()) d.implementers[0] + ":" + d.parts.firstOrNull().orEmpty()
        else d.fields["cpu family"].orEmpty() + ":" + d.fields["model"].orEmpty()
    }

    /** The highest frequency of any core in kHz, 0 when cpufreq is not readable. */
    @JvmStatic
    fun getCpuMaxFreq(context: Context?): Long {
        val cores = File("/sys/devices/system/cpu").listFiles { f -> f.name.matches(Regex("cpu\\d+")) } ?: return 0
        return cores.maxOfOrNull { IoUtil.readLong(it.path + "/cpufreq/cpuinfo_max_freq", 0) } ?: 0
    }

    /** The processor's model line. */
    @JvmStatic
    fun getCpuInfo(context: Context?): String {
        val d = cpuDetail
        return d.fields["model name"] ?: d.fields["Processor"] ?: getHardware(context)
    }

    @JvmStatic
    fun getCpuName(context: Context?): String = cpuDetail.fields["Hardware"] ?: getCpuInfo(context)

    /** The feature flags of the first core. */
    @JvmStatic
    fun getCpuFeatures(): String? = cpuDetail.fields["Features"] ?: cpuDetail.fields["flags"]
}
