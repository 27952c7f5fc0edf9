/*
 * Checks how the run platform is picked from cpuinfo text, how MainViewModel gets the device name
 * from the server, and what GpuUtils stores for Vulkan and GL. platformFor writes a small cpuinfo
 * file into the cache folder, points CpuInfo at it and reads it again before asking RunTypeUtil.
 * restoreCpu points CpuInfo back at /proc/cpuinfo after each test, so a written CPU does not carry
 * into the next test.
 */
package com.example.aibenchmark

import android.app.ApplicationPackageManager
import android.content.Intent
import android.content.pm.PackageManager
import app.util.CpuInfo
import app.util.GpuUtils
import app.util.MainViewModel
import app.util.ResultCallback
import app.util.SPreferenceUtil
import com.example.ai.InputData
import com.example.ai.util.RunTypeUtil
import com.example.aibenchmark.ui.renderer.GLInfoActivity
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowBuild
import java.io.File

/** Platform choice from the CPU, the device alias from the server, GL info. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun restoreCpu() {
        CpuInfo.cpuInfoFile = "/proc/cpuinfo"
        CpuInfo.init(app)
    }

    private fun platformFor(implementer: String, hardware: String?): String {
        val file = File(app.cacheDir, "cpuinfo")
        // One processor with the given implementer and a fixed CPU part; the Hardware line is
        // written only when hardware is not null.
        file.writeText("processor\t: 0\nCPU implementer\t: $implementer\nCPU part\t: 0xd05\n" +
            (hardware?.let { "Hardware\t: $it\n" } ?: ""))
        CpuInfo.cpuInfoFile = file.path
        // Here and in restoreCpu, init follows every change of cpuInfoFile, before the platform is
        // read.
        CpuInfo.init(app)
        return RunTypeUtil.runAIModelName(app)
    }

    @Test
    fun thisMachineRunsTfLite() {
        assertEquals(InputData.Platform.TF_LITE.getName(), RunTypeUtil.runAIModelName(app))
    }

    @Test
    fun vendorRulesPickTheirEngines() {
        // Each vendor's engine is picked only for the listed chip; another chip from the same
        // implementer, or no Hardware line at all, gives TF_LITE.
        assertEquals("S_NPE", platformFor("0x51", "Qualcomm Technologies, Inc SM8150"))
        assertEquals("TF_LITE", platformFor("0x51", "Qualcomm Technologies, Inc SDM636"))
        assertEquals("EDEN_2", platformFor("0x53", "Samsung EXYNOS9825"))
        assertEquals("TF_LITE", platformFor("0x53", "Samsung EXYNOS7885"))
        assertEquals("MTK", platformFor("0x41", "MT6885"))
        assertEquals("TF_LITE", platformFor("0x41", "Kirin990"))
        assertEquals("TF_LITE", platformFor("0x41", null))
        // a stored platform is honoured when it suits the vendor
        SPreferenceUtil.getInstance(app).putString(RunTypeUtil.KEY_BLACKLIST, "TF_LITE")
        assertEquals("TF_LITE", platformFor("0x51", "Qualcomm Technologies, Inc SM8150"))
        SPreferenceUtil.getInstance(app).putString(RunTypeUtil.KEY_BLACKLIST, "EDEN_1")
        assertEquals("EDEN_1", platformFor("0x53", "Samsung EXYNOS9825"))
        // The stored value is removed so that later tests see the default choice again.
        SPreferenceUtil.getInstance(app).remove(RunTypeUtil.KEY_BLACKLIST)
    }

    @Test
    fun deviceAliasComesFromTheServerThenFromTheCache() {
        // use closes the host when the block ends, even when an assertion fails.
        AppHost(app).use { host ->
            val names = ArrayList<String>()
            val callback = object : ResultCallback<String> {
                override fun onSuccess(result: String) { names.add("ok:$result") }
                override fun onError(errorMessage: String) { names.add("error:$errorMessage") }
            }
            val viewModel = MainViewModel()
            viewModel.updateDeviceName(app, callback)
            // Each call adds exactly one entry to names, so the test waits for the count to reach
            // 1, 2 and then 3 before it takes the next step.
            assertTrue(host.runUntil(10_000) { names.size == 1 })
            host.server.failWith("/device", 500)
            viewModel.updateDeviceName(app, callback)
            assertTrue(host.runUntil(10_000) { names.size == 2 })
            // Failures are cleared so the third call reaches the server again, this time with the
            // model name changed through ShadowBuild.
            host.server.clearFailures()
            ShadowBuild.setModel("Unknown Phone")
            viewModel.updateDeviceName(app, callback)
            assertTrue(host.runUntil(10_000) { names.size == 3 })
            // the failed request answers from the cache; the unknown model falls back to its name
            assertEquals(listOf("ok:Robolectric Reference Phone", "ok:Robolectric Reference Phone", "error:Unknown Phone"), names)
        }
    }

    @Test
    fun noVulkanStoresNoVulkanVersion() {
        GpuUtils.setVulkanVersion(app)
        // With no Vulkan feature declared, the stored version reads back empty.
        assertEquals("", GpuUtils.getVulkanVersion(app))
    }

    @Test
    @Config(shadows = [Vulkan12PackageManager::class])
    fun vulkan12IsStoredWithItsMinorVersion() {
        GpuUtils.setVulkanVersion(app)
        assertEquals("1.2.0", GpuUtils.getVulkanVersion(app))
    }

    @Test
    fun glInfoScreenStoresTheGlStrings() {
        AppHost(app).use { host ->
            host.launch(Intent(app, GLInfoActivity::class.java))
            // The GL screen stores its strings some time after launch, so the test polls for the
            // renderer before it compares all three with AppHost's values.
            assertTrue(host.runUntil(5_000) { GpuUtils.getGPURenderer(app).isNotEmpty() })
            assertEquals(AppHost.GL_RENDERER, GpuUtils.getGPURenderer(app))
            assertEquals(AppHost.GL_VENDOR, GpuUtils.getGPUVendor(app))
            assertEquals(AppHost.GL_VERSION, GpuUtils.getGPUVersion(app))
        }
    }
}

/** A device that declares Vulkan 1.2.0. */
@Implements(ApplicationPackageManager::class, isInAndroidSdk = false)
class Vulkan12PackageManager : ShadowApplicationPackageManager() {
    /**
     * Answers true only for the Vulkan hardware version feature at or below 1.2.0; any higher
     * version or other feature gets false.
     */
    @Implementation
    override fun hasSystemFeature(name: String, version: Int) =
        name == PackageManager.FEATURE_VULKAN_HARDWARE_VERSION && version <= 0x402000
}
