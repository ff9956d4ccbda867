/*
 * On a successful swim upload reply, shows the server message, sets MyApplication.refreshMine and
 * marks the given record as uploaded in the local database.
 */
package com.dalvonix.guangliyongjing.ui.fragment

import android.content.Context
import android.widget.Toast
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.room.LoadSwim
import com.dalvonix.guangliyongjing.room.LoadSwimDatabase
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpLoadSwimCallBack(val loadSwim: LoadSwim, private val fragment: DeviceFragment, context: Context, clazz: Class<BaseBean>) :
    OkGoStringCallBack<BaseBean>(context, clazz, true) {
    override fun onSuccess2Bean(bean: BaseBean) {
        Toast.makeText(MyApplication.INSTANCE, bean.msg, Toast.LENGTH_SHORT).show()
        MyApplication.refreshMine = true
        // The flag is set and the record written on an IO coroutine, off the main thread; a null
        // database or DAO skips the write without error.
        CoroutineScope(Dispatchers.IO).launch {
            loadSwim.uploadResult = true
            LoadSwimDatabase.getInstance(MyApplication.INSTANCE)?.loadSwimDao()?.update(loadSwim)
        }
    }
}
