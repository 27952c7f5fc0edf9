/*
 * Runs batch inference over frames read from a raw file, using workerNum AiMtkWorker instances
 * behind a process-wide singleton. asyncInit resets the shared counters, builds the thread pools
 * and a listener, and initializes the workers. It then preloads one input and one output buffer
 * per frame into lists shared by every worker. asyncRunAI must follow asyncInit, and asyncRelease
 * tears everything down. Through the listener, the first start and the last of the workerNum stops
 * each reach the caller's callback once, while result tasks are queued on a single-thread
 * executor.
 */
package app.util

import com.example.ai.InputData
import com.example.ai.entity.TestResult
import com.example.ai.listener.IResultListener
import yu.AiMtkWorker
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AiTuTuMtk {
    companion object {
        private val TAG = AiTuTuMtk::class.java.simpleName

        @JvmStatic
        val instance: AiTuTuMtk by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AiTuTuMtk() }

        const val MAX_RESULT_NUMBER = 10
        const val workerNum = 2

        private val sLock = ByteArray(0)

        @Volatile
        var isStart: Boolean = false

        @Volatile
        var seek: Int = 0

        @Volatile
        var stopCount: Int = 0

        /**
         * Returns the current seek and advances it under sLock, so concurrent callers each get a
         * distinct index; after a reset to 0, successive calls return 0, 1, 2.
         */
        fun getIndex(): Int {
            synchronized(sLock) {
                val index: Int = seek
                seek++
                return index
            }
        }
    }


    /**
     * Index i holds the prepared input for frame i; the list is handed to every worker.
     */
    private var inputBufferArray: ArrayList<TensorInputs>? = null
    private var outputBufferArray: ArrayList<OutputBuffers>? = null

    private var mWorkerService: ExecutorService? = null

    private var mResultService: ExecutorService? = null
    private var mCallback: IResultListener<TestResult>? = null

    private val mAiMtkWorkerArray: ArrayList<AiMtkWorker> = ArrayList()

    /**
     * 初始化worker以及输入输出buffer
     * @param inputData InputData
     * @param callback 推理结果回调
     * @return Int
     */
    fun asyncInit(
        inputData: InputData,
        callback: IResultListener<TestResult>
    ): Int {
        AppLog.info(TAG, "init")

        // The counters are reset before the new workers exist, so values left from an earlier run
        // cannot suppress onStart or make onStop fire early.
        seek = 0
        stopCount = 0
        isStart = false

        mCallback = callback

        inputBufferArray?.clear()
        outputBufferArray?.clear()
        mAiMtkWorkerArray.clear()

        inputBufferArray = ArrayList(inputData.framesSize)
        outputBufferArray = ArrayList(inputData.framesSize)

        mWorkerService = Executors.newFixedThreadPool(workerNum)

        mResultService = Executors.newSingleThreadExecutor()

        /* worker回调监听 */
        mWorkerCallback = object : AiMtkWorkerListener {
            override fun onStart() {
                synchronized(sLock) {
                    // Every worker reports its start, but checking and setting isStart under the
                    // lock lets only the first one reach the callback.
                    if (!isStart) {
                        isStart = true
                        mCallback?.onStart()
                    }
                }
            }

            override fun onCallback(code: Int, type: Int, index: Int) {
                // The single-thread executor runs result tasks one at a time, in submission order,
                // even though two workers produce them.
                mResultService?.execute(
                    AiMtkInferenceTask(
                        mResultService,
                        code,
                        type,
                        index,
                        outputBufferArray!!,
                        mCallback!!
                    )
                )
            }

            /*
            * worker停止回调
            * */
            override fun onStop() {
                // 线程计数，判断多个worker已经都销毁
                if (synchronized(sLock) { ++stopCount } == workerNum) {
                    // stopCount is raised under the lock, so with workerNum 2 only the second stop
                    // sees the count reach 2 and reports once.
                    mCallback?.onStop(0L)
                }
            }

        }

        var result: Int = 0
        var file: RandomAccessFile? = null
        try {
            file = RandomAccessFile(inputData.rawFilePath, "r")

            // Size of one frame, e.g. 640 x 480 x 3 channels x 1 byte = 921600; this array is
            // reused for every frame.
            val buffer = ByteArray(
                inputData.width * inputData.height * inputData.channel * inputData.numBytesPerChannel
            )

            for (index: Int in 0 until workerNum) {
                val worker = AiMtkWorker(
                    mWorkerService,
                    "worker${index}",
                    inputData,
                    inputBufferArray!!,
                    outputBufferArray!!,
                    mWorkerCallback!!
                )

                // 初始化推理模型
                result = worker.init()
                // result keeps only the return value of the last worker's init.
                AppLog.info(TAG, "init $result")
                mAiMtkWorkerArray.add(worker)
            }

            // Frame i is read at offset i times the frame size. Offsets only grow, so once one
            // passes the file length all later ones do too, and add(index, ...) never skips a
            // position.
            for (index: Int in 0 until inputData.framesSize) {
                // 读取文件偏移
                val fileOffset = index.toLong() * buffer.size

                // 判断文件下一帧位置是否越界
                if (fileOffset < file.length()) {
                    // #step1 从文件偏移处读取到buffer里面
                    IoUtil.read(file, fileOffset, buffer)

                    // #step2 inputBuffer添加index，用来记录buffer索引
                    inputBufferArray!!.add(
                        index,
                        mAiMtkWorkerArray[0].mModel!!.prepareInput(ByteBuffer.wrap(buffer))
                    )

                    // #step3 outputBuffer添加index，用来记录buffer索引
                    outputBufferArray!!.add(
                        index,
                        mAiMtkWorkerArray[0].mModel!!.createOutputs()
                    )

                    AppLog.info(TAG, "init inputBuffer:${inputBufferArray!!.size}")
                }
            }

            // A non-negative init result becomes the number of frames not loaded: framesSize 10
            // with a file of 7 frames gives 3, and 0 means every frame loaded.
            if (result >= 0) {
                result = inputData.framesSize - inputBufferArray!!.size
            }

        } catch (e: Throwable) {
            AppLog.error(TAG, "init:", e)
            // Any failure during init or reading yields -1, and the finally block still closes the
            // file.
            result = -1
        } finally {
            file?.close()
        }
        return result
    }


    /**
     * 开始利用AiModel异步推理
     */
    fun asyncRunAI(): Long {
        try {
            // Each worker is submitted to the pool of workerNum threads, so both can run at once;
            // if asyncInit never ran, nothing is submitted yet 0 is returned.
            for (worker in mAiMtkWorkerArray) {
                AppLog.info(TAG, "run " + worker.workName)
                mWorkerService?.execute(worker)
            }
        } catch (e: Exception) {
            return -1L
        }
        return 0L
    }

    /**
     * 释放AiTuTu资源
     */
    fun asyncRelease() {
        try {
            // Workers are released before the executors shut down, and shutdownNow then interrupts
            // any tasks still running.
            for (worker in mAiMtkWorkerArray) {
                worker.release()
            }

            stopCount = 0
            isStart = false
            seek = 0
            mWorkerCallback = null
            mWorkerService?.shutdownNow()
            mResultService?.shutdownNow()
            inputBufferArray?.clear()
            outputBufferArray?.clear()
            mAiMtkWorkerArray.clear()
        } catch (ignore: Exception) {
        }
        AppLog.info(TAG, "release")
    }

    /**
     * Listener shared with every worker; it is set in asyncInit and cleared in asyncRelease.
     */
    private var mWorkerCallback: AiMtkWorkerListener? = null

    interface AiMtkWorkerListener {
        fun onStart()
        fun onCallback(code: Int, type: Int, index: Int)
        fun onStop()
    }
}
