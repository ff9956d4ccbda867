/*
 * Feeds a RecyclerView of swim records, each showing the poster's avatar, nickname, result
 * figures, comment count and like count. getItemViewType picks the layout from the record's type
 * name. "开阔水域" uses the first layout, with time, stroke rate and calories. Every other name uses
 * the second layout, which adds a mode label, pool length, a distance ring and a unit. Taps on the
 * avatar, row, more button, share, like and data area all go to one OnItemClickListener with the
 * row's bind-time position, so the host must register it through setOnItemClickListener before the
 * user can tap.
 */
package com.dalvonix.guangliyongjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvonix.guangliyongjing.R;
import com.dalvonix.guangliyongjing.bean.MySwimBean;
import com.dalvonix.guangliyongjing.view.CirclePercentView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CircleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Held by reference, and each bind reads records straight from it, so the host must notify the
   * adapter after changing it.
   */
  private List<MySwimBean.DataBeanX.DataBean> list;
  private Context context;
  private final LayoutInflater inflater;
  private static final int ITEM_TYPE_ONE = 1;
  private static final int ITEM_TYPE_TWO = 2;
  /**
   * Single receiver for all tap callbacks. The handlers call it without a null check, so a tap
   * before setOnItemClickListener throws NullPointerException.
   */
  private OnItemClickListener onItemClickListener;

  /**
   * onLikeClick also passes the row's like ImageView, and onDetailClick is fired only by
   * second-layout rows.
   */
  public interface OnItemClickListener {
    void onItemClick(int position);

    void onHeadClick(int position);

    void onMoreClick(int position);

    void onLikeClick(int position, ImageView imageView);

    void onShareClick(int position);

    void onDetailClick(int position);
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }


  public CircleListAdapter(List<MySwimBean.DataBeanX.DataBean> list, Context context) {
    this.list = list;
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // getItemViewType returns only these two ids, so the null fallback is not reached.
    switch (viewType) {
      case ITEM_TYPE_ONE:
        return new MyViewHolder(inflater.inflate(R.layout.item_circle_type_1, parent, false));
      case ITEM_TYPE_TWO:
        return new MyViewHolderTwo(inflater.inflate(R.layout.item_circle_type_2, parent, false));
    }
    return null;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof MyViewHolder) {
      bindItemOneHolder((MyViewHolder) holder, position);
    } else if (holder instanceof MyViewHolderTwo) {
      bindItemTwoHolder((MyViewHolderTwo) holder, position);
    }
  }

  private void bindItemOneHolder(MyViewHolder holder, final int position) {


    // Glide loads the avatar asynchronously into the recycled ImageView; a later bind replaces the
    // earlier request for that view.
    String headImg = list.get(position).getHead_img();
    Glide.with(context).load(headImg).into(holder.ivHead);

    holder.tvName.setText(list.get(position).getUser_nickname());
    holder.tvContent.setText(list.get(position).getTime_str());
    holder.tvTime.setText(list.get(position).getInfo().getSwim_time_format());
    // Values are joined into plain strings: a stroke rate of 32 shows as "32  STRK/MIN" and 250
    // calories as "250cal".
    holder.tvSpeed.setText(list.get(position).getInfo().getStrk_min() + "  STRK/MIN");
    holder.tvConsume.setText(list.get(position).getInfo().getSwim_cal() + "cal");
    holder.tvDate.setText(list.get(position).getInfo().getCreate_time());
    // The empty-string prefix turns the count into text. Passing the int itself to setText would
    // make it be read as a string resource id.
    holder.tvPlNum.setText("" + list.get(position).getComments_number());
    holder.tvScNum.setText("" + list.get(position).getLike_number());
    // Only 1 counts as liked. Both branches set the image, so a recycled row never keeps the
    // previous row's like state.
    if (list.get(position).getIs_like() == 1) {
      holder.ivLike.setImageResource(R.mipmap.sc_icon_t);
    } else {
      holder.ivLike.setImageResource(R.mipmap.sc_icon);
    }

    // Each handler captures the position from this bind, so it reports where the row was when it
    // was last bound.
    holder.ivHead.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onHeadClick(position);
      }
    });

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onItemClick(position);
      }
    });

    holder.rlMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemClickListener.onMoreClick(position);
      }
    });

    holder.llShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onShareClick(position);
      }
    });

    // The like handler passes ivLike along with the position; the icon itself is not changed here.
    holder.llLike.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onLikeClick(position, holder.ivLike);
      }
    });


  }


  private void bindItemTwoHolder(MyViewHolderTwo holder, final int position) {
    String headImg = list.get(position).getHead_img();
    Glide.with(context).load(headImg).into(holder.ivHead);
    holder.tvName.setText(list.get(position).getUser_nickname());
    holder.tvContent.setText(list.get(position).getTime_str());

    // Switching on a String throws NullPointerException when the type name is null. Names that
    // match neither case clear tvRight1, so no previous row's mode stays on it.
    switch (list.get(position).getType_name()) {
      case "叠绕模式":
        holder.tvRight1.setText(context.getResources().getString(R.string.en_tips_86));
        break;
      case "间歇模式":
        holder.tvRight1.setText(context.getResources().getString(R.string.en_tips_87));
        break;
      default:
        holder.tvRight1.setText("");
    }

    String unit;
    // The unit comes from the first data_arrs entry, or falls back to "m" when that list is empty.
    if (list.get(position).getInfo().getData_arrs().size() != 0) {
      unit = list.get(position).getInfo().getData_arrs().get(0).getUnit();
    } else {
      unit = "m";
    }

    // With pool length 25 and unit "m", this gives "25m  " followed by the en_tips_85 text.
    holder.tvRight2.setText(list.get(position).getInfo().getPool_length() + unit + "  " + context.getResources().getString(R.string.en_tips_85));
    holder.tvRight3.setText(list.get(position).getInfo().getSwim_time_format());
    holder.tvRight4.setText(list.get(position).getInfo().getSwim_cal() + "cal");
    holder.tvDate.setText(list.get(position).getInfo().getCreate_time());
    holder.tvPlNum.setText("" + list.get(position).getComments_number());
    holder.tvScNum.setText("" + list.get(position).getLike_number());
    if (list.get(position).getIs_like() == 1) {
      holder.ivLike.setImageResource(R.mipmap.sc_icon_t);
    } else {
      holder.ivLike.setImageResource(R.mipmap.sc_icon);
    }
    // Distance progress, capped at 5000
    int distance = list.get(position).getInfo().getDistance();
    // Integer maths truncates: 1234 gives 123400 / 5000 = 24, and 5000 gives 100. Anything above
    // 5000 is pinned at 100.
    if (distance > 5000) {
      holder.cpvDistance.setPercentage(100);
    } else {
      int percentage = distance * 100 / 5000;
      holder.cpvDistance.setPercentage(percentage);
    }
    // The raw distance is shown even when the ring is capped, so 6200 appears beside a full ring.
    holder.tvLength.setText(distance + "");

    // 单位
    if (list.get(position).getInfo().getData_arrs().size() != 0) {
      // Any unit other than "m" is shown as "y". With no entries, the "m" fallback from above is
      // used.
      String unitSt = list.get(position).getInfo().getData_arrs().get(0).getUnit();
      if (unitSt.equals("m")) {
        holder.tvUnit.setText("m");
      } else {
        holder.tvUnit.setText("y");
      }
    } else {
      holder.tvUnit.setText(unit);
    }


    // GONE views take no taps, so the onMoreClick listener attached below stays idle while the
    // button is hidden.
    holder.rlMore.setVisibility(View.GONE);

    holder.ivHead.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onHeadClick(position);
      }
    });

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onItemClick(position);
      }
    });

    holder.rlMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemClickListener.onMoreClick(position);
      }
    });

    // Only the second layout has this data area, and it forwards to onDetailClick.
    holder.llDataDetail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onDetailClick(position);
      }
    });

    holder.llShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onShareClick(position);
      }
    });

    holder.llLike.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClickListener.onLikeClick(position, holder.ivLike);
      }
    });


  }

  @Override
  public int getItemViewType(int position) {
    // equals is called on the type name, so a null name throws NullPointerException here. Every
    // other name, including the two mode names, maps to the second layout.
    if (list.get(position).getType_name().equals("开阔水域")) {
      return ITEM_TYPE_ONE;
    } else {
      return ITEM_TYPE_TWO;
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  /**
   * Views of the first layout, looked up once per holder so that binds reuse them.
   */
  class MyViewHolder extends RecyclerView.ViewHolder {
    CircleImageView ivHead;
    RelativeLayout rlMore;
    ImageView ivLike;
    TextView tvContent;
    TextView tvTime;
    TextView tvSpeed;
    TextView tvConsume;
    TextView tvDate;
    TextView tvPlNum;
    TextView tvScNum;
    LinearLayout llLike;
    LinearLayout llShare;
    TextView tvName;

    public MyViewHolder(View view) {
      super(view);
      ivHead = view.findViewById(R.id.ivHead);
      rlMore = view.findViewById(R.id.rlMore);
      ivLike = view.findViewById(R.id.ivLike);
      tvContent = view.findViewById(R.id.tvContent);
      tvTime = view.findViewById(R.id.tvTime);
      tvSpeed = view.findViewById(R.id.tvSpeed);
      tvConsume = view.findViewById(R.id.tvConsume);
      tvDate = view.findViewById(R.id.tvDate);
      tvPlNum = view.findViewById(R.id.tvPlNum);
      tvScNum = view.findViewById(R.id.tvScNum);
      llLike = view.findViewById(R.id.llLike);
      llShare = view.findViewById(R.id.llShare);
      tvName = view.findViewById(R.id.tvName);

    }
  }

  /**
   * Views of the second layout. Several ids differ from the field names: ivLike comes from
   * ivLikeStatus, and tvRight1 to tvRight4 come from tvVal1 to tvVal4.
   */
  class MyViewHolderTwo extends RecyclerView.ViewHolder {
    TextView tvName;
    TextView tvContent;
    ImageView ivLike;
    CircleImageView ivHead;
    RelativeLayout rlMore;
    CirclePercentView cpvDistance;
    LinearLayout llDataDetail;
    LinearLayout llLike;
    LinearLayout llShare;

    TextView tvRight1;
    TextView tvRight2;
    TextView tvRight3;
    TextView tvRight4;
    TextView tvDate;
    TextView tvPlNum;
    TextView tvScNum;
    TextView tvLength;
    TextView tvUnit;

    public MyViewHolderTwo(View view) {
      super(view);
      ivLike = view.findViewById(R.id.ivLikeStatus);
      ivHead = view.findViewById(R.id.ivAvatarItemC1);
      rlMore = view.findViewById(R.id.rlMore);
      cpvDistance = view.findViewById(R.id.cpvDistanceItemC2);
      llDataDetail = view.findViewById(R.id.llDataDetail);
      llShare = view.findViewById(R.id.llShare);
      llLike = view.findViewById(R.id.llLike);
      tvName = view.findViewById(R.id.tvNameItemC1);
      tvContent = view.findViewById(R.id.tvGroupNameItemC1);

      tvRight1 = view.findViewById(R.id.tvVal1);
      tvRight2 = view.findViewById(R.id.tvVal2);
      tvRight3 = view.findViewById(R.id.tvVal3);
      tvRight4 = view.findViewById(R.id.tvVal4);
      tvDate = view.findViewById(R.id.tvDateItemC);
      tvPlNum = view.findViewById(R.id.tvPlNumItemC);
      tvScNum = view.findViewById(R.id.tvScNumItemC);
      tvLength = view.findViewById(R.id.tvLengthItemC2);
      tvUnit = view.findViewById(R.id.tvUnitItemC2);
    }
  }


}
