/*
 * Runs one inference model over lists of input and output buffers as a Runnable, and reports each
 * processed index to a listener. Call init first: it picks the model from the configured type,
 * loads its interpreters and returns a status code. run then takes indexes from the shared
 * AiTuTuMtk counter until they pass the end of the buffers, calling onStart, then onCallback for
 * each index, then onStop. release drops the model and the interpreters.
 */
package yu

import app.util.AiMtkInferenceTask
import app.util.AiTuTuMtk
import app.util.AppLog
import app.util.InceptionV3Model
import app.util.InferenceModel
import app.util.Interpreter
import app.util.MobileNetSsdModel
import app.util.OutputBuffers
import app.util.TensorInputs
import com.example.ai.InputData
import java.util.concurrent.ExecutorService

class AiMtkWorker internal constructor(
        // 执行器服务
        val executorService: ExecutorService?,
        // 工作名称
        val workName: String,
        // 配置信息
        private val inputData: InputData,
        // 输入缓冲区列表
        private val inputBufferArray: ArrayList<TensorInputs>,
        // 输出缓冲区列表
        private val outputBufferArray: ArrayList<OutputBuffers>,
        // 结果回调监听
        private val callback: AiTuTuMtk.AiMtkWorkerListener
): Runnable {
    companion object {
        private val TAG = AiMtkWorker::class.java.simpleName
    }

    /** 模型 */
    var mModel: InferenceModel? = null
    /** 模型解释器数组 */
    private var mInterpreters: Array<Interpreter>? = null

    /** 回调类型 */
    private var mCallbackType = 0

    /** 初始化 */
    fun init(): Int {
        val modelType = inputData.model_type

        // Only the two listed model types are accepted. Any other type returns -2 before mModel is
        // assigned, so mModel keeps its previous value.
        mModel = if (modelType == InputData.Model.INCEPTION_V3.getName()) {
            mCallbackType = 30
            AppLog.info(TAG ,"init ${this.mCallbackType}")
            InceptionV3Model(inputData.model_file)
        } else if (modelType == InputData.Model.MOBILE_NET_SSD.getName()) {
            mCallbackType = AiMtkInferenceTask.TYPE_DETECTION
            AppLog.info(TAG ,"init ${this.mCallbackType}")
            MobileNetSsdModel(inputData.model_file, inputData.reserved_field1)
        } else {
            return -2
        }
        // mModel is already set when loading runs, so a -3 return leaves a model with no
        // interpreters. A 0 return means the interpreters loaded.
        return try {
            mInterpreters = mModel?.loadModels()
            0
        } catch (e: Exception) {
            -3
        }
    }

    /** 执行 */
    override fun run() {
        // 起始下标
        var index = AiTuTuMtk.seek
        while (index < this.inputBufferArray.size) {
            // 每次处理的索引
            index = AiTuTuMtk.getIndex()
            AppLog.info(TAG ,"mtk $workName run begin index: $index")
            val model = this.mModel
            // Stays -1 when there is no model, and that -1 is still reported below for an in-range
            // index.
            var result = -1
            if (model != null) {
                if (!AiTuTuMtk.isStart) {
                    callback.onStart()
                }
                if (index < this.inputBufferArray.size && index < this.outputBufferArray.size) {
                    try {
                        // 执行模型
                        model.runModels(this.mInterpreters, this.inputBufferArray[index], this.outputBufferArray[index])
                        result = 0
                    } catch (e: Exception) {
                        AppLog.error(TAG ,"mtk $workName run", e)
                        // the failed frame is reported, and a fresh run of this worker takes the
                        // remaining frames in place of this loop
                        callback.onCallback(result, mCallbackType, index)
                        executorService?.execute(this)
                        // Returning here skips onStop for this run. Only a run that leaves the
                        // loop normally calls onStop.
                        return
                    }
                }
            }
            if (index < this.inputBufferArray.size && index < this.outputBufferArray.size)  {
                AppLog.info(TAG, "mtk $workName run end index: $index")
                callback.onCallback(result, mCallbackType, index)
            }
        }
        callback.onStop()
    }

    /** 资源回收 */
    fun release() {
        // Only the references are dropped; nothing here closes the model or the interpreters.
        this.mModel?.let {
            this.mModel = null
        }
        this.mInterpreters?.let {
            this.mInterpreters = null
        }
        System.gc() //此方法并不能保证GC真的会执行
    }
}
