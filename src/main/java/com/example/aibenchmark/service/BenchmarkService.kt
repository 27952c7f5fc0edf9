/*
 * Runs the AI benchmark as a foreground Android service. An ACTION_BENCH_START command starts a
 * BenchmarkTask thread that calls bench, which runs image classification and then object
 * detection, scores the results and broadcasts a finish or stop action. Each test opens its
 * activity and initialises a model backend chosen by RunTypeUtil. AIJni and AiTuTuMtk fill a
 * shared TestResult through listener callbacks; AiTuTuTfLite runs frame by frame on the benchmark
 * thread. The UI replies through onStartCommand intents that set volatile flags, which the
 * benchmark thread polls with short sleeps. mSkipTest records interrupted tests for updateScore,
 * and stopService clears isRunning and throttling before the service stops itself.
 */
package com.example.aibenchmark.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.IBinder
import app.util.AiTestUtil
import app.util.AiTuTuMtk
import app.util.AiTuTuTfLite
import app.util.AppConfig
import app.util.AppLog
import app.util.BitmapPool
import util.BroadcastSender
import app.util.DisplayInfo
import util.ImageCache
import app.util.InstallHelper
import app.util.IoUtil
import app.util.NightModeHelper
import util.ServiceHelper
import util.TemperatureHelper
import app.util.TestReportHelper
import app.util.VideoToFrames
import com.zallemex.commonutils.jni.CommonJni
import com.zallemex.commonutils.notification.NotificationUtil
import com.example.ai.InputData
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectLabel
import com.example.ai.entity.ObjectVerify
import com.example.ai.entity.TestResult
import com.example.ai.jni.AIJni
import com.example.ai.listener.IResultListener
import com.example.ai.util.RunTypeUtil
import com.example.aibenchmark.R
import com.example.aibenchmark.ui.activity.ImageClassificationActivity
import com.example.aibenchmark.ui.activity.MainActivity
import com.example.aibenchmark.ui.activity.ObjectDetectionActivity
import com.example.aibenchmark.ui.model.entity.Image
import java.io.RandomAccessFile
import java.util.ArrayList
import kotlin.math.abs

/**
 * Per-run flags live in instance fields, while benchTask and isRunning live in the companion and
 * are checked before a new thread is started.
 */
class BenchmarkService : Service() {
    /**
     * Index 0 is image classification and index 1 is object detection; a 1 means the test was
     * interrupted and must be scored as empty. updateScore resets both entries to 0.
     */
    private var mSkipTest = Array(2) {0}

    /**
     * Goes into the foreground and gives CommonJni the files directory before any command is
     * handled, then clears both interrupted flags left from an earlier instance.
     */
    override fun onCreate() {
        super.onCreate()
        AppLog.info(TAG, "onCreate")
        startForeground()
        CommonJni.initPaths(filesDir.absolutePath)

        mImageClassificationTestInterrupted = false
        mObjectDetectionTestInterrupted = false
    }

    /**
     * Only the intent action is inspected. A null intent does nothing beyond re-posting the
     * foreground notification.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground()
        intent?.let {
            try {
                AppLog.info(TAG, it.toString())
                when (it.action) {
                    ACTION_BENCH_START -> {
                        // A start request is ignored while a run is live. Once stopService or
                        // onDestroy has cleared isRunning, a new BenchmarkTask replaces the old
                        // one.
                        if (benchTask == null || !BenchmarkService.isRunning) {
                            benchTask = BenchmarkTask().apply {
                                // bench runs on its own thread so that the main thread stays free
                                // to handle the stop and initialized commands below while a test
                                // is blocking.
                                start()
                                BenchmarkService.isRunning = true
                                // Throttling is switched on only here and is switched off again in
                                // stopService.
                                TemperatureHelper.getInstance(this@BenchmarkService).setThrottling(true)
                            }
                        }
                    }

                    ACTION_BENCH_STOP -> {
                        // cancelIt only raises mForceStop, which the benchmark thread reads in
                        // onFinishTest after the current test. stopService then ends the service
                        // at once.
                        benchTask?.cancelIt()
                        stopService(true)
                    }

                    ACTION_BENCH_IMAGE_CLASSIFICATION_STOP -> {
                        // A stop only has effect while the test is running. The interrupted extra
                        // defaults to false, so a plain stop ends the test early but still lets it
                        // be scored.
                        if (mImageClassificationTesting) {
                            mImageClassificationTestInterrupted = it.getBooleanExtra(EXTRA_TEST_INTERRUPTED, false)
                            mImageClassificationTesting = false
                        }
                    }

                    ACTION_BENCH_OBJECT_DETECTION_STOP -> {
                        // Same handling as the image stop, but for the object detection flags.
                        if (mObjectDetectionTesting) {
                            mObjectDetectionTestInterrupted = it.getBooleanExtra(EXTRA_TEST_INTERRUPTED, false)
                            mObjectDetectionTesting = false
                        }
                    }

                    ACTION_BENCH_IMAGE_CLASSIFICATION_INITIALIZED -> {
                        // The benchmark thread waits on this flag before it sends
                        // ACTION_BENCH_IMAGE_CLASSIFICATION_START.
                        mImageClassificationUiInitialized = true
                    }

                    ACTION_BENCH_OBJECT_DETECTION_INITIALIZED -> {
                        // runObjectDetection waits on this flag before running the model.
                        mObjectDetectionUiInitialized = true
                    }
                }
            } catch (e: Exception) {
                // Any exception while a command is handled stops the service, including its
                // foreground state.
                stopService(true)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Clearing isRunning lets the next ACTION_BENCH_START create a new BenchmarkTask.
        isRunning = false
        AppLog.info(TAG, "onDestroy")
        super.onDestroy()
    }

    /**
     * Order matters here: state and scores are reset and the start temperature is recorded before
     * either test, and the finish temperature, scoring and report come after both. When a test
     * returns false, finishBenchmark has already run, so bench returns without scoring or sending
     * data.
     */
    private fun bench() {
        // Clears any force stop left from a previous run, so an earlier cancel does not end this
        // one.
        mForceStop = false

        NightModeHelper.reset(this)

        //Reset scores
        CommonJni.resetScore()

        TestReportHelper.setTestStartTemp(this)

        // A test runs only when NightModeHelper reports both of its uids as tested. isWait is
        // false, so no cooling pause is taken.
        if (needTestIt(1, false) && needTestIt(2, false)) {
            if (!runImageClassification()) return
        }

        // Run object detection
        if (needTestIt(3, false) && needTestIt(4, false)) {
            if (!runObjectDetection()) return
        }

        // Recorded only when both tests returned true.
        TestReportHelper.setTestFinishTemp(this)

        //update test score
        updateScore()

        TestReportHelper.sendData(this)

        // NightModeHelper state is saved only when it reports a pending change.
        if (NightModeHelper.isPending()) {
            NightModeHelper.save(this)
        }

        // The value 2 is only written to the log as the finish source.
        finishBenchmark(false, 2)
    }

