/*
 * Shows one swim record from the circle feed with its owner, stats, comments and likes, and lets
 * the viewer like it, comment on it, report or unfollow the owner, and open related screens.
 * startAction reads the record id and mode from the launch intent, wires the click handlers,
 * builds both adapters and then starts getDetail, getCommentList and getLikeList, whose callbacks
 * fill the views. getDetail's callback stores detailBean, userId, detailId, detailType, likeNum,
 * commentNum and isLike, which sharing, reporting, unfollowing, content edits and like toggling
 * later read, so those actions depend on that request having returned. Comment and like changes
 * update the local counters first and then reload the lists from the server, and like state is
 * also copied into MyApplication fields for other screens.
 */
package com.dalvonix.guangliyongjing.ui.activity.circle

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.adapter.CommentAdapter
import com.dalvonix.guangliyongjing.adapter.GiveLikeAdapter
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.CommentBean
import com.dalvonix.guangliyongjing.bean.LikeListBean
import com.dalvonix.guangliyongjing.bean.SwimDetailBean
import com.dalvonix.guangliyongjing.bean.WxShareBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.view.CirclePercentView
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class CircleDetail2Activity : BaseActivity() {
	/**
	 * Adapter over listPl, created in createAdapter; getCommentList's callback dereferences it
	 * with !!, so createAdapter must run before any comment request.
	 */
	var adapterPl: CommentAdapter? = null
	var adapterDz: GiveLikeAdapter? = null
	/**
	 * Logo decoded once in startAction and used by initSend as the share thumbnail.
	 */
	private var bitmap: Bitmap? = null
	/**
	 * Created in startAction; initSend dereferences it with !!.
	 */
	private var api: IWXAPI? = null

	/**
	 * Null until getDetail succeeds; the share handler returns early while it is null.
	 */
	var detailBean: SwimDetailBean? = null
	/**
	 * Seeded by getDetail's callback; setLike reads it to decide whether the next tap counts as a
	 * like or an unlike.
	 */
	var isLike = false
	/**
	 * Like and comment counts start from the server values in getDetail and are then adjusted
	 * locally by setLike and setComment rather than re-read.
	 */
	var likeNum = 0
	var commentNum = 0

	/**
	 * Backing list for adapterPl; getCommentList clears it on a refresh and appends to it on
	 * load-more.
	 */
	val listPl: MutableList<CommentBean.DataBeanX.DataBean> by lazy { mutableListOf() }
	/**
	 * Backing list for adapterDz, holding at most seven likers from the first page.
	 */
	val listDz: MutableList<LikeListBean.DataBeanX.DataBean> by lazy { mutableListOf() }

	/**
	 * Filled from getDetail as info_id and type; modContext sends them back, so it only works
	 * after the detail has loaded.
	 */
	var detailId = ""
	var detailType = ""

	/**
	 * Record id taken from the launch intent; it is sent by the detail, comment and like requests
	 * and forwarded to the data, like-list and share screens.
	 */
	private var id = ""
	private var typeName = ""
	private var isFollow = true

	/**
	 * Owner's user id from getDetail; cancelAttention sends it as user_id and the report row
	 * passes it on as "id".
	 */
	var userId: String = ""
	/**
	 * One-based comment page; load-more increments it before the request, and setComment resets it
	 * to 1.
	 */
	var page = 1

	override fun bindLayout(): Int {
		return R.layout.activity_circle_detail2
	}

	override fun startAction() {
		QMUIStatusBarHelper.setStatusBarLightMode(this)
		findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
		findViewById<TextView>(R.id.tv_head_content).text =
			resources.getString(R.string.en_tips_125)
		api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", true);
		bitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo);

		if (intent != null) {
			// The string template turns a missing extra into the text "null", so id is never
			// null and that text would be sent as the id.
			id = "${intent.getStringExtra("id")}"
			typeName = "${intent.getStringExtra("type_name")}"
			val type = "${intent.getStringExtra("type")}"
			// "attention" shows the more button and a styled right-hand header button, "mine"
			// hides the more button and the iv_head image, and any other value leaves the layout's
			// defaults.
			when (type) {
				"attention" -> {
					findViewById<RelativeLayout>(R.id.rlMore).visibility = View.VISIBLE
					findViewById<TextView>(R.id.tv_head_content_right).setBackgroundResource(R.mipmap.btn_bg_true)
					findViewById<TextView>(R.id.tv_head_content_right).setTextColor(
						resources.getColor(
							R.color.purple_200
						)
					)
					findViewById<TextView>(R.id.tv_head_content_right).text =
						getString(R.string.en_tips_289)
					isFollow = true
				}
				"mine" -> {
					findViewById<RelativeLayout>(R.id.rlMore).visibility = View.GONE
					findViewById<ImageView>(R.id.iv_head).visibility = View.GONE
					isFollow = false
				}

			}
		}

		findViewById<TextView>(R.id.tv_head_content_right).setOnClickListener {
			// 取消关注
			showSureDeleteDialog()
		}

		findViewById<LinearLayout>(R.id.llDataDetail).setOnClickListener {
			// Assigns the activity's own intent property, so after this tap getIntent returns this
			// outgoing Intent; the launch extras have already been read above.
			intent = Intent(this, DataDetailDrActivity::class.java)
			intent.putExtra("type_name", typeName)
			intent.putExtra("id", id)
			intent.putExtra("type", "other")
			startActivity(intent)
		}

		findViewById<TextView>(R.id.tvLike).setOnClickListener {
			intent = Intent(this, GiveLikeListActivity::class.java)
			// likeNum is passed as an Int extra, not a string.
			intent.putExtra("likeNum", likeNum)
			intent.putExtra("id", id)
			startActivity(intent)
		}

		findViewById<LinearLayout>(R.id.llLike).setOnClickListener {
			setLike()
		}

		findViewById<LinearLayout>(R.id.llShare).setOnClickListener {
			// A tap before getDetail has finished does nothing; the detail needs at least one
			// entry in data_arrs.
			if (detailBean == null) return@setOnClickListener
			val intent = Intent(mContext, ShareActivity::class.java)
			intent.putExtra("place", detailBean!!.data.type_name.toString())
			intent.putExtra("userName", detailBean!!.data.user_nickname.toString())
			intent.putExtra("createTime", detailBean!!.data.info.create_time.toString())
			intent.putExtra("headImg", detailBean!!.data.head_img.toString())
			intent.putExtra(
				"unit",
				detailBean!!.data.info.data_arrs[0].unit.toString()
			)
			intent.putExtra(
				"swimTime",
				detailBean!!.data.info.swim_time_format.toString()
			)
			intent.putExtra("swimLength", detailBean!!.data.info.distance.toString())
			intent.putExtra("swimCal", detailBean!!.data.info.swim_cal.toString())
			startActivity(intent)
		}

		findViewById<RelativeLayout>(R.id.rlMore).setOnClickListener {
			showMoreDialog()
		}

		findViewById<LinearLayout>(R.id.llContent).setOnClickListener {
			showContentDialog()
		}

		// Pull-to-refresh is off, so onRefresh never fires and only load-more fetches further
		// comment pages.
		findViewById<SmartRefreshLayout>(R.id.smart).setEnableRefresh(false)
		findViewById<SmartRefreshLayout>(R.id.smart).setOnRefreshLoadMoreListener(object :
			OnRefreshLoadMoreListener {
			override fun onRefresh(refreshLayout: RefreshLayout) {}
			override fun onLoadMore(refreshLayout: RefreshLayout) {
				// Incremented before the request so getCommentList asks for the next page; its
				// onError undoes this.
				page++
				getCommentList(false)
			}
		})

		// Initial ring value, overwritten by getDetail's callback once the record arrives.
		findViewById<CirclePercentView>(R.id.cpvDistance).setPercentage(60.2f)

		// Must precede the requests below, because their callbacks dereference adapterPl and
		// adapterDz with !!.
		createAdapter()

		if (id != null) {
			// Each request fills only its own views, so the order in which they complete does not
			// affect the rendering.
			getDetail()
			getCommentList(true)
			getLikeList()
		}
	}

	/**
	 * The comment list's layout manager refuses vertical scrolling, so that RecyclerView never
	 * scrolls itself and page scrolling is left to its parent views; the likers row scrolls
	 * horizontally.
	 */
	private fun createAdapter() {
		adapterPl = CommentAdapter(listPl, this)
		findViewById<RecyclerView>(R.id.recyclerPl).layoutManager =
			object : LinearLayoutManager(this) {
				override fun canScrollVertically(): Boolean {
					return false
				}
			}
		findViewById<RecyclerView>(R.id.recyclerPl).adapter = adapterPl

		adapterDz = GiveLikeAdapter(listDz, this)
		val layoutManager = LinearLayoutManager(this)
		layoutManager.orientation = LinearLayoutManager.HORIZONTAL
		findViewById<RecyclerView>(R.id.recyclerDz).layoutManager = layoutManager
		findViewById<RecyclerView>(R.id.recyclerDz).adapter = adapterDz
	}

	private fun getDetail() {
		val map: MutableMap<String, String> = HashMap()
		map["id"] = id
		// The body is the JSON object {"id": id}; the other requests build their bodies the same
		// way from a string map.
		val body: String = Gson().toJson(map).toString()
		UserMapper.getMySwimDetail(
			body,
			object : OkGoStringCallBack<SwimDetailBean>(
				this,
				SwimDetailBean::class.java,
				false
			) {
				@SuppressLint("SetTextI18n")
				override fun onSuccess2Bean(bean: SwimDetailBean) {
					detailBean = bean
					// The string template turns a null user_id into the text "null" rather than
					// failing.
					userId = "${bean.data.user_id}"

					detailId = "${bean.data.info_id}"
					detailType = "${bean.data.type}"

					// 头像
					val headImg = bean.data.head_img
					Glide.with(context)
						.load(headImg)
						.into(findViewById<CircleImageView>(R.id.ivHead))
					findViewById<TextView>(R.id.tvName).text =
						bean.data.user_nickname
					findViewById<TextView>(R.id.tvContent).text = bean.data.time_str

					// 标签
					val typeName = bean.data.type_name
					// Only these two type_name values set tvRight1; any other value leaves its
					// layout text in place.
					if (typeName == "叠绕模式") {
						findViewById<TextView>(R.id.tvRight1).text = getString(R.string.en_tips_86)
					} else if (typeName == "间歇模式") {
						findViewById<TextView>(R.id.tvRight1).text = getString(R.string.en_tips_87)
					}
					findViewById<TextView>(R.id.tvRight2).text =
						bean.data.info.pool_length.toString() + bean.data.info.data_arrs[0].unit + "  " + getString(
							R.string.en_tips_85
						)
					findViewById<TextView>(R.id.tvRight3).text =
						bean.data.info.swim_time_format
					findViewById<TextView>(R.id.tvRight4).text =
						bean.data.info.swim_cal.toString() + "cal"

					// 时间
					findViewById<TextView>(R.id.tvDate).text = bean.data.info.create_time

					// 评论数
					findViewById<TextView>(R.id.tvPlNum).text =
						"" + bean.data.comments_number
					findViewById<TextView>(R.id.tvCommentNum).text =
						bean.data.comments_number.toString() + getString(R.string.en_tips_126)
					commentNum = bean.data.comments_number
					// 收藏数
					findViewById<TextView>(R.id.tvScNum).text = "" + bean.data.like_number
					findViewById<TextView>(R.id.tvLike).text =
						bean.data.like_number.toString() + getString(R.string.en_tips_127)
					likeNum = bean.data.like_number
					// An is_zan of 0 means not liked; any other value is treated as liked.
					if (bean.data.is_zan == 0) {
						isLike = false
						findViewById<ImageView>(R.id.ivLike).setImageResource(
							R.mipmap.sc_icon
						)
					} else {
						isLike = true
						findViewById<ImageView>(R.id.ivLike).setImageResource(
							R.mipmap.sc_icon_t
						)
					}
					MyApplication.isLikeMine = isLike

					// 圆环百分比，数字
					// 百分比分子等于当前值的距离，分母等于5000
					val distance = bean.data.info.distance
					// Percent is distance*100/5000, capped at 100 once distance exceeds 5000; e.g.
					// 1250 gives 25 and 6000 gives 100.
					if (distance > 5000) {
						findViewById<CirclePercentView>(R.id.cpvDistance).setPercentage(100f)
					} else {
						val numer = distance * 100 / 5000
						findViewById<CirclePercentView>(R.id.cpvDistance).setPercentage(numer.toFloat())
					}
					findViewById<TextView>(R.id.tvLength).text = "" + distance
					// Only the unit "m" shows "m"; every other unit shows "y".
					if (bean.data.info.data_arrs[0].unit == "m") {
						findViewById<TextView>(R.id.tvUnit).text = "m"
					} else {
						findViewById<TextView>(R.id.tvUnit).text = "y"
					}


				}
			}
		)
	}

	/**
	 * Sends the edited text with the info_id and type stored by getDetail, and on success writes
	 * the new text into tvContent without reloading the record.
	 */
	private fun modContext(content: String) {
		val map: MutableMap<String, String> = HashMap()
		map["info_id"] = detailId
		map["type"] = detailType
		map["content"] = content
		val body: String = Gson().toJson(map).toString()
		UserMapper.modDetailContext(
			body,
			object : OkGoStringCallBack<BaseBean>(
				this,
				BaseBean::class.java,
				true
			) {
				@SuppressLint("SetTextI18n")
				override fun onSuccess2Bean(bean: BaseBean) {
					Toast.makeText(this@CircleDetail2Activity, "修改成功", Toast.LENGTH_SHORT).show()
					findViewById<TextView>(R.id.tvContent).text = content
				}
			}
		)
	}

	/**
	 * After a successful post it clears the input, bumps commentNum by one instead of re-reading
	 * the count, and reloads page 1 with isRefresh true so the new comment appears in a freshly
	 * replaced list.
	 */
	private fun setComment(content: String) {
		val map: MutableMap<String, String> = HashMap()
		map["id"] = id
		map["content"] = content
		val body: String = Gson().toJson(map).toString()
		UserMapper.sendComment(
			body,
			object : OkGoStringCallBack<BaseBean>(
				this,
				BaseBean::class.java,
				false
			) {
				@SuppressLint("SetTextI18n")
				override fun onSuccess2Bean(bean: BaseBean) {
					val msg = bean.msg
					Toast.makeText(this@CircleDetail2Activity, msg, Toast.LENGTH_SHORT).show()
					findViewById<TextView>(R.id.etContent).text = ""
					commentNum++
					findViewById<TextView>(R.id.tvPlNum).text = commentNum.toString()
					findViewById<TextView>(R.id.tvCommentNum).text =
						commentNum.toString() + getString(R.string.en_tips_126)

					page = 1
					getCommentList(true)
				}
			}
		)
	}

	/**
	 * With isRefresh true the list is replaced by the returned page; with false the page is
	 * appended. Both paths end the refresh and load-more spinners.
	 */
	fun getCommentList(isRefresh: Boolean) {
		val map: MutableMap<String, String> = HashMap()
		map["id"] = id
		map["page"] = page.toString()
		val body: String = Gson().toJson(map).toString()
		UserMapper.getCommentList(
			body,
			object : OkGoStringCallBack<CommentBean>(
				this,
				CommentBean::class.java,
				true
			) {
				@SuppressLint("SetTextI18n")
				override fun onSuccess2Bean(bean: CommentBean) {
					findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
					findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
					if (isRefresh) {
						listPl.clear()
					}
					listPl.addAll(bean.data.data)
					// Checked after merging, so an empty later page keeps earlier comments visible
					// and the empty text appears only when no comments are held at all.
					if (listPl.size == 0) {
						findViewById<RecyclerView>(R.id.recyclerPl).visibility = View.GONE
						findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
					} else {
						findViewById<RecyclerView>(R.id.recyclerPl).visibility = View.VISIBLE
						findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
					}
					adapterPl!!.notifyDataSetChanged()
				}

				override fun onError(response: Response<String>?) {
					super.onError(response)
					// A failed load-more asks for the same page again next time.
					if (!isRefresh) page--
					findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
					findViewById<SmartRefreshLayout>(R.id.smart).finishLoadMore()
				}
			}
		)
	}

	/**
	 * The same request is sent for liking and unliking; on success the local state flips from the
	 * current isLike, e.g. not liked with likeNum 3 becomes liked with 4 and plays the click
	 * animation, while liked with 3 becomes unliked with 2.
	 */
	private fun setLike() {
		val map: MutableMap<String, String> = HashMap()
		map["id"] = id
		val body: String = Gson().toJson(map).toString()
		UserMapper.setLike(
			body,
			object : OkGoStringCallBack<BaseBean>(
				this,
				BaseBean::class.java,
				false
			) {
				@SuppressLint("SetTextI18n")
				override fun onSuccess2Bean(bean: BaseBean) {
					val msg = bean.msg
					Toast.makeText(this@CircleDetail2Activity, msg, Toast.LENGTH_SHORT).show()
					if (isLike == true) {
						isLike = false
						likeNum -= 1
						findViewById<TextView>(R.id.tvLike).text = "$likeNum" + getString(R.string.en_tips_127)
						findViewById<TextView>(R.id.tvScNum).text = likeNum.toString()
						findViewById<ImageView>(R.id.ivLike).setImageResource(
							R.mipmap.sc_icon
						)
					} else {
						isLike = true
						likeNum += 1
						findViewById<TextView>(R.id.tvLike).text = "$likeNum" + getString(R.string.en_tips_127)
						findViewById<TextView>(R.id.tvScNum).text = likeNum.toString()
						findViewById<ImageView>(R.id.ivLike).setImageResource(
							R.mipmap.sc_icon_t
						)
						val animation = AnimationUtils.loadAnimation(this@CircleDetail2Activity, R.anim.anim_like_click)
						findViewById<ImageView>(R.id.ivLike).startAnimation(animation)
					}
					// Reloads the likers row so it matches the new state, then publishes the
					// refresh flag, count and state through MyApplication.
					getLikeList()
					MyApplication.isRefreshDz = true
					MyApplication.refreshLikeNum = likeNum
					MyApplication.isLikeMine = isLike
				}
			}
		)
	}

	/**
	 * Always asks for page 1 and replaces listDz with at most the first seven likers.
	 */
	fun getLikeList() {
		val map: MutableMap<String, String> = HashMap()
		map["id"] = id
		map["page"] = "1"
		val body: String = Gson().toJson(map).toString()
		UserMapper.getLikeList(
			body,
			object : OkGoStringCallBack<LikeListBean>(
				this,
				LikeListBean::class.java,
				false
			) {
				@SuppressLint("SetTextI18n")
				override fun onSuccess2Bean(bean: LikeListBean) {
					listDz.clear()
					if (bean.data.data.size > 0) {
						if (bean.data.data.size > 6) {
							// 最多显示前7个
							var index = 0
							// Takes indices 0 through 6, i.e. seven entries; e.g. ten likers keep
							// entries 0–6, and six or fewer are copied whole.
							while (index <= 6) {
								listDz.add(bean.data.data[index++])
							}
						} else {
							listDz.addAll(bean.data.data)
						}
					}
					adapterDz!!.notifyDataSetChanged()
				}
			}
		)
	}

	/**
	 * Sends the owner's user_id to attentionTo; on success it posts the string "isRefreshCircle"
	 * on the default EventBus for String subscribers and closes this screen.
	 */
	private fun cancelAttention() {
		val map: MutableMap<String, String> = HashMap()
		map["user_id"] = userId
		val body: String = Gson().toJson(map).toString()
		UserMapper.attentionTo(
			body,
			object : OkGoStringCallBack<BaseBean>(
				this,
				BaseBean::class.java,
				false
			) {
				@SuppressLint("SetTextI18n")
				override fun onSuccess2Bean(bean: BaseBean) {
					val msg = bean.msg
					Toast.makeText(this@CircleDetail2Activity, msg, Toast.LENGTH_SHORT).show()
					EventBus.getDefault().post("isRefreshCircle")
					finish()
				}
			}
		)
	}

	// 举报
	private fun showMoreDialog() {
		// Bottom sheet with report and cancel rows; the report row passes the owner's userId, not
		// the record id, to ReportActivity.
		NiceDialog.init()
			.setLayoutId(R.layout.popup_report_dialog)
			.setConvertListener(object : ViewConvertListener() {
				override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
					holder.getView<View>(R.id.tvReport).setOnClickListener {
						val intent =
							Intent(this@CircleDetail2Activity, ReportActivity::class.java)
						intent.putExtra("id", userId)
						startActivity(intent)
						dialog.dismiss()
					}
					holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
				}
			})
			.setDimAmount(0.3f)
			.setGravity(Gravity.BOTTOM)
			.setOutCancel(true)
			.show(supportFragmentManager)
	}

	// 评论
	@SuppressLint("SetTextI18n")
	private fun showContentDialog() {
		// Bottom sheet with a text field whose confirm button posts the text through setComment.
		NiceDialog.init()
			.setLayoutId(R.layout.popup_mod_comment)
			.setConvertListener(object : ViewConvertListener() {
				override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
					val etContent = holder.getView<EditText>(R.id.etContent)

					// 模拟点击输入框
					CoroutineScope(Dispatchers.Main).launch {
						withContext(Dispatchers.IO) {
							// 延迟100毫秒
							delay(100)
						}
						etContent.isFocusable = true
						etContent.isFocusableInTouchMode = true
						etContent.requestFocus()
						val inputManager: InputMethodManager =
							etContent.context.getSystemService(Context.INPUT_METHOD_SERVICE)
								as InputMethodManager
						inputManager.showSoftInput(etContent, 0)
					}

					holder.getView<View>(R.id.tvOk).setOnClickListener {
						val content = etContent.text.toString()
						// Empty input only shows a hint toast and sends nothing; the dialog is
						// dismissed in both cases.
						if (content.isEmpty()) {
							Toast.makeText(
								this@CircleDetail2Activity,
								getString(R.string.en_tips_299),
								Toast.LENGTH_SHORT
							).show()
						} else {
							setComment(content)
						}
						dialog.dismiss()
					}
				}
			})
			.setDimAmount(0.3f)
			.setGravity(Gravity.BOTTOM)
			.setOutCancel(true)
			.show(supportFragmentManager)
	}

	/**
	 * The first two rows share a web page through initSend, one to a chat (isCircle false) and one
	 * to the timeline (isCircle true).
	 */
	private fun showShareDialog() {
		NiceDialog.init()
			.setLayoutId(R.layout.popup_share)
			.setConvertListener(object : ViewConvertListener() {
				override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
					holder.getView<View>(R.id.rlWx).setOnClickListener {
						val webPage = WXWebpageObject()
						val bean = WxShareBean()

						webPage.webpageUrl = "http://www.baidu.com"
						initSend(webPage, false, bean)
						dialog.dismiss()
					}

					holder.getView<View>(R.id.rlCircle).setOnClickListener {
						val webPage = WXWebpageObject()
						val bean = WxShareBean()

						webPage.webpageUrl = "http://www.baidu.com"
						initSend(webPage, true, bean)
						dialog.dismiss()
					}

					holder.getView<View>(R.id.rlDingd).setOnClickListener {

					}

					holder.getView<View>(R.id.rlFb).setOnClickListener {

					}

					holder.getView<View>(R.id.rlCopy).setOnClickListener {

					}

					holder.getView<View>(R.id.tvCancel).setOnClickListener {
						dialog.dismiss()
					}
				}
			})
			.setDimAmount(0.3f)
			.setGravity(Gravity.BOTTOM)
			.setOutCancel(true)
			.show(supportFragmentManager)
	}

	private fun showSureDeleteDialog() {
		NiceDialog.init()
			.setLayoutId(R.layout.popup_cancel_attention)
			.setConvertListener(object : ViewConvertListener() {
				override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
					holder.getView<View>(R.id.tvConfirm).setOnClickListener {
						cancelAttention()
						dialog.dismiss()
					}
					holder.getView<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
				}
			})
			.setDimAmount(0.3f)
			.setGravity(Gravity.CENTER)
			.setOutCancel(true)
			.show(supportFragmentManager)
	}

	/**
	 * Falls back to a default title and description when the bean's fields are null or empty,
	 * attaches the logo bitmap as the thumbnail, and picks the timeline scene when isCircle is
	 * true and the chat scene otherwise.
	 */
	private fun initSend(webpage: WXMediaMessage.IMediaObject, isCircle: Boolean, bean: WxShareBean) {
		val msg = WXMediaMessage(webpage)
		if (bean.title.isNullOrEmpty()) {
			msg.title = "Swim"
		} else {
			msg.title = bean.title
		}

		if (bean.content.isNullOrEmpty()) {
			msg.description = "分享"
		} else {
			msg.description = bean.content
		}

		msg.setThumbImage(bitmap)
		val req: SendMessageToWX.Req = SendMessageToWX.Req()
		req.transaction = buildTransaction("webpage")
		req.message = msg
		if (isCircle) req.scene =
			SendMessageToWX.Req.WXSceneTimeline else req.scene = SendMessageToWX.Req.WXSceneSession
		api!!.sendReq(req)
	}

	/**
	 * Returns the type followed by the current time in milliseconds, e.g. "webpage" plus that
	 * number, or the time alone when type is null, so each send gets its own transaction string.
	 */
	private fun buildTransaction(type: String?): String {
		return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
	}
}
