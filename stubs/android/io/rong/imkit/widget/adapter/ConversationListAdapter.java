// Stand-in for the IM kit's conversation list adapter: holds the rows; subclasses make and bind each row's view.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.rong.imkit.model.UIConversation;

/**
 * Abstract here, so subclasses must make and bind every row; the real adapter draws rows itself
 * through the registered conversation providers.
 */
public abstract class ConversationListAdapter extends BaseAdapter {
    public interface OnPortraitItemClick {
        void onPortraitItemClick(View v, UIConversation data);

        boolean onPortraitItemLongClick(View v, UIConversation data);
    }

    private final Context context;
    private final List<UIConversation> list = new ArrayList<>();
    protected OnPortraitItemClick onPortraitItemClick;

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    protected abstract View newView(Context context, int position, ViewGroup group);

    protected abstract void bindView(View v, int position, UIConversation data);

    public void setOnPortraitItemClick(OnPortraitItemClick onPortraitItemClick) {
        this.onPortraitItemClick = onPortraitItemClick;
    }

    public void addCollection(Collection<UIConversation> items) {
        list.addAll(items);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }
}