    /**
     * True only when NightModeHelper has uid as tested. With isWait set, it first sleeps
     * sWaitingTimeForCooling (2 s).
     */
    private fun needTestIt(uid: Int, isWait: Boolean): Boolean {
        // A uid that is not tested returns false at once, and the cooling sleep is skipped.
        if (NightModeHelper.isTested(uid)) {
            if (isWait) {
                waitForCool()
            }
            return true
        }
        return false
    }

    /**
     * Scores interrupted tests as empty before the total is calculated. For example, mSkipTest =
     * [1, 0] gives one skip, so the image test is scored with an empty TestResult and the skip
     * flag set, and then CommonJni.updateScore runs. With [1, 1], neither test is scored and
     * AppConfig.init runs instead.
     */
    private fun updateScore() {
        val skips = ArrayList<Int?>()
        // Only the number of entries equal to 1 matters; the values added are just counted.
        mSkipTest.forEachIndexed { _, it ->
            if (it == 1){
                skips.add(it)
            }
        }
        if (skips.size < 2){
            // score interrupted tests with an empty result
            mSkipTest.forEachIndexed {index, it ->
                if (it == 1){
                    // Index 0 maps to the image test and index 1 to the video test, matching where
                    // runImageClassification and runObjectDetection set mSkipTest.
                    when(index){
                        0 -> {
                            AiTestUtil.scoreImageTest(this, TestResult(), true)
                        }
                        1 -> {
                            AiTestUtil.scoreVideoTest(this, TestResult(), null, true)
                        }
                    }
                }
            }
            //calculate test scores
            CommonJni.updateScore(this)
        }else{
            // Reached only when both tests were interrupted; CommonJni.updateScore is not called
            // on this branch.
            AppConfig.init(this)
        }
        // Reset here so that the next run starts with no skips.
        mSkipTest = Array(2) {0}
    }

    // set on the main thread, polled by the benchmark thread
    @Volatile
    private var mImageClassificationUiInitialized = false
    /**
     * Set by ACTION_BENCH_OBJECT_DETECTION_INITIALIZED and polled before the object detection
     * model runs.
     */
    @Volatile
    private var mObjectDetectionUiInitialized = false
    /**
     * True while the image test runs. A STOP command clears it, and every UI update checks it, so
     * a stop ends the replay loop.
     */
    @Volatile
    private var mImageClassificationTesting = false
    /**
     * Read after the image test finishes to choose between marking a skip and scoring it.
     */
    @Volatile
    private var mImageClassificationTestInterrupted = false

    // force stop test items
    @Volatile
    private var mForceStop = false
    /**
     * True while object detection runs. Each decoded video frame checks it and cancels decoding
     * once it is false.
     */
    @Volatile
    private var mObjectDetectionTesting = false

    /**
     * Read after object detection finishes to choose between a skip and scoring.
     */
    @Volatile
    private var mObjectDetectionTestInterrupted = false
    /**
     * Holds the notification built by the last startForeground call.
     */
    private var mNotification: Notification? = null

    private var mTestScore = 0.0

