/*
 * Lombok-generated holder for a response carrying lists of posts, post likes and post comments;
 * each list stays null unless set.
 */
package com.telrarex.vkapp.json;

import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostLike;

import java.util.List;

import lombok.Data;

@Data
public class JsonServerResponse {

    private List<Post> posts;
    private List<PostLike> likes;
    private List<PostComment> comments;
}
