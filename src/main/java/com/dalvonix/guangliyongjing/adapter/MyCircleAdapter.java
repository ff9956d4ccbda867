/*
 * Renders a feed of swim records in a RecyclerView using two row layouts, choosing one per entry
 * from its type name. getItemViewType picks the type code, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder dispatches by holder class to one of two bind methods.
 * Those methods fill views from MySwimBean.DataBeanX.DataBean and route every tap to the single
 * OnItemClickListener, passing the bound position. The type string given to the constructor is
 * shared by both row kinds and hides the more button when it is "other".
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

public class MyCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are read from this list by index on every bind and type lookup. The caller's list
     * reference is kept rather than copied, so changes appear once RecyclerView is notified of
     * them.
     */
    private List<MySwimBean.DataBeanX.DataBean> list;
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Both bind methods compare this with "other" to hide the more button; any other string shows
     * it.
     */
    private String type = "";
    /**
     * getItemViewType returns these codes and onCreateViewHolder switches on them, so the two
     * methods must stay in step.
     */
    private static final int ITEM_TYPE_ONE = 1;
    private static final int ITEM_TYPE_TWO = 2;

    public MyCircleAdapter(List<MySwimBean.DataBeanX.DataBean> list, Context context,String type) {
        this.list = list;
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    /**
     * One listener serves all rows, and every click handler calls it directly, so it has to be set
     * before the user can tap a row.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_ONE:
                holder = new MyViewHolder(inflater.inflate(R.layout.item_circle_type_1, parent, false));
                break;
            case ITEM_TYPE_TWO:
                holder = new MyViewHolderTwo(inflater.inflate(R.layout.item_circle_type_2, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            bindItemOneHolder((MyViewHolder) holder, position);
        } else if (holder instanceof MyViewHolderTwo) {
            bindItemTwoHolder((MyViewHolderTwo) holder, position);
        }
    }

    /**
     * Fills a type-one row: Glide loads the avatar from the head image path, then the nickname,
     * time string and swim figures are read from getInfo().
     */
    private void bindItemOneHolder(MyViewHolder holder, int position) {
        String imgPath = list.get(position).getHead_img();
        Glide.with(context).load(imgPath).into(holder.ivHead);
        holder.tvName.setText(list.get(position).getUser_nickname());
        holder.tvContent.setText(list.get(position).getTime_str());
        holder.tvTime.setText(list.get(position).getInfo().getSwim_time_format());
        // Speed gets a fixed unit suffix, so 32 becomes "32  STRK/MIN". Calories get "cal"
        // appended the same way.
        holder.tvSpeed.setText(list.get(position).getInfo().getStrk_min()+"  STRK/MIN");
        holder.tvConsume.setText(list.get(position).getInfo().getSwim_cal() + "cal");
        holder.tvDate.setText(list.get(position).getInfo().getCreate_time());
        // Counts are ints, so an empty string is prefixed to turn them into text. Calling setText
        // with a bare int would treat the number as a string resource id.
        holder.tvPlNum.setText("" + list.get(position).getComments_number());
        holder.tvScNum.setText("" + list.get(position).getLike_number());
        // An is_like of 1 shows the filled icon and any other value shows the plain one. Both
        // branches set the image so a recycled holder does not keep the previous row's icon.
        if(list.get(position).getIs_like() == 1){
            holder.ivLike.setImageResource(R.mipmap.sc_icon_t);
        } else{
            holder.ivLike.setImageResource(R.mipmap.sc_icon);
        }
        // Visibility is set both ways for the same recycling reason.
        if(type.equals("other")){
            holder.rlMore.setVisibility(View.GONE);
        } else{
            holder.rlMore.setVisibility(View.VISIBLE);
        }


        // Listeners are replaced on every bind and capture the position passed in here. Callbacks
        // therefore receive that index into list, not a freshly queried adapter position.
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onHeadClick(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                onItemClickListener.onShareClick(position);
            }
        });

        holder.llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this row's like ImageView along with the position, so it
                // can change the icon without a rebind.
                onItemClickListener.onLikeClick(position,holder.ivLike);
            }
        });
    }

    /**
     * Fills a type-two row, which covers every type name other than the one that selects type one.
     * It shares the header, counters, like state and more button with type one, and adds a mode
     * label, pool length and a distance ring.
     */
    private void bindItemTwoHolder(MyViewHolderTwo holder, int position) {
        String imgPath = list.get(position).getHead_img();
        Glide.with(context).load(imgPath).into(holder.ivHead);
        holder.tvName.setText(list.get(position).getUser_nickname());
        holder.tvContent.setText(list.get(position).getTime_str());
        String typeStr = list.get(position).getType_name();
        // Only two type names map to a label. For any other name, tvRight1 keeps its existing
        // text, which on a recycled holder is the previous row's label.
        switch (typeStr) {
            case "叠绕模式":
                holder.tvRight1.setText(context.getResources().getString(R.string.en_tips_86));
                break;
            case "间歇模式":
                holder.tvRight1.setText(context.getResources().getString(R.string.en_tips_87));
                break;
            default:
                break;
        }
        // Joins the pool length, the unit of the first data_arrs entry and a string resource. For
        // example, 25 and "m" give "25m  " followed by that text. The first entry is read
        // directly, so data_arrs must be non-empty for these rows.
        holder.tvRight2.setText(list.get(position).getInfo().getPool_length() +
                list.get(position).getInfo().getData_arrs().get(0).getUnit() + "  " + context.getResources().getString(R.string.en_tips_85));
        holder.tvRight3.setText(list.get(position).getInfo().getSwim_time_format());
        holder.tvRight4.setText(list.get(position).getInfo().getSwim_cal() + "cal");
        holder.tvDate.setText(list.get(position).getInfo().getCreate_time());
        holder.tvPlNum.setText("" + list.get(position).getComments_number());
        holder.tvScNum.setText("" + list.get(position).getLike_number());
        if(list.get(position).getIs_like() == 1){
            holder.ivLike.setImageResource(R.mipmap.sc_icon_t);
        } else{
            holder.ivLike.setImageResource(R.mipmap.sc_icon);
        }
        int distance = list.get(position).getInfo().getDistance();
        //设置填满距离
        if (distance > 5000) {
            holder.cpvDistance.setPercentage(100);
        } else {
            // Integer division truncates, so 1250 gives 25 and 4999 gives 99. Exactly 5000 reaches
            // 100 through this branch, and anything above 5000 is capped at 100 by the branch
            // above.
            int percentage = distance * 100 / 5000;
            holder.cpvDistance.setPercentage(percentage);
        }
        holder.tvLength.setText(distance + "");
        // The label is "m" only when the first entry's unit is exactly "m"; any other unit shows
        // "y".
        if (list.get(position).getInfo().getData_arrs().get(0).getUnit().equals("m")) {
            holder.tvUnit.setText("m");
        } else {
            holder.tvUnit.setText("y");
        }

        if(type.equals("other")){
            holder.rlMore.setVisibility(View.GONE);
        } else{
            holder.rlMore.setVisibility(View.VISIBLE);
        }


        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onHeadClick(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position);
            }
        });

        holder.rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onMoreClick(position);
            }
        });

        // Only type-two rows bind a detail area, so onDetailClick fires from these rows alone.
        holder.llDataDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onDetailClick(position);
            }
        });

        holder.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onShareClick(position);
            }
        });

        holder.llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onLikeClick(position,holder.ivLike);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (list.get(position).getType_name().equals("开阔水域")) {
            viewType = ITEM_TYPE_ONE;
        } else {
            viewType = ITEM_TYPE_TWO;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the item_circle_type_1 views once per inflation, so binding does not repeat
     * findViewById.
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
        LinearLayout llLike, llShare;
        TextView tvName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.ivAvatarItemC1);
            rlMore = itemView.findViewById(R.id.rlCircelMoreItemC1);
            ivLike = itemView.findViewById(R.id.ivLikeStatus);
            tvContent = itemView.findViewById(R.id.tvGroupNameItemC1);
            tvTime = itemView.findViewById(R.id.tvTimeItemC1);
            tvSpeed = itemView.findViewById(R.id.tvSpeedItemC1);
            tvConsume = itemView.findViewById(R.id.tvConsumeItemC1);
            tvDate = itemView.findViewById(R.id.tvDateItemC);
            tvPlNum = itemView.findViewById(R.id.tvPlNumItemC);
            tvScNum = itemView.findViewById(R.id.tvScNumItemC);
            llLike = itemView.findViewById(R.id.llLikeItemC);
            llShare = itemView.findViewById(R.id.llShareItemC);
            tvName = itemView.findViewById(R.id.tvNameItemC1);
        }
    }

    /**
     * Many ids match type one (avatar, more, like, share, date, counts), so both layouts use the
     * same ids for their common header and footer.
     */
    class MyViewHolderTwo extends RecyclerView.ViewHolder {
        CircleImageView ivHead;
        RelativeLayout rlMore;
        CirclePercentView cpvDistance;
        TextView tvContent;
        LinearLayout llDataDetail, llShare;
        ImageView ivLike;
        LinearLayout llLike;
        TextView tvRight1, tvRight2, tvRight3, tvRight4;
        TextView tvDate, tvPlNum, tvScNum, tvLength, tvUnit, tvName;

        public MyViewHolderTwo(@NonNull View itemView) {
            super(itemView);
            ivLike = itemView.findViewById(R.id.ivLikeStatus);
            ivHead = itemView.findViewById(R.id.ivAvatarItemC1);
            rlMore = itemView.findViewById(R.id.rlCircelMoreItemC1);
            cpvDistance = itemView.findViewById(R.id.cpvDistanceItemC2);
            llDataDetail = itemView.findViewById(R.id.llDateItemC2);
            llShare = itemView.findViewById(R.id.llShareItemC);
            llLike = itemView.findViewById(R.id.llLikeItemC);
            tvName = itemView.findViewById(R.id.tvNameItemC1);
            tvContent = itemView.findViewById(R.id.tvGroupNameItemC1);
            tvRight1 = itemView.findViewById(R.id.tvVal1);
            tvRight2 = itemView.findViewById(R.id.tvVal2);
            tvRight3 = itemView.findViewById(R.id.tvVal3);
            tvRight4 = itemView.findViewById(R.id.tvVal4);
            tvDate = itemView.findViewById(R.id.tvDateItemC);
            tvPlNum = itemView.findViewById(R.id.tvPlNumItemC);
            tvScNum = itemView.findViewById(R.id.tvScNumItemC);
            tvLength = itemView.findViewById(R.id.tvLengthItemC2);
            tvUnit = itemView.findViewById(R.id.tvUnitItemC2);
        }
    }

    /**
     * Each callback receives the list index captured at bind time. onDetailClick comes only from
     * type-two rows, and onLikeClick also receives the row's like icon.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onHeadClick(int position);

        void onMoreClick(int position);

        void onDetailClick(int position);

        void onShareClick(int position);

        void onLikeClick(int position,ImageView likeIcon);
    }
}
