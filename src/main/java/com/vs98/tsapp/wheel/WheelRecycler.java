/*
 * Keeps two pools of detached item views for a WheelView so they can be reused instead of created
 * anew. One pool holds views that showed a real item, or any item on a cyclic wheel; the other
 * holds views that showed a position outside the data. recycleItems moves children outside the
 * visible range into those pools. getCachedItem and getCachedEmptyItem hand them out again,
 * returning null when a pool is empty.
 */
package com.vs98.tsapp.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/******************************************************************************
 * Description : 滚轮view缓存。有数据的View可以用缓存区来回回收。无数据的view可单独用一个缓存
 * 区来回回收。
 ******************************************************************************/

public class WheelRecycler {
    private WheelView wheel;// 滚轮。
    private List<View> cachedItems;// 有数据的view缓存区
    private List<View> cachedEmptyItems;// 无数据的view缓存区。

    public WheelRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     *  view需要出缓存池。
     *
     * @param source 数据源。判断可循环再利用的数据源。
     */
    private View takeFirst(List<View> source) {
        View first = null;
        // Null and empty pools both yield null, which the caller must treat as having nothing to
        // reuse.
        if (source != null && source.size() > 0) {
            first = source.get(0);
            source.remove(0);
        }
        return first;
    }

    /**
     * 需要更新出来的view加入到缓存池里面。
     *
     * @param view 缓存的View
     * @param sink 缓存池
     */
    private List<View> addToList(View view, List<View> sink) {
        // Pools are created lazily, so the caller has to store the returned list back into its
        // field.
        if (sink == null) {
            sink = new LinkedList<View>();
        }
        sink.add(view);
        return sink;
    }

    /**
     * 判断第二个参数的index是否越界。
     * 越界，说明不能使用。
     * 未越界，说明可以使用
     * @param view 缓存的View
     * @param index 缓存View的索引
     */
    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        //判断View是否可用
        if (!(index < 0 || index >= count) || wheel.isCyclic()) {
            while (index < 0) {
                index += count;
            }
            int itemIndex = index % count;
            cachedItems = addToList(view, cachedItems);//加入缓存区
        } else {
            cachedEmptyItems = addToList(view, cachedEmptyItems);//加入空缓存区
        }
    }

    /**
     * 当数据源无效时，将相应的View对象加入相应的缓存区
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
        int index = firstItem;
        // i advances only when a child is kept, because removeViewAt shifts the next child into
        // slot i; index advances on every step and tracks the item shown by each original child.
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!range.contains(index)) {//数据源无效
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);//移除指定View对象
                // Only removals at the front move firstItem: with firstItem 3, range 5 to 7 and
                // children showing 3, 4, 5 and 6, two front removals return 5.
                if (i == 0) {
                    firstItem++;
                }
            } else {
                i++;
            }
            index++;
        }
        return firstItem;
    }

    /**
     * 返回有数据的View缓存池的对象。
     */
    public View getCachedItem() {
        return takeFirst(cachedItems);
    }

    /**
     * 返回无数据的View缓存池的对象
     */
    public View getCachedEmptyItem() {
        return takeFirst(cachedEmptyItems);
    }

    /**
     * 清空缓存数据。
     */
    public void clearAll() {
        if (cachedItems != null) {
            cachedItems.clear();
        }
        if (cachedEmptyItems != null) {
            cachedEmptyItems.clear();
        }
    }
}
