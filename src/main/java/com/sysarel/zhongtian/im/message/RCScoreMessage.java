/*
 * Message content for a points gift. encode writes {"content": value} as UTF-8 JSON, and the
 * byte[] constructor reads the same shape back. The MessageTag name identifies this type to the IM
 * library. CREATOR rebuilds an instance from a byte array in a parcel by passing it through that
 * same decoding.
 */
package com.sysarel.zhongtian.im.message;

import android.os.Parcel;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Chat message carrying a gift of points; content is the number of points as text, e.g. "50".
 */
@MessageTag("ZT:ScoreMsg")
public class RCScoreMessage extends MessageContent {

    private String content;

    public RCScoreMessage() {
    }

    public RCScoreMessage(byte[] data) {
        try {
            // optString gives "" when the key is absent. Malformed JSON is logged and leaves
            // content null.
            content = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("content");
        } catch (JSONException e) {
            Log.e("RCScoreMessage", "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null content encodes as {} and
            // decodes as "".
            json.put("content", content);
        } catch (JSONException e) {
            Log.e("RCScoreMessage", "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static final Creator<RCScoreMessage> CREATOR = new Creator<RCScoreMessage>() {
        @Override
        public RCScoreMessage createFromParcel(Parcel source) {
            return new RCScoreMessage(source.createByteArray());
        }

        @Override
        public RCScoreMessage[] newArray(int size) {
            return new RCScoreMessage[size];
        }
    };
}
