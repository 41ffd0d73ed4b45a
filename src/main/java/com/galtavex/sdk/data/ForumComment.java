/*
 * Holds one forum comment with its author, a quoted comment and a list of replies, filled by Gson
 * from JSON and passed between Android components as a Parcelable. Nested Comment and UserInfo
 * objects are parceled with writeParcelable, and the reply list with writeTypedList using
 * CommentReply.CREATOR, so each nested type must be Parcelable. The Parcel constructor and
 * writeToParcel must handle the fourteen fields in the same order. fabulous and fabulousNum are
 * the only fields with setters, so they alone can change after the object is built.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 评论（完整版，含回复列表）.
 */
public final class ForumComment implements Parcelable {

    @SerializedName("comment_num")
    private Long commentNum;

    @SerializedName("content")
    private String content;

    @SerializedName("create_time")
    private Long createTime;

    @SerializedName("fabulous")
    private Long fabulous;

    @SerializedName("fabulous_num")
    private Long fabulousNum;

    @SerializedName("id")
    private Long commentId;

    @SerializedName("phone_model")
    private String phoneModel;

    /**
     * Another Comment object; readParcelable in the constructor requires Comment to implement
     * Parcelable.
     */
    @SerializedName("reply_comment")
    private Comment replyComment;

    @SerializedName("reply_id")
    private Long replyId;

    @SerializedName("reward_integral")
    private Long rewardIntegral;

    @SerializedName("score")
    private Long score;

    @SerializedName("system_version")
    private String systemVersion;

    @SerializedName("user")
    private UserInfo user;

    /**
     * Filled from the "sub_comment" array; stays null when the key is absent.
     */
    @SerializedName("sub_comment")
    private List<CommentReply> subComments;

    public final List<CommentReply> getSubComments() {
        return subComments;
    }

    /**
     * Boxed like the other counts, so null means the value was never set rather than zero.
     */
    public final void setFabulous(Long fabulous) {
        this.fabulous = fabulous;
    }

    public final Long getCommentNum() {
        return commentNum;
    }

    public final void setFabulousNum(Long fabulousNum) {
        this.fabulousNum = fabulousNum;
    }

    public final String getContent() {
        return content;
    }

    public final Long getCreateTime() {
        return createTime;
    }

    public ForumComment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one field on only one
     * side shifts every later read onto the wrong data.
     */
    protected ForumComment(Parcel in) {
        // readValue with writeValue keeps a null Long null, which the primitive readLong could not
        // do.
        commentNum = (Long) in.readValue(Long.class.getClassLoader());
        content = in.readString();
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        fabulous = (Long) in.readValue(Long.class.getClassLoader());
        fabulousNum = (Long) in.readValue(Long.class.getClassLoader());
        commentId = (Long) in.readValue(Long.class.getClassLoader());
        phoneModel = in.readString();
        // The class loader lets the parcel locate Comment's CREATOR; the same applies to UserInfo
        // below.
        replyComment = in.readParcelable(Comment.class.getClassLoader());
        replyId = (Long) in.readValue(Long.class.getClassLoader());
        rewardIntegral = (Long) in.readValue(Long.class.getClassLoader());
        score = (Long) in.readValue(Long.class.getClassLoader());
        systemVersion = in.readString();
        user = in.readParcelable(UserInfo.class.getClassLoader());
        // Pairs with writeTypedList; a null list written there comes back as null, not as an empty
        // list.
        subComments = in.createTypedArrayList(CommentReply.CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final Long getFabulous() {
        return fabulous;
    }

    public final Long getFabulousNum() {
        return fabulousNum;
    }

    public final Long getCommentId() {
        return commentId;
    }

    public final String getPhoneModel() {
        return phoneModel;
    }

    public final Comment getReplyComment() {
        return replyComment;
    }

    public final Long getRewardIntegral() {
        return rewardIntegral;
    }

    public final UserInfo getUser() {
        return user;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(commentNum);
        dest.writeString(content);
        dest.writeValue(createTime);
        dest.writeValue(fabulous);
        dest.writeValue(fabulousNum);
        dest.writeValue(commentId);
        dest.writeString(phoneModel);
        // flags are passed through so nested objects are written with the same flags as this one.
        dest.writeParcelable(replyComment, flags);
        dest.writeValue(replyId);
        dest.writeValue(rewardIntegral);
        dest.writeValue(score);
        dest.writeString(systemVersion);
        dest.writeParcelable(user, flags);
        // Must stay last to match createTypedArrayList, the last read in the constructor.
        dest.writeTypedList(subComments);
    }

    public static final Creator<ForumComment> CREATOR = new Creator<ForumComment>() {
        @Override
        public final ForumComment createFromParcel(Parcel in) {
            return new ForumComment(in);
        }

        @Override
        public final ForumComment[] newArray(int size) {
            return new ForumComment[size];
        }
    };
}
