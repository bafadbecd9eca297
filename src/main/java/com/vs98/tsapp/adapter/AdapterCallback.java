/*
 * Generic RecyclerView adapter base that inflates one fixed layout per row, wraps it in a
 * BaseViewHolder and leaves filling the row to the subclass's bindItem. The adapter itself is the
 * click listener for every row. At bind time it stores the row position in the view's tag, and on
 * click it reads the tag back to find the item it passes to ItemClickListener.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class AdapterCallback<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener {

    private int layoutId;
    private List<D> items;
    private ItemClickListener itemClickListener;

    public AdapterCallback(int layoutId) {
        // Zero is rejected because inflate needs a real layout resource, so the error shows at
        // construction instead of at the first row.
        if (layoutId == 0) throw new NullPointerException("请设置布局ID");
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Every holder is a BaseViewHolder whatever VH is, so subclasses should declare VH as
        // BaseViewHolder or a supertype of it.
        return (VH) new BaseViewHolder(view);
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        if(holder != null){
            // The tag is the only link between a clicked view and its item; onClick casts it back
            // to Integer to index items.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            bindItem(holder, items.get(position));
        }
    }

    protected abstract void bindItem(VH holder, D item);

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<D> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(items.get((Integer) v.getTag()), v);
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {


        private SparseArray<View> views;

        public BaseViewHolder(View itemView) {
            super(itemView);
            views = new SparseArray<>();
        }

        public TextView setText(int viewId, CharSequence text) {
            TextView view = findView(viewId);
            view.setText(text);
            return view;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }

            return (T) view;
        }
    }

    public interface ItemClickListener<D> {
        void onItemClick(D item, View v);
    }
}
