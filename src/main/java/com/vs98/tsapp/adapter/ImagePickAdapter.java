/*
 * RecyclerView adapter for a grid of local images, where each row has the picture, a checkbox and
 * a video badge. bindImage loads the file through ImageLoader, copies the bean's isSelect into the
 * checkbox, and wires the checkbox, tap and long-press to ImageActionListener. Checkbox clicks
 * write the new state back into the ImageBean, so the bean list holds the selection that the
 * listener and later binds see. Holders get their child views from createHolder, not from their
 * constructor.
 */
package com.vs98.tsapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.others.DisplayOptions;
import com.vs98.tsapp.others.MyAppLication;

import java.util.List;

/**
 * 图片适配器类
 */
public class ImagePickAdapter extends RecyclerView.Adapter {

    //图片地址
    List<ImageBean> images;
    //复选框是否显示
    public static boolean selectMode = false;
    //图片点击回调
    ImageActionListener listener;

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(final ImageViewHolder holder, final int position) {

        // Null images means nothing to bind; getItemCount already returns 0 in that case.
        if(holder != null&& images!=null){
            final ImageBean bean = images.get(position);
            ImageLoader.getInstance().displayImage("file://" + images.get(position).str_imagePath, holder.image,
                    MyAppLication.placeholderOptions, DisplayOptions.getFadeInListener());

            if (!selectMode) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            // The badge is hidden on every bind, whatever the bean's type.
            holder.videoIcon.setVisibility(View.GONE);

            holder.checkBox.setChecked(images.get(position).isSelect);
            // Listeners are set again on each bind because holders are recycled; each closure
            // captures this bind's bean and position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.isSelect = holder.checkBox.isChecked();
                    if(listener != null) listener.onImageSelected(position, bean);
                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) listener.onImageClick(holder.image, images, position);
                }
            });

            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(listener != null) listener.onImageLongClick(holder.image, bean.str_imagePath);
                    // Consumed, so no normal click and onImageClick follow the long press.
                    return true;
                }
            });
        }
    }

    /**
     * 设置图片回调
     */
    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置图片数据
     */
    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    /**
     * 设置选择表示
     */
    public void setSelectMode(boolean selectable) {
        // The flag is static, so this changes checkbox visibility for every ImagePickAdapter
        // instance, not just this one, and only when their rows are next bound.
        ImagePickAdapter.selectMode = selectable;
    }

    //图片回调接口
    public interface ImageActionListener {
        void onImageSelected(int position, ImageBean bean);
        void onImageLongClick(View view, String imagePath);
        void onImageClick(View view, List<ImageBean> images, int position);
    }

    /**
     * 创建图片ViewHolder
     */
    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent, the item root's layout_ attributes are not applied and the layout
        // manager's default params are used instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_inner_item, null);
        ImageViewHolder holder = new ImageViewHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.demo_inner_img);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_choose);
        holder.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
        return holder;
    }

    /**
     * These fields stay null until createHolder assigns them, so holders should only come from
     * createHolder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        CheckBox checkBox;
        ImageView videoIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
