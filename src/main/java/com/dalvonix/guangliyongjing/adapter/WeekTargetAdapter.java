/*
 * Shows a list of string maps in a RecyclerView as two row kinds, chosen by each map's "isTitle"
 * value. getItemViewType decides the kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder dispatches by holder class. Both kinds display the "left" and "right" texts.
 * Title rows also show or hide a status icon by comparing the two numbers in "right".
 */
package com.dalvonix.guangliyongjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonix.guangliyongjing.R;

import java.util.List;
import java.util.Map;

public class WeekTargetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType reads "isTitle" for every row, and title rows parse "right", so each map
     * needs those keys along with "left".
     */
    private List<Map<String, String>> list;
    private Context context;
    private final LayoutInflater inflater;
    private static final int ITEM_TYPE_ONE = 1;
    private static final int ITEM_TYPE_TWO = 2;

    public WeekTargetAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_ONE:
                holder = new WeekTargetAdapter.MyViewHolder(inflater.inflate(R.layout.item_week_target1, parent, false));
                break;
            case ITEM_TYPE_TWO:
                holder = new WeekTargetAdapter.MyViewHolderTwo(inflater.inflate(R.layout.item_week_target, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof MyViewHolder) {
            bindItemOneHolder((MyViewHolder) viewHolder, i);
        } else if (viewHolder instanceof MyViewHolderTwo) {
            bindItemTwoHolder((MyViewHolderTwo) viewHolder, i);
        }
    }

    /**
     * Title rows show both texts, then set the status icon from "right" read as two numbers
     * separated by a slash.
     */
    private void bindItemOneHolder(MyViewHolder holder, int position) {
        holder.tvLeft.setText(list.get(position).get("left"));
        holder.tvRight.setText(list.get(position).get("right"));
        String[] targets = list.get(position).get("right").split("/");
        // For example, "3/5" gives 3 < 5, so the icon is hidden, while "5/5" or "6/5" shows it.
        // Both parts must be integer text, or parseInt throws NumberFormatException. If "right"
        // does not split into exactly two parts, visibility is left unchanged, so a recycled
        // holder keeps the previous row's state.
        if(targets.length ==2){
            if (Integer.parseInt(targets[0]) < Integer.parseInt(targets[1])) {
                holder.ivStatus.setVisibility(View.INVISIBLE);
            } else {
                holder.ivStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindItemTwoHolder(MyViewHolderTwo holder, int position) {
        holder.tvLeft.setText(list.get(position).get("left"));
        holder.tvRight.setText(list.get(position).get("right"));
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (list.get(position).get("isTitle").equals("t")) {
            type = ITEM_TYPE_ONE;
        } else {
            type = ITEM_TYPE_TWO;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the title-row views, including the status icon that only this row kind has.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvLeft, tvRight;
        ImageView ivStatus;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLeft = itemView.findViewById(R.id.tvLeft);
            tvRight = itemView.findViewById(R.id.tvRight);
            ivStatus = itemView.findViewById(R.id.ivStatus);
        }
    }

    class MyViewHolderTwo extends RecyclerView.ViewHolder {
        TextView tvLeft, tvRight;

        public MyViewHolderTwo(@NonNull View itemView) {
            super(itemView);
            tvLeft = itemView.findViewById(R.id.tvLeft);
            tvRight = itemView.findViewById(R.id.tvRight);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onHeadClick(int position);

        void onMoreClick(int position);

        void onDetailClick(int position);
    }
}
