// Stand-in for the IM library's message body base: subclasses encode to bytes and decode in a (byte[]) constructor.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();

    // This stand-in has no burn-after-reading messages.
    public boolean isDestruct() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelled as its encoded bytes; a subclass's CREATOR rebuilds it with its (byte[]) constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
