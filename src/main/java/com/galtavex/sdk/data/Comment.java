/*
 * Comment record filled from JSON by Gson and passed between components as a Parcelable. The
 * parcel constructor must read the five fields in exactly the order writeToParcel writes them, or
 * later fields receive the wrong values.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Comment implements Parcelable {
    public static final Creator<Comment> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new Comment(parcel);
        }

        public final Object[] newArray(int i) {
            return new Comment[i];
        }
    };
    /**
     * The ids are boxed Long, so a value missing from the JSON stays null; writeValue and
     * readValue carry that null through the parcel, which writeLong could not.
     */
    @SerializedName("comment_id")
    private Long commentId;
    @SerializedName("content")
    private String content;
    @SerializedName("id")
    private Long recordId;
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("user_nickname")
    private String userNickname;

    public Comment() {
    }

    /**
     * Reads commentId, content, recordId, userId, userNickname, the same order as writeToParcel.
     */
    protected Comment(Parcel parcel) {
        this.commentId = (Long) parcel.readValue(Long.class.getClassLoader());
        this.content = parcel.readString();
        this.recordId = (Long) parcel.readValue(Long.class.getClassLoader());
        this.userId = (Long) parcel.readValue(Long.class.getClassLoader());
        this.userNickname = parcel.readString();
    }

    public final String getUserNickname() {
        return this.userNickname;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(this.commentId);
        parcel.writeString(this.content);
        parcel.writeValue(this.recordId);
        parcel.writeValue(this.userId);
        parcel.writeString(this.userNickname);
    }
}
