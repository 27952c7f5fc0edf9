/*
 * Runs the benchmark on each device engine by writing a cpuinfo file that names a vendor and a
 * chip, then checks the engine chosen, the end action and the scores. The lower tests call parts
 * directly: InferenceEngine on both models, MobileNetSsdModel with AiMtkInferenceTask, AiTuTuMtk's
 * init, and BenchmarkService's private callbacks through reflection. Frames are read straight from
 * the pack's raw file. stop closes the host and points CpuInfo back at /proc/cpuinfo after each
 * test.
 */
package com.example.aibenchmark

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.AiMtkInferenceTask
import app.util.AiTuTuMtk
import app.util.AppConfig
import app.util.CpuInfo
import app.util.InferenceEngine
import app.util.MobileNetSsdModel
import app.util.ModelUtils
import com.example.ai.InputData
import com.example.ai.OutputData
import com.example.ai.entity.ObjectLabel
import com.example.ai.entity.TestResult
import com.example.ai.listener.IResultListener
import com.example.ai.util.RunTypeUtil
import com.example.aibenchmark.service.BenchmarkService
import com.zallemex.commonutils.jni.CommonJni
import host.AppHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/** The device engines on their stand-ins: MediaTek (AiTuTuMtk), EDEN and SNPE (AIJni). */
@RunWith(RobolectricTestRunner::class)
class EnginesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost(app)

    init {
        // JUnit builds a new instance for each test, so the pack is installed before every test
        // that reads AppConfig.getAIDataDir.
        host.installPack()
    }

    @After
    fun stop() {
        host.close()
        CpuInfo.cpuInfoFile = "/proc/cpuinfo"
        CpuInfo.init(app)
    }

    /** Starts the benchmark on the CPU the cpuinfo text describes; returns the actions that end it. */
    private fun startOn(implementer: String, hardware: String): List<String> {
        val file = File(app.cacheDir, "cpuinfo")
        // Only a processor, an implementer and a Hardware line, which is enough for RunTypeUtil to
        // pick the vendor's engine, as DeviceTest checks.
        file.writeText("processor\t: 0\nCPU implementer\t: $implementer\nHardware\t: $hardware\n")
        CpuInfo.cpuInfoFile = file.path
        CpuInfo.init(app)
        val ends = CopyOnWriteArrayList<String>()
        // The receiver is registered before the service starts, so the end broadcast cannot be
        // missed; the returned list fills as ends arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                ends.add(intent.action!!)
            }
        }, IntentFilter(BenchmarkService.ACTION_TEST_FINISHED).apply { addAction(BenchmarkService.ACTION_TEST_STOP) })
        BenchmarkService.startService(app, BenchmarkService.ACTION_BENCH_START)
        return ends
    }

    /** Runs the benchmark on the CPU the cpuinfo text describes; returns the platform taken. */
    private fun runOn(implementer: String, hardware: String): String {
        val ends = startOn(implementer, hardware)
        assertTrue(host.runUntil(120_000) { ends.isNotEmpty() })
        assertEquals(listOf(BenchmarkService.ACTION_TEST_FINISHED), ends)
        // Whatever the engine, items 1 to 4 must each be above 0, item 2 must be 857, and the
        // total must equal the sum of the two test totals.
        for (id in 1..4) assertTrue("item $id", CommonJni.getScore(app, id) > 0)
        assertEquals(857, CommonJni.getScore(app, 2))
        assertEquals(CommonJni.getScore(app, 100) + CommonJni.getScore(app, 101), CommonJni.getScore(app, 102))
        // The platform is read after the run from the same cpuinfo, so it names the engine that
        // ran.
        return RunTypeUtil.runAIModelName(app)
    }

    @Test
    fun mediaTekRunGoesThroughTheMtkRunner() {
        assertEquals("MTK", runOn("0x41", "MT6885"))
    }

    @Test
    fun mediaTekInitFailureEndsTheRunAsStopped() {
        // Without the classification model file the MediaTek init fails, and the run must end with
        // TEST_STOP alone and no running service.
        File(AppConfig.getAIDataDir(app), "inceptionv3.tflite").delete()
        val ends = startOn("0x41", "MT6885")
        assertTrue(host.runUntil(30_000) { ends.isNotEmpty() })
        assertEquals(listOf(BenchmarkService.ACTION_TEST_STOP), ends)
        assertFalse(BenchmarkService.isRunning)
    }

    @Test
    fun edenRunGoesThroughAiJni() {
        assertEquals("EDEN_2", runOn("0x53", "Samsung EXYNOS9825"))
        // On EDEN the detection item also scores 875, as it does on TensorFlow Lite.
        assertEquals(875, CommonJni.getScore(app, 4))
    }

    @Test
    fun snpeRunGoesThroughAiJni() {
        assertEquals("S_NPE", runOn("0x51", "Qualcomm Technologies, Inc SM8150"))
    }

    private fun frame(data: InputData, index: Int): ByteBuffer {
        val bytes = ByteArray(data.width * data.height * data.channel)
        // Frames lie back to back in the raw file, each width * height * channel bytes long; for
        // example, frame 2 of a 4x4x3 input starts at byte 2 * 48 = 96.
        RandomAccessFile(data.rawFilePath, "r").use { it.seek(index.toLong() * bytes.size); it.readFully(bytes) }
        return ByteBuffer.wrap(bytes)
    }

    @Test
    fun inferenceEngineRunsBothModelsOnAFrame() {
        val dir = AppConfig.getAIDataDir(app)
        val classification = InputData(app, dir, InputData.Model.INCEPTION_V3.getName(), "test")
        val engine = InferenceEngine()
        // initialize returns 0 for a known model; an unknown model name returns -2, as checked
        // below.
        assertEquals(0, engine.initialize(classification))
        val outputs = ArrayList<OutputData>()
        assertTrue(engine.runInference(frame(classification, 0), outputs) >= 0)
        val scores = outputs.single { it.name == "inceptionv3_softmax" }.data
        assertEquals(1001, scores.size)
        // maxByOrNull over the indices gives the index of the highest of the 1001 scores, which
        // must be 409.
        assertEquals(409, scores.indices.maxByOrNull { scores[it] })

        val detection = InputData(app, dir, InputData.Model.MOBILE_NET_SSD.getName(), "test")
        assertEquals(0, engine.initialize(detection))
        outputs.clear()
        assertTrue(engine.runInference(frame(detection, 0), outputs) >= 0)
        // Detection gives one class, 61, and a box whose four values are pixel positions divided
        // by 300, checked to within 0.005.
        assertArrayEquals(floatArrayOf(61f), outputs.single { it.name == "mobilenetssd_classes" }.data, 0f)
        assertArrayEquals(floatArrayOf(10 / 300f, 100 / 300f, 110 / 300f, 160 / 300f),
            outputs.single { it.name == "mobilenetssd_locations" }.data, 0.005f)
        assertEquals(-2, engine.initialize(InputData(app, dir, "unknown", "test")))
    }

    @Test
    fun mtkDetectionResultsComeAsSetsOfSeven() {
        val detection = InputData(app, AppConfig.getAIDataDir(app), InputData.Model.MOBILE_NET_SSD.getName(), "test")
        val model = MobileNetSsdModel(detection.model_file, detection.reserved_field1)
        // a second model with other files leaves the first one's files alone
        MobileNetSsdModel(detection.model_file + ".other", detection.reserved_field1 + ".other")
        val interpreters = model.loadModels()
        val outputs = model.createOutputs()
        // Load, create outputs, prepare the input and run, in that order: runModels takes the
        // interpreters, the prepared input and the output buffers the earlier calls made.
        model.runModels(interpreters, model.prepareInput(frame(detection, 0)), outputs)
        var values = FloatArray(0)
        val listener = object : IResultListener<TestResult> {
            override fun onStart() {}
            override fun onStop(pauseTime: Long) {}
            override fun onCallback(code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) {
                // Only the first dataSize values count, and copyOf trims the array to them.
                values = detectValues.copyOf(dataSize)
            }
        }
        AiMtkInferenceTask(null, 0, 31, 0, arrayListOf(outputs), listener).run()
        // The set of seven begins with 0, then class 61, a value near 1, then 10/300, the same
        // class and first coordinate that InferenceEngine gave above.
        assertEquals(7, values.size)
        assertEquals(0f, values[0])
        assertEquals(61f, values[1])
        assertEquals(1f, values[2], 0.01f)
        assertEquals(10 / 300f, values[3], 0.005f)
    }

    @Test
    fun decodedImagesAndLoadedFramesLeaveNoFileOpen() {
        val dir = AppConfig.getAIDataDir(app)
        // Decoding any png from the pack must give a bitmap.
        assertNotNull(ModelUtils.decodeBitmapFile(File(dir).walk().first { it.name.endsWith(".png") }.path))
        val classification = InputData(app, dir, InputData.Model.INCEPTION_V3.getName(), "test")
        assertEquals(0, AiTuTuMtk.instance.asyncInit(classification, object : IResultListener<TestResult> {
            override fun onStart() {}
            override fun onStop(pauseTime: Long) {}
            override fun onCallback(code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) {}
        }))
        // The check comes before asyncRelease, so decoding and init on their own must already have
        // closed every file under the data folder.
        assertEquals(emptyList<String>(), openFiles(dir))
        AiTuTuMtk.instance.asyncRelease()
    }

    private fun callback(service: BenchmarkService, name: String, vararg args: Any?): Int {
        // The callbacks are private, so they are found by name and made accessible; single() fails
        // if the name is overloaded.
        val method = BenchmarkService::class.java.declaredMethods.single { it.name == name }
        method.isAccessible = true
        return method.invoke(service, *args) as Int
    }

    @Test
    fun asyncCallbacksKeepTheBestThreeClassesAndClampDetectionLabels() {
        val service = Robolectric.buildService(BenchmarkService::class.java).get()
        val labels = ArrayList((0 until 90).map { ObjectLabel(it, "object $it", it % 3) })
        val result = TestResult()
        // The scores 0.0 to 0.4 rise with the index, so the best three are indices 4, 3 and 2,
        // best first.
        val scores = FloatArray(5) { it / 10f }
        callback(service, "imageClassificationAsyncInitCallback", result, null, labels, null, 2, 0, 1, 30, 0, scores, 5)
        assertEquals(listOf(4, 3, 2), result.frames[0].objects!!.map { it.labelIndex })

        // Two sets of seven: label 95 with 0.9, then label 5 with 0.3. A single object labelled 0
        // comes out, so the 0.3 set is dropped, and 95, which lies past the 90 labels, becomes 0.
        val sets = floatArrayOf(0f, 95f, 0.9f, 0.1f, 0.1f, 0.2f, 0.2f, 0f, 5f, 0.3f, 0.1f, 0.1f, 0.2f, 0.2f)
        callback(service, "objectDetectionAsyncInitCallback", result, labels, 2, 0, 1, 31, 1, sets, 14)
        val objects = result.frames[1].objects!!
        assertEquals(1, objects.size)
        assertEquals(0, objects[0].labelIndex)
        assertEquals("object 0", objects[0].labelName)
    }
}

/** The files under the folder that this process holds open. */
internal fun openFiles(folder: String): List<String> {
    // The trailing separator keeps a sibling folder such as zipped2 from matching zipped.
    val root = File(folder).canonicalPath + File.separator
    // Each /proc/self/fd entry is a link to a file the process holds open; canonicalPath follows
    // the link, and runCatching skips entries that can no longer be resolved.
    return File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }.filter { it.startsWith(root) }
}
