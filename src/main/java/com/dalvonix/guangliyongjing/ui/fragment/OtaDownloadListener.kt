/*
 * Acts only when a download finishes; the start, progress, error and remove callbacks do nothing.
 */
package com.dalvonix.guangliyongjing.ui.fragment

import com.blankj.utilcode.util.FileIOUtils
import com.dalvonix.guangliyongjing.bean.OTAUpgradeBean
import com.google.gson.Gson
import com.lzy.okgo.model.Progress
import com.lzy.okserver.download.DownloadListener
import java.io.File

class OtaDownloadListener(val url: String?,val fragment: DeviceFragment) : DownloadListener("DeviceFragment") {

    override fun onStart(progress: Progress?) {

    }

    override fun onProgress(progress: Progress?) {

    }

    override fun onError(progress: Progress?) {

    }

    override fun onFinish(file: File?, progress: Progress?) {
        // A null url means the file is read as JSON into the fragment's otaUpgradeBean; otherwise
        // its path goes to uploadOTA, or an empty string if file is null.
        if (url == null) {
            val json = FileIOUtils.readFile2String(file)
            val gson = Gson()
            fragment.otaUpgradeBean = gson.fromJson(json, OTAUpgradeBean::class.java)
        } else {
            fragment.uploadOTA(file?.path ?: "")
        }
    }

    override fun onRemove(progress: Progress?) {

    }
}