    /**
     * Returns false when model init fails (finishBenchmark has already run) or when a force stop
     * is pending. Otherwise it returns true, including after a caught exception, so bench goes on
     * to the next test. The activity is started first so that it can report
     * ACTION_BENCH_IMAGE_CLASSIFICATION_INITIALIZED while the model loads.
     */
    private fun runImageClassification(): Boolean {
        var openedFile: RandomAccessFile? = null
        try {
            //run
            ImageClassificationActivity.getActionIntent(this).run {
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP brings
                // an existing instance of the activity to the front instead of stacking another.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(this)
            }
            // Both flags are set after the activity launch and before any wait, so a STOP that
            // arrives during init is already honoured.
            mImageClassificationTestInterrupted = false
            mImageClassificationTesting = true
            AppLog.info(TAG, "runImageClassification init")
            //init
            val platform = RunTypeUtil.runAIModelName(this)
            var progress = 0
            val inputData =
                InputData(applicationContext, AppConfig.getAIDataDir(this), InputData.Model.INCEPTION_V3.getName(), BenchmarkService::class.java.name)
            // The order of images must match the order of records in the pretreated data file,
            // because image i is read from offset i times the record length.
            val images = InstallHelper.getImages(this, false, true)
            val objects = InstallHelper.getLabels(this)
            val selectedObjects = InstallHelper.getSelectedLabels(this)

            // The file is kept in openedFile so that the finally block closes it, even on the
            // early return after a failed init.
            val datafile = RandomAccessFile(AppConfig.getPretreatedDataPathOfInceptionV3(this), "r").also { openedFile = it }
            val testResult = TestResult()

            // frameSize minus runErrorCount is the denominator of every progress percentage.
            val frameSize = inputData.framesSize
            var runErrorCount = 0
            AiTestUtil.applyModelSettings(this, inputData)
            var result: Int
            // EDEN and S_NPE use AIJni asynchronously, MTK uses AiTuTuMtk asynchronously, and
            // every other platform uses AiTuTuTfLite synchronously.
            if (platform == InputData.Platform.EDEN_1.getName() || platform == InputData.Platform.EDEN_2.getName()
                || platform == InputData.Platform.EDEN_3.getName() || platform == InputData.Platform.S_NPE.getName()) {
                result = 0
                // asyncInit is called at most twice. The second call happens only when the first
                // returns -6, and cpuHardware, buildFingerprint and gpuVersion are cleared before
                // it. A second -6 leaves result nonzero, so the check below stops the benchmark.
                for (i in 0 until 2) {
                    // onStop sets runTime to finish minus start minus pauseTime. For example,
                    // start 1_000_000_000 ns, finish 3_500_000_000 ns and pause 500_000_000 ns
                    // give a runTime of 2_000_000_000 ns. A positive runTime is what ends the wait
                    // loop further down.
                    result = AIJni.asyncInit(inputData, object : IResultListener<TestResult> {
                        override fun onStart() {
                            testResult.setStartTime(System.nanoTime())
                            AppLog.info(TAG, "runImageClassification async onCallback start ->  startTime : ${testResult.getStartTime()}")
                        }

                        override fun onStop(pauseTime: Long) {
                            testResult.setFinishTime(System.nanoTime())
                            testResult.setRunTime(testResult.getFinishTime() - testResult.getStartTime() - pauseTime)
                            AppLog.info(TAG, "runImageClassification async onCallback finish -> finishTime : ${testResult.getFinishTime()}  runTime : ${testResult.getRunTime()}")

                        }

                        override fun onCallback(code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) {
                            // Each per-frame callback writes into the captured local progress,
                            // which the wait loop after asyncRunAI reads.
                            progress = imageClassificationAsyncInitCallback(testResult, images, objects, selectedObjects, frameSize, runErrorCount, code, type, index, detectValues, dataSize)
                        }
                    })
                    if (result == -6) {
                        // retry without device specific settings
                        inputData.cpuHardware = ""
                        inputData.buildFingerprint  = ""
                        inputData.gpuVersion = ""

                        AppLog.info(TAG, "runImageClassification init try -> $result")
                        continue
                    } else {
                        break
                    }
                }
            } else if (platform == InputData.Platform.MTK.getName()) {
                // The MTK backend is initialised once, with no retry on -6.
                result = AiTuTuMtk.instance.asyncInit(inputData, object : IResultListener<TestResult> {
                    override fun onStart() {
                        testResult.setStartTime(System.nanoTime())
                        AppLog.info(TAG, "runImageClassification async onCallback start ->  startTime : ${testResult.getStartTime()}")
                    }

                    override fun onStop(pauseTime: Long) {
                        testResult.setFinishTime(System.nanoTime())
                        testResult.setRunTime(testResult.getFinishTime() - testResult.getStartTime() - pauseTime)
                        AppLog.info(TAG, "runImageClassification async onCallback finish -> finishTime : ${testResult.getFinishTime()}  runTime : ${testResult.getRunTime()}")

                    }

                    override fun onCallback(code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) {
                        progress = imageClassificationAsyncInitCallback(testResult, images, objects, selectedObjects, frameSize, runErrorCount, code, type, index, detectValues, dataSize)
                    }
                })
            } else {
                // The TfLite backend is initialised synchronously and is then run image by image
                // inside the breaking block.
                result = AiTuTuTfLite.instance.init(this, inputData)
            }
            AppLog.info(TAG, "runImageClassification init-> $result")

            // A nonzero init result ends the benchmark as stopped before anything runs, so bench
            // stops without scoring.
            if (result != 0) {
                // The value 3 only tags the log line; the broadcast is ACTION_TEST_STOP.
                finishBenchmark(true, 3)
                return false
            }
            AppLog.info(TAG, "runImageClassification begin ${images?.size}")
            // a failed frame or a stopped test skips the rest including the release
            run breaking@{
                if (platform == InputData.Platform.EDEN_1.getName() || platform == InputData.Platform.EDEN_2.getName()
                    || platform == InputData.Platform.EDEN_3.getName() || platform == InputData.Platform.S_NPE.getName()) {
                    // The number returned by asyncRunAI becomes runErrorCount, which shrinks the
                    // progress denominator for later callbacks.
                    val state = AIJni.asyncRunAI()
                    runErrorCount = state.toInt()
                } else if (platform == InputData.Platform.MTK.getName()) {
                    val state = AiTuTuMtk.instance.asyncRunAI()
                    runErrorCount = state.toInt()
                } else {
                    // Polls every 300 ms until the activity reports that it is initialized, so the
                    // START broadcast is never sent before the UI is listening.
                    while (!mImageClassificationUiInitialized) {
                        waiting()
                    }
                    BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_IMAGE_CLASSIFICATION_START })

                    // Each image gets its own record. For instance, with width 224, height 224, 3
                    // channels and 1 byte per channel, a record is 150528 bytes and image 2 starts
                    // at offset 301056.
                    images?.forEachIndexed { index, image ->
                        val byteArray = ByteArray(inputData.width * inputData.height * inputData.channel * inputData.numBytesPerChannel)
                        val length: Int = byteArray.size
                        IoUtil.read(datafile, index * length.toLong(), byteArray)

                        // A result of -1 or less ends the whole test through return@breaking,
                        // which skips the release call at the end of the block.
                        if (AiTuTuTfLite.instance.runAI(index, image.getName(), byteArray, objects, selectedObjects, testResult) <= -1) return@breaking

                        var detectLabel: Int
                        var detectIndex = 0
                        // A null anywhere in the chain gives detectLabel -1 without an exception.
                        // Only a thrown exception sets detectIndex to -1, and that triggers the
                        // runtime adjustment.
                        try {
                            detectLabel = testResult.getFrames()?.get(index)?.objects?.get(0)?.getLabelIndex() ?: -1
                        } catch (e: Exception) {
                            detectLabel = 0
                            detectIndex = -1
                        }
                        if (detectIndex < 0) {
                            // The fallback adds runTime / index to the total, index 0 counting as 1.
                            // A runTime of 1000 at index 4 becomes 1250.
                            testResult.setRunTime(testResult.getRunTime() + (testResult.getRunTime() / maxOf(index, 1)))
                        }

                        // The label is copied so that changing its group id below does not change
                        // the shared objects list.
                        val detectionName: ObjectLabel? = objects?.get(detectLabel)?.copy()
                        val detectionGroup = objects?.get(detectLabel)?.getGroupId() ?: -1
                        // The correct group is found by matching a selected label's name to the
                        // image name. The different defaults, -1 and -2, stop a missing detection
                        // from counting as a match for a missing label.
                        val correctGroup = selectedObjects?.firstOrNull { it.getName() == image.getName() }?.getGroupId() ?: -2

                        // A wrong prediction has its group id replaced with the last group index
                        // before it is sent to the UI.
                        if (detectionGroup != correctGroup && detectionName != null) {
                            detectionName.setGroupId(InstallHelper.getGroups(this).size - 1)
                        }

                        detectionName?.let {
                            AppLog.info(TAG, "ImageClassification test have result then update UI")
                            // Checked before each update so that a STOP from the UI ends the loop
                            // at the next image.
                            if (!mImageClassificationTesting) return@breaking
                            // A fixed 30 ms pause between images paces the UI updates.
                            waiting(30L)
                            BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_IMAGE_CLASSIFICATION_UPDATE; putExtra(
                                EXTRA_IMAGE, image); putExtra(EXTRA_LABEL, it) })
                        }
                    }
                }

                // On the async backends, results arrive through callbacks, so this block waits for
                // them and then replays them to the UI frame by frame.
                if (platform == InputData.Platform.EDEN_1.getName() || platform == InputData.Platform.EDEN_2.getName()
                    || platform == InputData.Platform.EDEN_3.getName() || platform == InputData.Platform.S_NPE.getName()
                    || platform == InputData.Platform.MTK.getName()) {
                    // When getFrames returns null, the replay is skipped but the backend is still
                    // released.
                    testResult.getFrames()?.let {
                        // The loop ends when progress reaches 100 or when onStop has set a
                        // positive runTime. In the second case it waits one more second before
                        // replaying. It polls every 300 ms.
                        while (progress < 100) {
                            waiting()
                            if (testResult.getRunTime() > 0) {
                                AppLog.info(TAG, "ImageClassification ui update waiting break")
                                waiting(1000)
                                break
                            }
                        }
                        // Callbacks append frames in arrival order, so sorting by frameIndex makes
                        // a frame's list position match the image index used below.
                        if (it.size > 1) {
                            it.sortWith(compareBy<FramesVerify> { frame -> frame.frameIndex })
                        }

                        while (!mImageClassificationUiInitialized) {
                            waiting()
                        }
                        BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_IMAGE_CLASSIFICATION_START })

                        AppLog.info(TAG,"ImageClassification ui update  start test::${it.size} framesSize:: $frameSize runErrorCount:: $runErrorCount")

                        it.forEachIndexed { index, frame ->
                            if (frame.runState <= -1) return@breaking

                            val detectIndex = testResult.getFrames()?.get(index)?.objects?.get(0)?.getTestGroupId() ?: -1
                            if (detectIndex < 0) {
                                // Adds runTime divided by the frame count for each frame whose
                                // group id is negative. For example, runTime 1000 with 50 frames
                                // adds 20 per such frame.
                                testResult.setRunTime(testResult.getRunTime() + (testResult.getRunTime() / it.size))
                            }

                            val item = testResult.getFrames()?.get(index)?.objects?.get(0)
                            val detectLabel = item?.getLabelIndex() ?: -1

                            val detectionName: ObjectLabel? = objects?.get(detectLabel)?.copy()
                            val detectionGroup = objects?.get(detectLabel)?.getGroupId() ?: -1
                            val correctGroup = selectedObjects?.firstOrNull { label -> label.getName() == images?.get(index)?.getName() }?.getGroupId() ?: -2

                            if (detectionGroup != correctGroup && detectionName != null) {
                                detectionName.setGroupId(InstallHelper.getGroups(this).size - 1)
                            }

                            detectionName?.let { label ->
                                AppLog.info(TAG, "ImageClassification test have result then update UI")
                                if (!mImageClassificationTesting) return@breaking
                                // The value is only logged; the delay below divides by the frame
                                // count directly.
                                val testSize = testResult.getFrames()?.size ?: 1
                                AppLog.info(TAG, "runtime:: ${testResult.getRunTime()} ||  size: $testSize")
                                val runtime = testResult.getRunTime()
                                val time = runtime/(testResult.getFrames()?.size ?: inputData.framesSize)
                                // The delay is 30 ms plus the average time per frame in
                                // milliseconds. For example, 2_000_000_000 ns over 50 frames is
                                // 40_000_000 ns, or 40 ms, giving 70 ms. abs keeps the delay from
                                // going below 30 ms.
                                val delay = 30 + abs((time))/1000000

                                waiting(delay)
                                BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_IMAGE_CLASSIFICATION_UPDATE; putExtra(EXTRA_IMAGE, images?.get(index)); putExtra(
                                    EXTRA_LABEL, label) })
                            }
                        }

                    }
                    // The backend released is the one that was initialised; EDEN and S_NPE share
                    // AIJni.
                    if (platform == InputData.Platform.MTK.getName()) {
                        AiTuTuMtk.instance.asyncRelease()
                    } else {
                        AIJni.asyncRelease()
                    }
                } else {
                    // Reached only when no image failed and no stop ended the loop early.
                    AiTuTuTfLite.instance.release()
                }
            }
            //testing:: 무효처리
            if (mImageClassificationTestInterrupted) {
                // The flag is cleared so that it does not carry over, and mSkipTest[0] makes
                // updateScore score this test as empty. Otherwise the collected result is scored
                // now.
                AppLog.info(TAG, "runImageClassification test interrupted")
                mImageClassificationTestInterrupted = false
                mSkipTest[0] = 1
            } else {
                AiTestUtil.scoreImageTest(this, testResult, false)
            }
            AppLog.info(TAG, "runImageClassification end")
            // Sent on every path that reaches here, including after a stop ended the loop early.
            BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_IMAGE_CLASSIFICATION_FINISH })
            System.gc()
        } catch (e: Exception) {
            // The exception is logged and dropped, so the method still returns through
            // onFinishTest.
            AppLog.error(TAG, "runImageClassification ", e)
        } finally {
            openedFile?.close()
        }
        // Reports false only if ACTION_BENCH_STOP arrived, which makes bench return.
        return onFinishTest()
    }
    //testing:: interface asyncInit callback fun
    private fun imageClassificationAsyncInitCallback(testResult: TestResult, images: ArrayList<Image>?, objects: ArrayList<ObjectLabel>?, selectedObjects: ArrayList<ObjectLabel>?, frameSize: Int, runErrorCount: Int, code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) :Int {
        // Turns one native callback into a FramesVerify holding at most three guesses, adds it to
        // testResult, and broadcasts the loading percentage. The percentage it returns is what the
        // caller's wait loop reads.
        AppLog.info(TAG, "runImageClassification async onCallback -> code : $code  index : $index framesSize : ${testResult.getFrames()?.size ?: 0} dataSize: $dataSize")
        // UI Update
        var progress = 0
        // sLock is shared with the object detection callback, so frame appends and the progress
        // read that follows happen one at a time.
        synchronized(sLock) {
            val frameVerify = FramesVerify()
            // Only types 10, 20 and 30 add a frame. Any other type adds nothing but still computes
            // and broadcasts progress.
            if (type == 10 || type == 20 || type == 30) {
                if (dataSize > 0) {
                    // Score i is paired with label i from objects, and every entry gets the group
                    // of the selected label whose name matches image index.
                    for (i in 0 until dataSize) {
                        frameVerify.objects?.add(
                            ObjectVerify(
                                index,
                                i,
                                if (dataSize > i) objects?.get(i)?.getName() ?: "" else "",
                                detectValues[i],
                                null,
                                if (dataSize >i) objects?.get(i)?.getGroupId() ?: -1 else -1,
                                selectedObjects?.firstOrNull { it.getName() == images?.get(index)?.getName() }?.getGroupId() ?: -1 ))
                    }
                } else {
                    // With no scores, a single placeholder with confidence 0 and group -1 keeps
                    // the frame count in step with the callbacks.
                    frameVerify.objects?.add(ObjectVerify(index, 0, "", 0f, null, -1, selectedObjects?.firstOrNull { it.getName() == images?.get(index)?.getName() }?.getGroupId() ?: -1))
                }
                // When getFrames returns null, the frame is dropped and progress stays at 0.
                testResult.getFrames()?.let {
                    frameVerify.frameIndex = index
                    frameVerify.frameName = ""
                    frameVerify.runState = code
                    val objectList = frameVerify.objects
                    var result: List<ObjectVerify>? = null
                    if (objectList != null) {
                        if (objectList.size > 1) {
                            // Sorted by descending confidence so that take(3) below keeps the
                            // three highest scores.
                            objectList.sortWith(compareByDescending<ObjectVerify> { item -> item.getConfidence() })
                        }
                        // only the best three guesses are passed on
                        result = objectList.take(3)
                    }
                    // take returns a List, which may not be an ArrayList, so it is copied into one.
                    frameVerify.objects = result?.let { ArrayList(it) } ?: frameVerify.objects
                    it.add(frameVerify)
                }
            }
            // For example, 25 frames out of 50 with no run errors gives 50. With 10 run errors, 25
            // / 40 * 100 = 62.5, which truncates to 62.
            progress = ((testResult.getFrames()?.size ?: 0).toFloat() / (frameSize - runErrorCount) * 100).toInt()

            BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_IMAGE_CLASSIFICATION_LOADING; putExtra(
                EXTRA_LOADING_PROGRESS, progress) })
        }
        return progress
    }

    /**
     * Works like runImageClassification, but the activity is started outside the try block, init
     * has no retry, and every backend waits for the UI to be initialized before running. On
     * TfLite, inference runs inside the video decode callback, one frame at a time.
     */
    private fun runObjectDetection(): Boolean {
        ObjectDetectionActivity.getActionIntent(this).run {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(this)
        }
        var openedFile: RandomAccessFile? = null
        try {
            mObjectDetectionTestInterrupted = false
            mObjectDetectionTesting = true

            val platform = RunTypeUtil.runAIModelName(this)
            var progress = 0
            AppLog.info(TAG, "runObjectDetection prepare")
            val inputData =
                InputData(applicationContext, AppConfig.getAIDataDir(this), InputData.Model.MOBILE_NET_SSD.getName(), BenchmarkService::class.java.name)
            // Frames are decoded from the configured video. The decode index also selects the
            // record in the pretreated data file.
            val videoToFrames = VideoToFrames(Uri.parse(AppConfig.getVideoPath(this)), this)
            val objects = ImageCache.getObjectList(this)
            // Detection rectangles are multiplied by these factors only when both are positive;
            // otherwise they are sent unscaled.
            val scaleX = DisplayInfo.getScaleX(this)
            val scaleY = DisplayInfo.getScaleY(this)
            val datafile = RandomAccessFile(AppConfig.getPretreatedDataPathOfMobileNetSSD(this), "r").also { openedFile = it }
            val testResult = TestResult()

            val frameSize = inputData.framesSize
            var runErrorCount = 0
            // Model settings are applied before whichever init call runs below.
            AiTestUtil.applyModelSettings(this, inputData)
            AppLog.info(TAG, "runObjectDetection init")
            val result: Int
            if (platform == InputData.Platform.EDEN_1.getName() || platform == InputData.Platform.EDEN_2.getName()
                || platform == InputData.Platform.EDEN_3.getName() || platform == InputData.Platform.S_NPE.getName()) {
                result = AIJni.asyncInit(inputData, object : IResultListener<TestResult> {
                    override fun onStart() {
                        testResult.setStartTime(System.nanoTime())
                        AppLog.info(TAG, "runObjectDetection async onCallback start ->  startTime : ${testResult.getStartTime()}")

                    }

                    override fun onStop(pauseTime: Long) {
                        testResult.setFinishTime(System.nanoTime())
                        testResult.setRunTime(testResult.getFinishTime() - testResult.getStartTime() - pauseTime)
                        AppLog.info(TAG, "runObjectDetection async onCallback finish -> finishTime : ${testResult.getFinishTime()}  runTime : ${testResult.getRunTime()}")
                    }

                    override fun onCallback(code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) {
                        progress = objectDetectionAsyncInitCallback(testResult, objects, frameSize, runErrorCount, code, type, index, detectValues, dataSize)
                    }
                })
            } else if (platform == InputData.Platform.MTK.getName()) {
                result = AiTuTuMtk.instance.asyncInit(inputData, object : IResultListener<TestResult> {
                    override fun onStart() {
                        testResult.setStartTime(System.nanoTime())
                        AppLog.info(TAG, "runObjectDetection async onCallback start ->  startTime : ${testResult.getStartTime()}")

                    }

                    override fun onStop(pauseTime: Long) {
                        testResult.setFinishTime(System.nanoTime())
                        testResult.setRunTime(testResult.getFinishTime() - testResult.getStartTime() - pauseTime)
                        AppLog.info(TAG, "runObjectDetection async onCallback finish -> finishTime : ${testResult.getFinishTime()}  runTime : ${testResult.getRunTime()}")
                    }

                    override fun onCallback(code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) {
                        progress = objectDetectionAsyncInitCallback(testResult, objects, frameSize, runErrorCount, code, type, index, detectValues, dataSize)
                    }

                })
            } else {
                result = AiTuTuTfLite.instance.init(this, inputData)
            }
            AppLog.info(TAG, "runObjectDetection init-> $result")
            if (result != 0) {
                // The value 4 only tags the log line.
                finishBenchmark(true, 4)
                return false
            }

            // Polls every 300 ms until ACTION_BENCH_OBJECT_DETECTION_INITIALIZED arrives, before
            // any backend is run.
            while (!mObjectDetectionUiInitialized) {
                waiting()
            }
            AppLog.info(TAG, "runObjectDetection run")
            if (platform == InputData.Platform.EDEN_1.getName() || platform == InputData.Platform.EDEN_2.getName()
                || platform == InputData.Platform.EDEN_3.getName() || platform == InputData.Platform.S_NPE.getName()) {
                val state = AIJni.asyncRunAI()
                runErrorCount = state.toInt()
            } else if (platform != InputData.Platform.MTK.getName()) {
                BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_OBJECT_DETECTION_START })

                videoToFrames.videoDecode(object : VideoToFrames.DecodeCallback {
                    override fun callback(bitmap: Bitmap?, index: Int) {
                        // A cleared testing flag cancels decoding, so a STOP from the UI ends the
                        // test at the next frame.
                        if (!mObjectDetectionTesting) {
                            videoToFrames.cancel()
                            return
                        }

                        val byteArray = ByteArray(inputData.width * inputData.height * inputData.channel * inputData.numBytesPerChannel)
                        IoUtil.read(datafile, index * byteArray.size.toLong(), byteArray)
                        // A failed frame is counted in runErrorCount and skipped. Unlike the image
                        // test, decoding goes on with the next frame.
                        if (AiTuTuTfLite.instance.runAI(index, BenchmarkService::class.java.name, byteArray, objects, null, testResult) <= -1) {
                            runErrorCount++
                            return
                        }
                        progress = ((testResult.getFrames()?.size ?: 0).toFloat() / (frameSize - runErrorCount) * 100).toInt()

                        // A frame is looked up by its list position. Only frames with a positive
                        // runState produce an update; a missing frame is skipped quietly.
                        testResult.getFrames()?.getOrNull(index)?.takeIf { frame -> frame.runState > 0 }?.let { frame ->
                            val frameObjects = frame.objects ?: return
                            // For example, a rect with left 10 and scaleX 2.0 becomes left 20; top
                            // and bottom use scaleY in the same way.
                            val temp = Array(frameObjects.size) { ii ->
                                val item = frameObjects[ii]
                                val rectF = if (scaleX <= 0 || scaleY <= 0) item.getConfidenceRect()
                                else item.getConfidenceRect()?.let { rect -> RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY) }
                                ObjectVerify(index, item.getLabelIndex(), item.getLabelName(), item.getConfidence(), rectF)
                            }
                            // The bitmap stays in ImageCache under the frame index, and only that
                            // key travels in the intent.
                            val bitmapKey = index
                            bitmap?.let { bmp -> ImageCache.getBitmaps()[bitmapKey] = bmp }

                            BroadcastSender.from(this@BenchmarkService).send(Intent().apply { setPackage(packageName); action =
                                ACTION_BENCH_OBJECT_DETECTION_UPDATE; putExtra(EXTRA_BITMAP_KEY, bitmapKey); putParcelableArrayListExtra(
                                EXTRA_VIDEO_OBJECT, arrayListOf(*temp)) })
                        }
                    }
                })
            } else {
                // MTK runs the whole video at once, and its callbacks fill testResult.
                val state = AiTuTuMtk.instance.asyncRunAI()
                runErrorCount = state.toInt()
            }
            // The async backends collect every result first, then decode the video again so each
            // stored frame is replayed with its bitmap.
            if (platform == InputData.Platform.EDEN_1.getName() || platform == InputData.Platform.EDEN_2.getName()
                || platform == InputData.Platform.EDEN_3.getName() || platform == InputData.Platform.MTK.getName()
                || platform == InputData.Platform.S_NPE.getName()) {
                testResult.getFrames()?.let {

                    // Ends once progress reaches 100 or onStop sets a positive runTime, followed
                    // by an extra second, polling every 300 ms.
                    while (progress < 100) {
                        waiting()
                        if (testResult.getRunTime() > 0) {
                            AppLog.info(TAG, "runObjectDetection ui update waiting break")
                            waiting(1000)
                            break
                        }
                    }
                    AppLog.info(TAG, "runObjectDetection ui update waiting end")
                    // START is sent only after the results have been collected, so the replay
                    // starts from the first frame.
                    BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_OBJECT_DETECTION_START })
                    AppLog.info(TAG, "runObjectDetection ui update  start::${it.size}  $frameSize ::: $runErrorCount")

                    videoToFrames.videoDecode(object : VideoToFrames.DecodeCallback {
                        override fun callback(bitmap: Bitmap?, index: Int) {
                            if (!mObjectDetectionTesting) {
                                videoToFrames.cancel()
                                return
                            }

                            // Same replay as the TfLite callback, but with no inference; results
                            // come from the frames the async callbacks stored.
                            testResult.getFrames()?.getOrNull(index)?.takeIf { frame -> frame.runState > 0 }?.let { frame ->
                                val frameObjects = frame.objects ?: return
                                val temp = Array(frameObjects.size) { ii ->
                                    val item = frameObjects[ii]
                                    val rectF = if (scaleX <= 0 || scaleY <= 0) item.getConfidenceRect()
                                    else item.getConfidenceRect()?.let { rect ->
                                        RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY)
                                    }
                                    ObjectVerify(index, item.getLabelIndex(), item.getLabelName(), item.getConfidence(), rectF)
                                }
                                val bitmapKey = index
                                bitmap?.let { bmp -> ImageCache.getBitmaps()[bitmapKey] = bmp }

                                BroadcastSender.from(this@BenchmarkService).send(Intent().apply { setPackage(packageName); action =
                                    ACTION_BENCH_OBJECT_DETECTION_UPDATE; putExtra(EXTRA_BITMAP_KEY, bitmapKey); putParcelableArrayListExtra(
                                    EXTRA_VIDEO_OBJECT, arrayListOf(*temp)) })
                            }
                        }
                    })
                }
                AppLog.info(TAG, "runObjectDetection Release begin")
                // The backend released is the one that was initialised.
                if (platform == InputData.Platform.MTK.getName()) {
                    AiTuTuMtk.instance.asyncRelease()
                } else {
                    AIJni.asyncRelease()
                }
                AppLog.info(TAG, "runObjectDetection Release end")
            } else {
                AppLog.info(TAG, "runObjectDetection Release begin")
                AiTuTuTfLite.instance.release()
                AppLog.info(TAG, "runObjectDetection Release end")
            }
            //testing:: 무효처리
            if(mObjectDetectionTestInterrupted){
                // The flag is cleared and mSkipTest[1] is set so that updateScore scores this test
                // as empty.
                AppLog.info(TAG, "runObjectDetection test interrupted")
                mObjectDetectionTestInterrupted = false
                mSkipTest[1] = 1
            }else{
                AppLog.info(TAG, "runObjectDetection test evaluation")
                // Scored against the objects ImageCache reports as selected.
                AiTestUtil.scoreVideoTest(this, testResult, ImageCache.getSelectedObjects(this), false)
            }
            waiting()
            AppLog.info(TAG, "runObjectDetection end")
            // Sent after a 300 ms pause.
            BroadcastSender.from(this).send(Intent().apply { setPackage(packageName); action = ACTION_BENCH_OBJECT_DETECTION_FINISH })

            // Each cached bitmap is returned to BitmapPool and the map is cleared, so bitmap keys
            // sent in earlier UPDATE broadcasts no longer resolve.
            for (entry in ImageCache.getBitmaps()) {
                BitmapPool.recycle(entry.value)
            }
            ImageCache.getBitmaps().clear()
            System.gc()
        } catch (e: Exception) {
            // Logged and dropped, so bench still goes on to scoring unless a force stop is
            // pending.
            AppLog.error(TAG, "runObjectDetection ", e)
        } finally {
            openedFile?.close()
        }
        AppLog.info(TAG, "runObjectDetection C release")
        // Returns false only when ACTION_BENCH_STOP has set mForceStop.
        return onFinishTest()
    }
    //testing:: interface asyncInit callback fun
    private fun objectDetectionAsyncInitCallback(testResult: TestResult, objects: ArrayList<ObjectLabel>?, frameSize: Int, runErrorCount: Int, code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int) :Int {
        // Turns one native callback into a FramesVerify holding up to ten detections above 0.5
        // confidence, appends it, and broadcasts and returns the loading percentage.
        AppLog.info(TAG, "runObjectDetection async onCallback -> code : $code  index : $index  framesSize : ${testResult.getFrames()?.size ?: 0} dataSize: $dataSize")

        // The same monitor as the image callback, so appends to the frames list happen one at a
        // time. Progress is computed after the lock is released.
        synchronized(sLock) {
            val frameVerify = FramesVerify()

            //프레임당 추측 라벨이 여러개 일수 있음
            if (dataSize > 0) {
                // Only types 11, 21 and 31 carry detections to parse. Any other type with data
                // gets a single empty placeholder.
                if (type != 11 && type != 21 && type != 31) {
                    frameVerify.objects?.add(ObjectVerify(index, 0, "", 0f, RectF()))
                } else {
                    val step = 7//값 7개가 하나의 세트
                    // In each group, i+1 is the label, i+2 the confidence, and i+3 to i+6 the
                    // left, top, right and bottom of the box. The value at i is only logged. For
                    // example, dataSize 14 gives two detections, at i = 0 and i = 7.
                    for (i in 0 until dataSize step step) {
                        AppLog.info(TAG,"runObjectDetection async onCallback -> ObjectVerify : ${detectValues[i]}, ${detectValues[i + 1]}, ${detectValues[i + 2]}, ${detectValues[i + 3]}, ${detectValues[i + 4]}, ${detectValues[i + 5]}, ${detectValues[i + 6]} ")
                        var targetNum = detectValues[i + 1].toInt()
                        // A label outside 0..89 is replaced by 0 before it is used to index
                        // objects.
                        if (targetNum < 0 || 89 < targetNum) {
                            targetNum = 0
                        }

                        frameVerify.objects?.add(ObjectVerify(
                            index,
                            targetNum,
                            objects?.get(targetNum)?.getName(),
                            detectValues[i + 2],
                            RectF(
                                detectValues[i + 3],//left
                                detectValues[i + 4],//top
                                detectValues[i + 5],//right
                                detectValues[i + 6],//bottom
                            )
                        ))
                    }
                }
            } else {
                // dataSize <= 0 추측 결과 리턴 값이 전달안된상황 배열 아무대이터 없는 경우
                frameVerify.objects?.add(ObjectVerify(index, 0, "", 0f, RectF()))
            }

            // When getFrames returns null, the frame is dropped.
            testResult.getFrames()?.let {
                frameVerify.frameIndex = index
                frameVerify.frameName = ""
                frameVerify.runState = code

                val objectList = frameVerify.objects
                var result: List<ObjectVerify>? = null
                if(objectList != null){
                    if (objectList.size > 1) { objectList.sortWith(compareByDescending<ObjectVerify> { item -> item.getConfidence() }) }//신뢰도높은것이 위에 오도록 정렬
                    // For example, confidences 0.9, 0.7 and 0.4 keep 0.9 and 0.7. A placeholder
                    // with confidence 0 is filtered out, leaving the frame with an empty list.
                    result = objectList.filter { item -> item.getConfidence() > 0.5 }.take(10)
                }
                // filter and take return a List, so the result is copied into an ArrayList to
                // match the field.
                frameVerify.objects = result?.let { ArrayList(it) } ?: frameVerify.objects
                it.add(frameVerify)
            }
        }

        // For example, 30 frames of 60 with 0 run errors gives 50.
        val progress = ((testResult.getFrames()?.size ?: 0).toFloat() / (frameSize - runErrorCount) * 100).toInt()

        BroadcastSender.from(this).send(Intent().apply {setPackage(packageName); action = ACTION_BENCH_OBJECT_DETECTION_LOADING; putExtra(EXTRA_LOADING_PROGRESS, progress) })

        return progress
    }

    /**
     * Builds the ongoing notification, whose tap opens MainActivity as single top, and enters the
     * foreground. If either step throws, the service stops without the ServiceHelper.stop call.
     */
    private fun startForeground() {
        AppLog.info(TAG, "startForeground begin")
        try {
            mNotification = NotificationUtil.buildNotification(
                this, NotificationUtil.ChannelInfo.ANTUTU_TEST,
                R.mipmap.ic_noti_small, R.mipmap.ic_launcher, getString(R.string.app_name),
                getString(R.string.Testing),
                0, 0, false, null, PendingIntent.getActivity(this, sPendingRequestCode, Intent().apply { setClass(this@BenchmarkService, MainActivity::class.java); flags = Intent.FLAG_ACTIVITY_SINGLE_TOP }, PendingIntent.FLAG_UPDATE_CURRENT),
                false, false, true
            )
            // The same id is used on every call, so repeated calls update one notification instead
            // of adding more.
            startForeground(sForegroundID, mNotification)
        } catch (e: Exception) {
            AppLog.error(TAG, "startForeground ", e)
            stopService(false)
        }
        AppLog.info(TAG, "startForeground end")
    }

    /**
     * Sleeps on the calling thread, 300 ms by default. An interruption is logged and the method
     * returns early.
     */
    private fun waiting(time: Long = sWaitingTime.toLong()) {
        try {
            Thread.sleep(time)
        } catch (e: Exception) {
            AppLog.error(TAG, "waiting ", e)
        }
    }

    /**
     * Sleeps for sWaitingTimeForCooling (2 s). An interruption is logged and swallowed.
     */
    private fun waitForCool() {
        try {
            Thread.sleep(sWaitingTimeForCooling.toLong())
        } catch (e: Exception) {
            AppLog.error(TAG, "waitForCool ", e)
        }
    }

    /**
     * Called at the end of each test. A pending force stop broadcasts ACTION_TEST_STOP, stops the
     * service and returns false so that bench returns.
     */
    private fun onFinishTest(): Boolean {
        //return by force stop
        if (mForceStop) {
            AppLog.debug("force stop2")
            finishBenchmark(true, 1)
            return false
        }
        return true
    }


    /**
     * Every call ends in stopService(true). forceStop only chooses between ACTION_TEST_STOP and
     * ACTION_TEST_FINISHED, and pSource only appears in the log.
     */
    private fun finishBenchmark(forceStop: Boolean, pSource: Int) {
        if (forceStop) {
            AppLog.info(TAG, "stop : $pSource")
            onTestFinished(ACTION_TEST_STOP)
        } else {
            AppLog.info(TAG, "finish : $pSource")
            onTestFinished(ACTION_TEST_FINISHED)
        }
        System.gc()
        stopService(true)
    }

    private fun onTestFinished(pAction: String) {
        // Scoped to this package so that only this app's receivers get the result.
        BroadcastSender.from(this).send(Intent()
            .setAction(pAction)
            .setPackage(packageName))
    }

    /**
     * Clears isRunning and turns off throttling before the service stops itself.
     * ServiceHelper.stop is skipped only when isForeground is false, as in the startForeground
     * failure path.
     */
    private fun stopService(isForeground: Boolean) {
        BenchmarkService.isRunning = false
        TemperatureHelper.getInstance(this).setThrottling(false)

        if (isForeground) {
            ServiceHelper.stop(this)
        }
        AppLog.info(TAG, "stopService")
        stopSelf()
    }

    /**
     * Binding is not supported; the service is driven only by start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * An inner class so that bench and cancelIt can use the service's fields.
     */
    inner class BenchmarkTask : Thread(){
        override fun run() {
            bench()
        }

        fun cancelIt() {
            // Only raises the flag. A running test is not interrupted; the flag is read in
            // onFinishTest.
            mForceStop = true
        }
    }

    companion object {
        /**
         * Foreground notification id passed to startForeground.
         */
        const val sForegroundID = 546
        /**
         * Request code for the PendingIntent that opens MainActivity.
         */
        const val sPendingRequestCode = 819
        /**
         * Default poll and sleep interval, in milliseconds, for waiting.
         */
        private const val sWaitingTime = 300
        /**
         * Cooling pause used by waitForCool, in milliseconds.
         */
        private const val sWaitingTimeForCooling = 2 * 1000

        /**
         * Broadcast by onTestFinished to report the end of a run.
         */
        const val ACTION_TEST_STOP = "com.antutu.aibenchmark.action.test.stop"
        const val ACTION_TEST_FINISHED = "com.antutu.aibenchmark.action.test.finished"

        /**
         * Commands sent to the service through startService.
         */
        const val ACTION_BENCH_START = "com.antutu.aibenchmark.action.bench.start"
        const val ACTION_BENCH_STOP = "com.antutu.aibenchmark.action.bench.stop"

        /**
         * Actions exchanged with ImageClassificationActivity; INITIALIZED and STOP come into the
         * service, and the rest are broadcast by it.
         */
        const val ACTION_BENCH_IMAGE_CLASSIFICATION_INITIALIZED = "com.antutu.aibenchmark.action.bench.ImageClassification.initialized"
        const val ACTION_BENCH_IMAGE_CLASSIFICATION_LOADING = "com.antutu.aibenchmark.action.bench.ImageClassification.loading"
        const val ACTION_BENCH_IMAGE_CLASSIFICATION_START = "com.antutu.aibenchmark.action.bench.ImageClassification.start"
        const val ACTION_BENCH_IMAGE_CLASSIFICATION_STOP = "com.antutu.aibenchmark.action.bench.ImageClassification.stop"
        const val ACTION_BENCH_IMAGE_CLASSIFICATION_UPDATE = "com.antutu.aibenchmark.action.bench.ImageClassification.update"
        const val ACTION_BENCH_IMAGE_CLASSIFICATION_FINISH = "com.antutu.aibenchmark.action.bench.ImageClassification.finish"

        /**
         * The same set of actions for ObjectDetectionActivity.
         */
        const val ACTION_BENCH_OBJECT_DETECTION_INITIALIZED = "com.antutu.aibenchmark.action.bench.ObjectDetection.initialized"
        const val ACTION_BENCH_OBJECT_DETECTION_LOADING = "com.antutu.aibenchmark.action.bench.ObjectDetection.loading"
        const val ACTION_BENCH_OBJECT_DETECTION_START = "com.antutu.aibenchmark.action.bench.ObjectDetection.start"
        const val ACTION_BENCH_OBJECT_DETECTION_STOP = "com.antutu.aibenchmark.action.bench.ObjectDetection.stop"
        const val ACTION_BENCH_OBJECT_DETECTION_UPDATE = "com.antutu.aibenchmark.action.bench.ObjectDetection.update"
        const val ACTION_BENCH_OBJECT_DETECTION_FINISH = "com.antutu.aibenchmark.action.bench.ObjectDetection.finish"

        /**
         * Extras on UPDATE and LOADING broadcasts; EXTRA_BITMAP_KEY is the ImageCache key of a
         * decoded frame.
         */
        const val EXTRA_LOADING_PROGRESS = "extra_loading_progress"
        const val EXTRA_VIDEO_PROGRESS = "extra_video_progress"
        const val EXTRA_IMAGE = "extra_image"
        const val EXTRA_LABEL = "extra_label"
        const val EXTRA_VIDEO_OBJECT = "extra_video_object"
        const val EXTRA_BITMAP_KEY = "extra_bitmap_key"

        /**
         * Volatile because it is written by both the main thread and the benchmark thread.
         */
        @Volatile
        var isRunning = false
        /**
         * Kept in the companion so that the check in onStartCommand sees the thread from the
         * current run.
         */
        private var benchTask: BenchmarkTask? = null
        private val TAG: String = BenchmarkService::class.java.simpleName
        /**
         * An empty array used only as the monitor shared by the two async callbacks.
         */
        private val sLock = ByteArray(0)

        private const val EXTRA_TEST_SCORE = "extra_test_score"
        /**
         * A boolean extra on the STOP commands. It is read in onStartCommand and decides whether a
         * test is skipped.
         */
        private const val EXTRA_TEST_INTERRUPTED = "extra_test_interrupted"

        /**
         * Sends a command to the service, for example ACTION_BENCH_START or ACTION_BENCH_STOP.
         */
        fun startService(pContext: Context, pAction: String) {
            ServiceHelper.start(pContext, Intent().apply {
                setClass(pContext, BenchmarkService::class.java)
                action = pAction
            })
        }

        /**
         * Ends the image test from the UI. With pInterrupted true, the test is marked as skipped
         * and is not scored.
         */
        fun finishImageClassificationTest(pContext: Context, pInterrupted: Boolean) {
            ServiceHelper.start(pContext, Intent().apply { setClass(pContext, BenchmarkService::class.java); action = ACTION_BENCH_IMAGE_CLASSIFICATION_STOP; putExtra(
                EXTRA_TEST_INTERRUPTED, pInterrupted) })
        }

        /**
         * Ends the object detection test from the UI. With pInterrupted true, the test is marked
         * as skipped.
         */
        fun finishObjectDetectionTest(pContext: Context, pInterrupted: Boolean) {
            ServiceHelper.start(pContext, Intent().apply { setClass(pContext, BenchmarkService::class.java); action = ACTION_BENCH_OBJECT_DETECTION_STOP; putExtra(
                    EXTRA_TEST_INTERRUPTED, pInterrupted) })
        }
    }
}
