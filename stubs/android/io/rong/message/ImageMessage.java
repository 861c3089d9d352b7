// Stand-in for the IM kit's image message (nothing here sends images; the type exists for checks).
package io.rong.message;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    @Override
    public byte[] encode() {
        return "{}".getBytes(StandardCharsets.UTF_8);
    }
}
