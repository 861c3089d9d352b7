/*
 * Draws text messages as a single TextView bubble. Sent bubbles use the right-hand bubble with
 * white text, tinted by the current user's type as read from ImRongHelper. Received bubbles use
 * the left-hand bubble with dark text and a white tint. The summary is the plain text, and clicks
 * do nothing.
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
import android.widget.TextView;

import com.sysarel.zhongtian.R;
import com.sysarel.zhongtian.im.ImRongHelper;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Text bubbles in the app's colours: sent ones tinted by the current user's type like RCScoreMessageProvider,
 * received ones white.
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout's root must be a TextView, because bindView casts the view to one.
        return LayoutInflater.from(context).inflate(R.layout.item_text_message, null);
    }

    @Override
    public void bindView(View view, int position, TextMessage content, UIMessage message) {
        TextView textView = (TextView) view;
        textView.setText(content.getContent());
        // Both branches set the background, text colour and tint, so a reused view keeps nothing
        // from the message it showed before.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            textView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            textView.setTextColor(Color.parseColor("#ffffff"));
            // An employee gets one tint, and every other user type gets the other.
            int userType = ImRongHelper.getInstance().getConstCallback().getZTUser().getUserType();
            textView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(userType == ImRongHelper.USER_TYPE_EMPLOYEE ? "#41C872" : "#FF6109")));
        } else {
            textView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            textView.setTextColor(Color.parseColor("#CC000000"));
            textView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        }
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        // A null message gives no summary.
        if (data == null) return null;
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {

    }
}
