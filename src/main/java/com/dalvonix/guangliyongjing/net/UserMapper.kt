/*
 * Maps each backend call to one HTTP request through OkGo: url() joins the path to BASE_URL,
 * post() sends the caller's JSON text as the body, and get() sends nothing but the URL. Each call
 * hands its StringCallback to OkGo, which delivers the raw response text; turning it into beans is
 * left to the callback. Calls that take no arguments but change state post the empty object "{}".
 * Downloads use OkDownload instead and return a task with the listener already registered.
 */
package com.dalvonix.guangliyongjing.net

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import java.io.File

/** Every backend call: JSON bodies are POSTed, reads without arguments are GETs. */
object UserMapper {
    /** The backend's base address, from the system property "guangli.server". */
    @JvmStatic
    var BASE_URL: String = System.getProperty("guangli.server", "http://localhost:8808/")!!

    /**
     * Trailing slashes of the base are cut and exactly one slash is added before the path, so a
     * base with or without a final slash gives the same URL. Paths here carry no leading slash,
     * which would make two.
     */
    private fun url(path: String) = BASE_URL.trimEnd('/') + "/" + path

    /**
     * The body is the caller's JSON text as given; the mapper builds no JSON itself and adds no
     * parameters.
     */
    private fun post(path: String, json: String, cb: StringCallback) =
        OkGo.post<String>(url(path)).upJson(json).execute(cb)

    /**
     * Used here only for reads that take no arguments.
     */
    private fun get(path: String, cb: StringCallback) = OkGo.get<String>(url(path)).execute(cb)

    // Login and account
    fun getCode(json: String, cb: StringCallback) = post("user/sendCode", json, cb)
    fun getEmailCode(json: String, cb: StringCallback) = post("user/sendEmailCode", json, cb)
    fun loginCode(json: String, cb: StringCallback) = post("user/login", json, cb)
    fun wxLogin(json: String, cb: StringCallback) = post("user/wxLogin", json, cb)
    fun wxBindPhone(json: String, cb: StringCallback) = post("user/wxBindPhone", json, cb)
    fun bindJPush(json: String, cb: StringCallback) = post("user/bindPush", json, cb)
    fun setLanguage(json: String, cb: StringCallback) = post("user/language", json, cb)
    fun getLocation(json: String, cb: StringCallback) = post("user/location", json, cb)
    /**
     * No arguments are needed, yet the call is a POST with the empty JSON object as its body.
     */
    fun cancelAccount(cb: StringCallback) = post("user/cancel", "{}", cb)

    // Profile
    fun getUserInfo(json: String, cb: StringCallback) = post("user/info", json, cb)
    /**
     * The same path serves both ways: GET reads the profile and a POST of JSON writes it back.
     */
    fun getUserInfoDetail(cb: StringCallback) = get("user/detail", cb)
    fun modUserInfoDetail(json: String, cb: StringCallback) = post("user/detail", json, cb)
    /**
     * Each file becomes one multipart part, so three files go out under the keys file, file1 and
     * file2. An empty list still sends the request, with no file part.
     */
    fun upLoadImg(files: List<File>, cb: StringCallback) {
        val request = OkGo.post<String>(url("upload"))
        // One part per file; a key of its own each, since a request keeps one file per key.
        files.forEachIndexed { i, f -> request.params(if (i == 0) "file" else "file$i", f) }
        request.execute(cb)
    }

    // Texts
    fun getUserAgreement(cb: StringCallback) = get("text/agreement", cb)
    fun getPrivate(cb: StringCallback) = get("text/privacy", cb)
    fun getGuideUrl(cb: StringCallback) = get("text/guide", cb)

    // Settings
    fun getCircleStatus(cb: StringCallback) = get("settings/circle", cb)
    /**
     * No state is passed here: the body is "{}", so the resulting value is left to the server.
     */
    fun setCircleStatus(cb: StringCallback) = post("settings/circle/toggle", "{}", cb)
    /**
     * GET reads the push settings and a POST of JSON writes them, on the same path.
     */
    fun getPushStatus(cb: StringCallback) = get("settings/push", cb)
    fun setPushStatus(json: String, cb: StringCallback) = post("settings/push", json, cb)
    fun getBackList(cb: StringCallback) = get("blacklist/list", cb)
    /**
     * Adding and removing use two separate paths, each taking the caller's JSON.
     */
    fun setBacklist(json: String, cb: StringCallback) = post("blacklist/add", json, cb)
    fun deleteBackList(json: String, cb: StringCallback) = post("blacklist/remove", json, cb)
    fun setReport(json: String, cb: StringCallback) = post("report", json, cb)

    // Devices
    fun getDeviceBindStatus(json: String, cb: StringCallback) = post("device/status", json, cb)
    /**
     * Every device call posts the caller's JSON; none of them uses a GET.
     */
    fun bindDevice(json: String, cb: StringCallback) = post("device/bind", json, cb)
    fun getDeviceList(json: String, cb: StringCallback) = post("device/list", json, cb)
    fun deleteDevice(json: String, cb: StringCallback) = post("device/delete", json, cb)
    fun setPhone(json: String, cb: StringCallback) = post("device/call", json, cb)

    /** Downloads [url] (the OTA description or the firmware the description names). */
    fun downFile(url: String, listener: DownloadListener): DownloadTask? =
        OkDownload.request(url, OkGo.get<File>(url)).register(listener)

    // Swims and the circle
    fun upLoadSwimData(json: String, cb: StringCallback) = post("swim/upload", json, cb)
    fun getMySwimData(json: String, cb: StringCallback) = post("swim/list", json, cb)
    fun getMySwimDetail(json: String, cb: StringCallback) = post("swim/detail", json, cb)
    fun modDetailContext(json: String, cb: StringCallback) = post("swim/text", json, cb)
    fun deleteMySwim(json: String, cb: StringCallback) = post("swim/delete", json, cb)
    fun getCircleList(json: String, cb: StringCallback) = post("circle/list", json, cb)
    fun getRecommend(json: String, cb: StringCallback) = post("circle/recommend", json, cb)
    fun getRecommendList(json: String, cb: StringCallback) = post("circle/find", json, cb)
    fun setLike(json: String, cb: StringCallback) = post("circle/like", json, cb)
    fun getLikeList(json: String, cb: StringCallback) = post("circle/likes", json, cb)
    fun sendComment(json: String, cb: StringCallback) = post("circle/comment", json, cb)
    fun getCommentList(json: String, cb: StringCallback) = post("circle/comments", json, cb)
    fun attentionTo(json: String, cb: StringCallback) = post("follow", json, cb)
    fun getAttentionAndFansList(json: String, cb: StringCallback) = post("follow/list", json, cb)
    fun getMsgList(json: String, cb: StringCallback) = post("message/list", json, cb)

    // Targets and statistics
    fun setWeekTarget(json: String, cb: StringCallback) = post("target/set", json, cb)
    /**
     * The three target reads differ only in their path.
     */
    fun getWeekTarget(json: String, cb: StringCallback) = post("target/calorie", json, cb)
    fun getWeekTargetDis(json: String, cb: StringCallback) = post("target/distance", json, cb)
    fun getWeekTargetTime(json: String, cb: StringCallback) = post("target/time", json, cb)
    /**
     * Like cancelAccount, this is a POST whose body is "{}".
     */
    fun deleteTarget(cb: StringCallback) = post("target/delete", "{}", cb)
    fun getStatisticsData(json: String, cb: StringCallback) = post("statistics", json, cb)
}
