/*
 * Holds the item list behind a RecyclerView adapter and offers list helpers: lookup by equality or
 * by item id, bulk and single adds, removal, and reads that tolerate out-of-range positions.
 * Subclasses supply the view holders and the binding. The mutators change mList only and make no
 * notify call.
 */
package com.sysarel.zhongtian.im;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseMessageAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mList;
    protected Context mContext;


    public BaseMessageAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * A null list is replaced by a new empty ArrayList, so mList is non-null after construction. A
     * list that is passed in is kept by reference, so later adds also change the caller's list.
     */
    public BaseMessageAdapter(Context context, List<T> list) {
        mContext = context;
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            this.mList = list;
        }
    }

    /**
     * This method's own type parameter T shadows the class's T, so the found view is returned as
     * whatever View subtype the caller assigns it to.
     */
    protected <T extends View> T findViewById(View layout, int id) {
        return layout.findViewById(id);
    }

    /**
     * Scans from the last item to the first, so it returns the highest matching index, or -1. For
     * example, [a, b, a] with t = a gives 2. The argument t must be non-null, since equals is
     * called on it.
     */
    public int findPosition(T t) {
        int position = -1;
        for (int i = getCount() - 1; i >= 0; i--) {
            T item = getItem(i);
            if (t.equals(item)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Compares against getItemId, which RecyclerView.Adapter returns as NO_ID unless a subclass
     * overrides it.
     */
    public int findPosition(long id) {
        int position = -1;
        for (int i = getCount() - 1; i >= 0; i--) {
            if (id == getItemId(i)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void addCollection(Collection<T> collection) {
        mList.addAll(collection);
    }

    public void addCollection(int index, Collection<T> collection) {
        mList.addAll(index, collection);
    }

    public void addCollection(T... itemList) {
        for (T item : itemList) {
            mList.add(item);
        }
    }

    public void add(T t) {
        mList.add(t);
    }

    public void add(T t, int position) {
        mList.add(position, t);
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void removeAll() {
        mList.clear();
    }

    public void clear() {
        mList.clear();
    }


    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * A position at or past the end gives null instead of throwing; a negative position still
     * reaches List.get.
     */
    public T getItem(int position) {
        if (mList == null) {
            return null;
        } else {
            return position < mList.size() ? mList.get(position) : null;
        }
    }

    /**
     * Both counts are 0 here; a subclass with header or footer rows overrides them.
     */
    public int getHeaderViewsCount() {
        return 0;
    }

    public int getFooterViewsCount() {
        return 0;
    }
}
