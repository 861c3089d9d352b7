/*
 * Renders RCScoreMessage items in the chat list. newView inflates the score layout and stores a
 * ViewHolder with its child views as the view tag. bindView reads that tag back, fills in the
 * score text, and styles the bubble by message direction and by the user type from ImRongHelper.
 * The conversation summary is a fixed label, taps do nothing, and long presses keep the default
 * behaviour.
 */
package com.sysarel.zhongtian.im.message;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysarel.zhongtian.R;
import com.sysarel.zhongtian.im.ImRongHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Binds this provider to RCScoreMessage content and asks the kit to show read state for these
 * items.
 */
@ProviderTag(showReadState = true, messageContent = RCScoreMessage.class)
public class RCScoreMessageProvider extends IContainerItemProvider.MessageProvider<RCScoreMessage> {

    @Override
    public Spannable getContentSummary(RCScoreMessage data) {
        // Null content gives no summary; any other content gets the same fixed label, whatever its
        // score.
        if (data == null) return null;
        return new SpannableString("[礼物消息]");
    }

    public Spannable getContentSummary1(RCScoreMessage data) {
        return new SpannableString("[礼物消息]");
    }

    @Override
    public void onItemClick(View view, int position, RCScoreMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent. bindView casts the tag back to ViewHolder, so every view
        // passed to bindView must come from here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_score_message, null);
        ViewHolder holder = new ViewHolder();
        holder.root = view;
        holder.tvScore = view.findViewById(R.id.tv_score);
        holder.ivScore = view.findViewById(R.id.iv_score);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, RCScoreMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The content is shown as given with a fixed suffix, so content "20" is displayed as 20积分.
        holder.tvScore.setText(String.format("%s积分", content.getContent()));
        // Both branches set the bubble drawable, the bubble tint, the text colour and the icon
        // tint, so a recycled view keeps no styling from the other direction.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
            holder.root.setBackgroundResource(com.sysarel.zhongtian.R.drawable.rc_ic_bubble_right);
            holder.tvScore.setTextColor(Color.parseColor("#ffffff"));
            holder.ivScore.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            // The tint follows the user type from ImRongHelper's callback, not any field of the
            // message.
            if(ImRongHelper.getInstance().getConstCallback().getZTUser().getUserType()==ImRongHelper.USER_TYPE_EMPLOYEE){
                holder.root.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#41C872")));
            }else {
                holder.root.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF6109")));
            }
        } else {
            holder.tvScore.setTextColor(Color.parseColor("#CC000000"));
            holder.root.setBackgroundResource(com.sysarel.zhongtian.R.drawable.rc_ic_bubble_left);
            holder.root.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            if(ImRongHelper.getInstance().getConstCallback().getZTUser().getUserType()==ImRongHelper.USER_TYPE_EMPLOYEE){
                holder.ivScore.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#41C872")));
            }else {
                holder.ivScore.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF6109")));
            }
        }

    }

    @Override
    public void onItemLongClick(View view, int position, RCScoreMessage content, UIMessage message) {
        super.onItemLongClick(view, position, content, message);
    }

    private class ViewHolder {
        View root;
        TextView tvScore;
        ImageView ivScore;
    }

}
