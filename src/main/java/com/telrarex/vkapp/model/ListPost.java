package com.telrarex.vkapp.model;

public class ListPost extends ListItem {
    private Long postId;

    public ListPost(Long postId) {
        this.postId = postId;
    }

    public Long getPostId() {
        return postId;
    }
}
