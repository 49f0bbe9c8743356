/*
 * Feed post whose public constructor NFKC-normalizes the text, while the copy constructor chains
 * through a private one that also carries the image list.
 */
package com.telrarex.vkapp.model;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class Post {
    private long id;
    private String text = "";
    private int like;
    private int comment;
    private long date;
    @Deprecated
    private String imgUrl = "";
    private List<PostImg> images = new ArrayList<>();

    public Post(long id, String text, int like, int comment, long date) {
        this.id = id;
        // Normalizer.normalize throws NullPointerException on null text, so callers must pass a
        // non-null string.
        this.text = Normalizer.normalize(text, Normalizer.Form.NFKC); //remove wide characters;
        this.like = like;
        this.comment = comment;
        this.date = date;
    }

    private Post(long id, String text, List<PostImg> images, int like, int comment, long date) {
        this(id, text, like, comment, date);
        // Assigns the given list itself, so a copy made by the copy constructor shares its image
        // list with the source post.
        this.images = images;
    }

    public Post(Post post) {
        this(post.getId(), post.getText(), post.getImages(), post.getLike(), post.getComment(), post.getDate());
    }
}
