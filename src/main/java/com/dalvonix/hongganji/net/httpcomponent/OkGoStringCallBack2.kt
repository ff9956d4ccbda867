/*
 * Works the same way as OkGoStringCallBack, but sends no custom headers and parses the body with
 * json2. A parsed bean goes to onSuccess2Bean, while a null response or a failed parse goes to
 * onError. The dialog is shown in onStart and dismissed in onFinish when openDialog is true.
 */
package com.dalvonix.hongganji.net.httpcomponent

import android.content.Context
import android.util.Log
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.dalvonix.guangliyongjing.utils.dissMissOffDialog
import com.dalvonix.guangliyongjing.utils.json2
import com.dalvonix.guangliyongjing.utils.showOffDialog

abstract class OkGoStringCallBack2<S> (val context: Context,val clazz:Class<S>,val openDialog:Boolean=true):StringCallback(){
    /**
     * No user-token or language headers are set here.
     */
    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
        super.onStart(request)
        if (openDialog)
            showOffDialog(context)
    }
    override fun onSuccess(response: Response<String>?) {
        if (response == null) {
            onError(null)
            return
        }
        Log.e("解析结果",response.body().toString())
        // A null result from json2 is treated as a parse failure and goes to onError.
        val bean = json2(context,response.body(),clazz)
        if (bean!=null){
            onSuccess2Bean(bean)
        }
        else{
            // The raw body is put in the exception message so an onError override can inspect it.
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

    abstract fun onSuccess2Bean(bean:S)
    /**
     * Only the null case is logged, and subclasses override this to react to failures.
     */
    override fun onError(response: Response<String>?) {
        super.onError(response)
        if (response==null){
            Log.e("asd","请求出错---返回null")
        }
    }
}
