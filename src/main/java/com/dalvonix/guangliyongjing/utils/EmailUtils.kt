package com.dalvonix.guangliyongjing.utils

private val EMAIL = Regex("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")

/** Whether [email] has the form of an e-mail address. */
fun isEmail(email: String?): Boolean = email != null && EMAIL.matches(email)
