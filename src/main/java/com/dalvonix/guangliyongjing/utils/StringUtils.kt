package com.dalvonix.guangliyongjing.utils

import android.text.InputFilter
import android.widget.EditText
import com.google.gson.Gson

object StringUtils {
    /** A mainland mobile number: 11 digits starting with 1 and 3-9. */
    @JvmStatic
    fun isPhone(phone: String?): Boolean = phone != null && Regex("1[3-9]\\d{9}").matches(phone)

    /** Keeps spaces out of [editText] and its text to at most [maxLength] characters. */
    @JvmStatic
    fun setEditTextInputSpace(editText: EditText, maxLength: Int) {
        val noSpace = InputFilter { source, _, _, _, _, _ ->
            if (source.contains(" ")) source.toString().replace(" ", "") else null
        }
        editText.filters = arrayOf(noSpace, InputFilter.LengthFilter(maxLength))
    }

    /** The list as JSON text. */
    @JvmStatic
    fun listToString(list: List<*>): String = Gson().toJson(list)
}
