/*
 * Base for fragments. A subclass names its layout and fills two hooks, and gets a context and a
 * permission flow in return. The order is attach (mContext set), view inflated, optional EventBus
 * registration, onInitView, then onInitData. getPermissions does not trust the lists the request
 * callback hands back: after the request it checks the whole list again and then calls
 * doSomeThings or showPermissionsDialog.
 */
package com.dalvonix.guangliyongjing.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import org.greenrobot.eventbus.EventBus

/**
 * Inflates getLayoutResource(), then calls onInitView and onInitData once the view exists.
 * EventBus registration, when asked for, lasts as long as the view.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Set in onAttach; reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResource(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws when an object registers twice, so the check matters if a view is
        // created again while still registered.
        if (isNeedInitEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        onInitView(savedInstanceState)
        onInitData()
    }

    override fun onDestroyView() {
        // Unregistering before super stops events from reaching a fragment whose views are being
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    @LayoutRes
    abstract fun getLayoutResource(): Int

    abstract fun onInitView(savedInstanceState: Bundle?)

    abstract fun onInitData()

    protected open fun isNeedInitEventBus(): Boolean = false

    /** Runs doSomeThings(requestCode) once every permission is held, else showPermissionsDialog(). */
    fun getPermissions(requestCode: Int, permissions: List<String>) {
        if (AndPermission.hasPermission(mContext, permissions)) {
            doSomeThings(requestCode)
            return
        }
        // The rationale resumes at once, so the system request goes ahead without an explanation
        // step.
        AndPermission.with(requireActivity())
            .requestCode(requestCode)
            .permission(*permissions.toTypedArray())
            .rationale { _, rationale -> rationale.resume() }
            .callback(object : PermissionListener {
                // Both outcomes go through checkPermission, so a partial grant counts as a failure
                // because the whole list is checked again.
                override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                    checkPermission(requestCode, permissions)
                }

                override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                    checkPermission(requestCode, permissions)
                }
            })
            .start()
    }

    private fun checkPermission(requestCode: Int, permissions: List<String>) {
        // The result can arrive after the fragment has left its activity; then neither hook runs.
        if (!isAdded) return
        if (AndPermission.hasPermission(mContext, permissions)) doSomeThings(requestCode) else showPermissionsDialog()
    }

    open fun doSomeThings(requestCode: Int) {}

    open fun showPermissionsDialog() {}
}
