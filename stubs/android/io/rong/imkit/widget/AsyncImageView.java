// Stand-in for the IM kit's portrait view: loads the avatar URL, showing the default image until then or without one.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

public class AsyncImageView extends AppCompatImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(String url, int defaultResId) {
        if (url == null) {
            Glide.with(this).clear(this);
            setImageResource(defaultResId);
        } else {
            Glide.with(this).load(url).placeholder(defaultResId).error(defaultResId).into(this);
        }
    }
}
