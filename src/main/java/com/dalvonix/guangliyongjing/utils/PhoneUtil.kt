package com.dalvonix.guangliyongjing.utils

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.dalvonix.guangliyongjing.bean.PhoneBean

/** Reads the phone book; needs READ_CONTACTS. */
class PhoneUtil(private val context: Context) {
    /** Every contact's number, spaces and dashes taken out, with the contact's name. */
    fun getPhone(): List<PhoneBean> {
        val list = ArrayList<PhoneBean>()
        context.contentResolver.query(
            Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null
        )?.use {
            while (it.moveToNext()) {
                val number = it.getString(1) ?: continue
                list.add(PhoneBean(it.getString(0) ?: "", number.replace(" ", "").replace("-", "")))
            }
        }
        return list
    }
}
