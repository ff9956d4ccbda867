/*
 * Shows a mixed list of section titles and label-value rows in a RecyclerView. Each element's
 * runtime type picks the row kind. An Integer becomes a title row whose code selects a string
 * resource. Any other element gets a two-text row, which is filled only when it is a String of the
 * form label#value. getItemViewType, onCreateViewHolder and onBindViewHolder all follow this
 * split, so the list given to the constructor decides both the layout and the text of every row.
 */
package com.dalvonix.guangliyongjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonix.guangliyongjing.R;

import java.util.List;

public class CircleDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Held by reference, not copied; later edits by the caller appear only once the adapter is
   * notified.
   */
  private List<Object> list;
  private Context context;
  /**
   * Built once from the constructor's context and reused for every row inflation.
   */
  private final LayoutInflater inflater;

  /**
   * View type ids returned by getItemViewType and matched in onCreateViewHolder.
   */
  private static final int ITEM_TYPE_ONE = 1;
  private static final int ITEM_TYPE_TWO = 2;

  private OnItemClickListener onItemClickListener;

  public interface OnItemClickListener {
    void onItemClick(int position);

    void onHeadClick(int position);

    void onMoreClick(int position);
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }


  public CircleDetailListAdapter(List<Object> list, Context context) {
    this.list = list;
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // getItemViewType yields only these two ids, so the null fallback below is not reached.
    switch (viewType) {
      case ITEM_TYPE_ONE:
        return new MyViewHolder(inflater.inflate(R.layout.item_detail_type_1, parent, false));
      case ITEM_TYPE_TWO:
        return new MyViewHolderTwo(inflater.inflate(R.layout.item_detail_type_2, parent, false));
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

    // Codes 1 to 7 each pick a title string. Any other Integer leaves tvTitle untouched, so a
    // recycled row keeps the title it showed before.
    if (list.get(position) instanceof Integer) {
      int titleCode = (int) list.get(position);
      switch (titleCode) {
        case 1:
          holder.tvTitle.setText(context.getString(R.string.en_tips_285));
          break;
        case 2:
          holder.tvTitle.setText(context.getString(R.string.en_tips_286));
          break;
        case 3:
          holder.tvTitle.setText(context.getString(R.string.en_tips_287));
          break;
        case 4:
          holder.tvTitle.setText(context.getString(R.string.en_tips_288));
          break;
        case 5:
          holder.tvTitle.setText(context.getString(R.string.en_tips_158));
          break;
        case 6:
          holder.tvTitle.setText(context.getString(R.string.en_tips_347));
          break;
        case 7:
          holder.tvTitle.setText(context.getString(R.string.en_tips_374));
          break;
      }
    }


  }

  private void bindItemTwoHolder(MyViewHolderTwo holder, final int position) {
    // Elements that are neither Integer nor String still get this row type but are not filled
    // here, so they show whatever the recycled views held.
    if (list.get(position) instanceof String) {
      String entry = (String) list.get(position);
      // The entry must hold a '#' with text after it, or parts[1] throws
      // ArrayIndexOutOfBoundsException. split drops trailing empties, so "Time#" fails too.
      // "Time#00:30" gives "Time" and "00:30".
      String[] parts = entry.trim().split("#");
      holder.tvLeft1.setText(parts[0]);
      holder.tvRight1.setText(parts[1]);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Anything that is not an Integer, including null, maps to the label-value row.
    if (list.get(position) instanceof Integer) {
      return ITEM_TYPE_ONE;
    } else {
      return ITEM_TYPE_TWO;
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  class MyViewHolder extends RecyclerView.ViewHolder {
    TextView tvTitle;

    public MyViewHolder(View view) {
      super(view);
      tvTitle = view.findViewById(R.id.tvTitle);

    }
  }

  class MyViewHolderTwo extends RecyclerView.ViewHolder {
    TextView tvLeft1;
    TextView tvRight1;

    public MyViewHolderTwo(View view) {
      super(view);
      tvLeft1 = view.findViewById(R.id.tvLeft1);
      tvRight1 = view.findViewById(R.id.tvRight1);
    }
  }


}
