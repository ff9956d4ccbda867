/*
 * OkGo string callback base that shows a loading dialog for the request and adds user-token and
 * language headers. It parses the body into clazz with json and passes the bean to the subclass
 * through onSuccess2Bean. A null response or a failed parse goes to onError instead. OkGo calls
 * onStart first, then onSuccess or onError, and then onFinish.
 */
package com.dalvonix.hongganji.net.httpcomponent

import android.content.Context
import android.util.Log
import com.dalvonix.guangliyongjing.MyApplication
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.json
import com.dalvonix.guangliyongjing.utils.showOffDialog

abstract class OkGoStringCallBack<S> (val context: Context,val clazz:Class<S>,val openDialog:Boolean=true):StringCallback(){
    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
        super.onStart(request)
        if (openDialog)
            showOffDialog(context)
        request?.headers("user-token",MyApplication.getCookie(context))
        // Any language value other than "EN" sends "ch".
        if (MyApplication.getLanguage(context)=="EN"){
            request?.headers("language","en")
        }else{
            request?.headers("language","ch")
        }
    }
    override fun onSuccess(response: Response<String>?) {
        if (response == null) {
            // A null response goes to onError with null, which only logs it here.
            onError(null)
            return
        }
        Log.e("解析结果",response.body().toString())
        val bean = json(context,response.body(),clazz)
        if (bean!=null){
            onSuccess2Bean(bean)
        }
        else{
            // The exception is attached to the response, so an onError override can read the raw
            // body that failed to parse.
            response.setException(java.lang.IllegalStateException("json 解析出错---返回---" + response.body()))
            onError(response)
        }

    }

    override fun onFinish() {
        super.onFinish()
        // Only a request that showed the dialog dismisses it, so one without leaves another's.
        if (openDialog)
            dissMissOffDialog()
    }

    /**
     * Subclasses get only successfully parsed, non-null beans.
     */
    abstract fun onSuccess2Bean(bean:S)
    /**
     * The base only calls super and logs the null case, so handling errors is left to subclasses.
     */
    override fun onError(response: Response<String>?) {
        super.onError(response)
        if (response==null){
            Log.e("asd","请求出错---返回null")
        }
    }
}
