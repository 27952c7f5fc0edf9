package app.util

import android.content.Context
import android.widget.Toast
import com.example.ai.entity.ObjectLabel
import com.example.aibenchmark.R
import com.example.aibenchmark.ui.model.entity.Image
import com.example.aibenchmark.ui.model.entity.ImageGroup
import yu.ZipUtil
import java.io.File

/**
 * The installed data pack (AppConfig.getAIDataDir): images/ holds one folder per group, named so
 * that they sort in group order, the last for wrong answers; images.json names the test images
 * in the order of their pretreated frames, each with the group it belongs to.
 */
object InstallHelper {

    private val TAG = InstallHelper::class.java.simpleName

    /**
     * Unzips the downloaded pack in place of the installed one and removes the zip; isAppear
     * tells the user how it went.
     */
    fun install(context: Context, isAppear: Boolean): Boolean {
        val zip = AppConfig.getAIZip(context)
        val dataDir = AppConfig.getAIDataDir(context)
        FileHelper.deleteDir(dataDir)
        val ok = File(zip).exists() && ZipUtil.unZipFolder(zip, dataDir)
        if (ok) File(zip).delete()
        AppLog.info(TAG, "install $ok")
        if (isAppear) {
            Toast.makeText(context, if (ok) R.string.resources_installed else R.string.resources_install_failed, Toast.LENGTH_SHORT).show()
        }
        return ok
    }

    /**
     * The groups, each with its images, in group order; a folder is named by its order, '_' and
     * the group's name.
     */
    fun getGroups(context: Context): List<ImageGroup> {
        val folders = File(AppConfig.getImagesDir(context)).listFiles { f -> f.isDirectory }?.sortedBy { it.name } ?: return emptyList()
        return folders.map { folder ->
            ImageGroup(folder.name.substringAfter('_'), folder.listFiles { f -> f.isFile }?.sortedBy { it.name }?.map { Image(it.name, it.path) })
        }
    }

    /**
     * The images of all groups; inVerifyOrder keeps only the test images, in the order of the
     * frames (images.json), shuffle mixes them.
     */
    fun getImages(context: Context, shuffle: Boolean, inVerifyOrder: Boolean): ArrayList<Image>? {
        val all = getGroups(context).flatMap { it.images ?: emptyList() }
        val images = if (inVerifyOrder) {
            getSelectedLabels(context)?.mapNotNull { label -> all.firstOrNull { it.name == label.name } } ?: return null
        } else all
        return ArrayList(if (shuffle) images.shuffled() else images)
    }

    /** The classes of the classification model, by class index. */
    fun getLabels(context: Context): ArrayList<ObjectLabel>? =
        JsonUtil.parseList(IoUtil.readFile(AppConfig.getLabelsInceptionV3JsonFilePath(context), false), ObjectLabel::class.java)?.let { ArrayList(it) }

    /** The expected answers: per test image (by name), its group. */
    fun getSelectedLabels(context: Context): ArrayList<ObjectLabel>? =
        JsonUtil.parseList(IoUtil.readFile(AppConfig.getImagesVerifyJsonFilePath(context), false), ObjectLabel::class.java)?.let { ArrayList(it) }
}
