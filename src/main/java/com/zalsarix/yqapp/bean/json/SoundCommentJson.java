/*
 * Models a comment thread: commentList holds top-level comments and a total count, and each
 * comment holds its author, counts and a linked list of replies.
 */
package com.zalsarix.yqapp.bean.json;

import java.util.LinkedList;

public class SoundCommentJson {
    public CommentList commentList;

    public class CommentList {
        public LinkedList<CommentContentList> list;
        /**
         * Total kept as a string, not an int, so it is null when unset.
         */
        public String totalRow;
    }

    public class CommentContentList {
        public String content;
        public String createTime;
        public CommentCustomer customer;
        public String favourNums;
        public String id;
        public String objectId;
        /**
         * Replies go one level deep: a ReplyComments entry holds no reply list of its own.
         */
        public LinkedList<ReplyComments> replyComments;
        public String trampleNums;
    }

    public class CommentCustomer {
        public String nickName;
        public String photo;
    }

    public class ReplyComments {
        public String content;
        public String createTime;
        public ReplyCustomer customer;
        public String objectId;
        public String parentId;
    }

    /**
     * Same fields as CommentCustomer but a separate class, so the two are not interchangeable.
     */
    public class ReplyCustomer {
        public String nickName;
        public String photo;
    }
}
