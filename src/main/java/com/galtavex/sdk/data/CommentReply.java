/*
 * Holds one reply to a comment, filled by Gson from JSON and able to travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the five fields
 * in the same order, and CREATOR is the entry point Android uses to rebuild instances.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 评论回复.
 */
public final class CommentReply implements Parcelable {

    @SerializedName("comment_id")
    private Long commentId;

    @SerializedName("content")
    private String content;

    @SerializedName("id")
    private Long replyId;

    @SerializedName("user_id")
    private Long userId;

    @SerializedName("user_nickname")
    private String userNickname;

    public final String getContent() {
        return content;
    }

    public final String getUserNickname() {
        return userNickname;
    }

    public CommentReply() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order in only one
     * of the two misaligns every later field.
     */
    protected CommentReply(Parcel in) {
        // readValue paired with writeValue keeps a null Long null across the parcel, which
        // readLong could not do.
        commentId = (Long) in.readValue(Long.class.getClassLoader());
        content = in.readString();
        replyId = (Long) in.readValue(Long.class.getClassLoader());
        userId = (Long) in.readValue(Long.class.getClassLoader());
        userNickname = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(commentId);
        dest.writeString(content);
        dest.writeValue(replyId);
        dest.writeValue(userId);
        dest.writeString(userNickname);
    }

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<CommentReply> CREATOR = new Creator<CommentReply>() {
        @Override
        public final CommentReply createFromParcel(Parcel in) {
            return new CommentReply(in);
        }

        @Override
        public final CommentReply[] newArray(int size) {
            return new CommentReply[size];
        }
    };
}
