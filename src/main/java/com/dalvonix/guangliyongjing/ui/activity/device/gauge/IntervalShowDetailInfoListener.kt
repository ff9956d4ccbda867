/*
 * Fills a NiceDialog's title and body text views from a numeric string code, then lets the cancel
 * area close the dialog. The constructor captures the code and the Interval used to resolve string
 * resources. The dialog library calls convertView when it builds the view; convertView clears both
 * text views first and then lets the matching branch set them. Codes "1" to "18" each pick a
 * title/body resource pair, and any other code leaves both views empty.
 */
package com.dalvonix.guangliyongjing.ui.activity.device.gauge

import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvonix.guangliyongjing.R
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

/**
 * The code is compared as an exact string, so values such as "01" or " 1" fall through to the else
 * branch and give a blank dialog.
 */
class IntervalShowDetailInfoListener(
    private val type: String,
    private val interval: Interval
) : ViewConvertListener() {
    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        // Both views are cleared before the when, so an unmatched code shows empty text instead of
        // whatever the layout holds.
        holder.getView<TextView>(R.id.tvTitle).text = ""
        holder.getView<TextView>(R.id.tvClick).text = ""

        // Each branch sets the title first and then the body, and several branches share
        // resources. For example, "13" and "17" show the same body, en_tips_261, under different
        // titles.
        when (type) {
            "1" -> {
                //亚临界强度
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_239)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_252)
            }

            "2" -> {
                //乳酸阈强度
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_242)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_253)
            }

            "3" -> {
                //最大摄氧量强度
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_243)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_254)
            }

            "4" -> {
                //乳酸耐受强度
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_244)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_255)
            }

            "5" -> {
                //磷酸原强度
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_245)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_256)
            }

            "6" -> {
                //速度耐力强度
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_246)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_257)
            }

            "7" -> {
                //动作速度强度
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_247)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_258)
            }

            "8" -> {
                //联赛详解
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_249)
                // "8" and "14" share the title en_tips_249 but show different bodies, en_tips_323
                // and en_tips_259, so the two codes cannot be swapped.
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_323)
            }

            "9" -> {
                //最大摄氧量运动
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_243)
                // Codes "9" to "12" reuse the titles of "3", "5", "6" and "7" and pair them with
                // their own bodies, en_tips_324 to en_tips_327.
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_324)
            }

            "10" -> {
                //磷酸原运动
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_245)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_325)
            }

            "11" -> {
                //速度耐力运动
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_246)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_326)
            }

            "12" -> {
                //动作速度运动
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_247)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_327)
            }

            "13" -> {
                //体力分配
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_265)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_261)
            }

            "14" -> {
                //联赛详解
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_249)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_259)
            }

            "15" -> {
                //亚临界
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_239)
                // This pair is the same as the one for "1", but it is set separately, so editing
                // one branch leaves the other unchanged.
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_252)
            }

            "16" -> {
                //YMCA
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_250)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_260)
            }

            "17" -> {
                //疯狂乳酸箭头
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_251)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_261)
            }

            "18" -> {
                //心率分析项目
                holder.getView<TextView>(R.id.tvTitle).text =
                    interval.getString(R.string.en_tips_240)
                holder.getView<TextView>(R.id.tvClick).text =
                    interval.getString(R.string.en_tips_266)
            }

            else -> {

            }
        }

        // The close listener is attached after the when for every code, unmatched ones included,
        // so rlCancel can always dismiss the dialog.
        holder.getView<RelativeLayout>(R.id.rlCancel).setOnClickListener {
            dialog.dismiss()
        }
    }

}
