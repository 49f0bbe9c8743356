/*
 * Robolectric tests that run the cache's DAOs against one CacheManager built on the test
 * application, checking what each DAO writes by reading it back through the others. JUnit makes a
 * new test object for each test, so the fields give every test its own CacheManager. The first
 * three tests start from savePosts, while the comments test writes its own rows. Assertions often
 * join several values into one string so that a single comparison checks them together, in the
 * order they are appended.
 */
package com.telrarex.vkapp.cache;

import static org.junit.Assert.*;

import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostFlag;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.ListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final CacheManager store = new CacheManager(RuntimeEnvironment.getApplication());
    /**
     * The DAOs come from the store set up on the line above; field initialisers run in textual
     * order, so store must stay declared first.
     */
    private final PostDao posts = store.getPostDao();
    private final PostFlagDao flags = store.getPostFlagDao();
    private final CommentDao comments = store.getCommentDao();

    private void savePosts() {
        // Saves posts 1, 3 and 2 in that order from unquoted JSON. Only post 3 has counts, a date
        // and several images: a GIF with sort_order 2, a.jpg with none, and b.jpg with sort_order
        // 1 and a small url. Post 2 has the single image c.jpg.
        posts.saveAll(JsonParser.parsePosts("{posts:[{id:1,text:p1},{id:3,text:p3,like:12,comment:4,date:1003,images:["
                + "{url:'x/doc1.gif',sort_order:2},{url:a.jpg},{url:b.jpg,url_small:s1,sort_order:1}]},{id:2,images:[{url:c.jpg}]}]}"));
    }

    private static String text(List<Comment> list) {
        StringBuilder s = new StringBuilder();
        // Renders each comment as id, colon, like count, then "L " if liked or " " if not; a liked
        // comment 1 with 4 likes gives "1:4L ".
        for (Comment c : list) s.append(c.getId()).append(':').append(c.getLikeCount()).append(c.isLiked() ? "L " : " ");
        return s.toString();
    }

    // Jobs 2, 3, 19: posts saved with their images, read back in sort order, newest first; GIF posts left out.
    @Test
    public void postsAreSavedWithImagesAndListedNewestFirst() {
        savePosts();
        Post post = posts.findById(3);
        assertEquals("p3 12 4 1003", post.getText() + " " + post.getLike() + " " + post.getComment() + " " + post.getDate());
        assertNull(posts.findById(9));
        List<PostImg> images = store.getPostImgDao().getImages(3);
        // a.jpg has no sort_order and comes before b.jpg (1) and the GIF (2), so a missing
        // sort_order sorts lowest.
        assertEquals("a.jpg s1 x/doc1.gif", images.get(0).getUrl() + " " + images.get(1).getUrlSmall() + " " + images.get(2).getUrl());
        // The posts were saved as 1, 3, 2 but are listed 3, 2, 1.
        assertEquals(Arrays.asList(3L, 2L, 1L), posts.getAllIds());
        // Count 3, latest id 3, and findByIds on [1, 3] returns post 3 first, so it also lists
        // newest first.
        assertEquals("3 3 3", posts.getCount() + " " + posts.getLatestId() + " " + posts.findByIds(Arrays.asList(1L, 3L)).get(0).getId());
        // Post 3 is the one dropped, being the only post with a .gif image url.
        assertEquals(Arrays.asList(2L, 1L), ListUtils.excludeIds(posts.getAllIds(), posts));
    }

    // Jobs 4, 5: flags; getIdsByFlag lists stored posts only, newest first.
    @Test
    public void flagsAreStoredQueriedAndRemoved() {
        savePosts();
        flags.insert(new PostFlag(1, 4));
        // Post 9 gets a flag but has no saved post, and post 1 now has flags 4 and 1.
        flags.saveAll(Arrays.asList(new PostFlag(3, 4), new PostFlag(2, 2), new PostFlag(9, 4), new PostFlag(1, 1)));
        // Post 9 is absent here because getIdsByFlag goes through the posts table.
        assertEquals(Arrays.asList(3L, 1L), posts.getIdsByFlag(4));
        // The flags table alone answers here, so 9 is listed. Post 1, with flags 4 and 1, appears
        // once, and ids come ascending.
        assertEquals("[1, 2, 3, 9]", flags.getPostIdsByFlags(Arrays.asList(4, 2)).toString());
        assertTrue(flags.exists(new PostFlag(3, 4)));
        flags.delete(new PostFlag(3, 4));
        assertFalse(flags.exists(new PostFlag(3, 4)));
        // Deletes flag 4 only: (1, 4) goes, while post 2's flag 2 stays because its flag differs.
        flags.deleteFlags(Arrays.asList(1L, 2L), 4);
        assertEquals("[] [2] [1]", posts.getIdsByFlag(4) + " " + posts.getIdsByFlag(2) + " " + flags.getPostIdsByFlag(1));
    }

    // Jobs 7, 17: deleting a post removes its rows from every table and leaves the other posts'.
    @Test
    public void deleteAllRemovesThePostsRowsOfEveryTable() {
        savePosts();
        // Posts 2 and 3 each get flag 1, a comment whose id is ten times the post id, and a
        // LIKES_TIME of 50.
        for (long id = 2; id <= 3; id++) {
            flags.insert(new PostFlag(id, 1));
            comments.replaceComments(id, Collections.singletonList(new Comment(id * 10, "c", 1, 0, false, 1)));
            store.getPostTimeDao().saveTime(id, "LIKES_TIME", 50L);
        }
        posts.deleteAll(Collections.singleton(3L));
        assertNull(posts.findById(3));
        // A missing time reads back as 0, and the deleted post's image list is empty rather than
        // null.
        assertEquals("[] [2] [] 0", store.getPostImgDao().getImages(3) + " " + flags.getPostIdsByFlag(1) + " "
                + comments.findByPostId(3L) + " " + store.getPostTimeDao().getTime(3L, "LIKES_TIME"));
        // Post 2 still has its one image c.jpg, its comment and its time 50.
        assertEquals("1 1 50", store.getPostImgDao().getImages(2).size() + " " + comments.findByPostId(2L).size()
                + " " + store.getPostTimeDao().getTime(2L, "LIKES_TIME"));
    }

    // Job 10: reloaded comments keep the stored ones (and their like); likes counted; dates ascending.
    @Test
    public void commentsIgnoreDuplicatesAndCountLikes() {
        // Comment arguments run id, text, user id, like count, liked, date, matching the toString
        // checked in RulesTest; comment 1 starts with 3 likes at date 200.
        comments.replaceComments(7L, Arrays.asList(new Comment(1, "a", 5, 3, false, 200), new Comment(2, "b", 6, 0, false, 100)));
        // Liking adds one to the stored count: 3 becomes 4.
        comments.setLiked(1, true);
        // Comment 1 arrives again with 0 likes but keeps its stored 4 and its like. Comment 2 is
        // absent from this list and is not removed.
        comments.replaceComments(7L, Arrays.asList(new Comment(1, "a", 5, 0, false, 200), new Comment(4, "d", 6, 0, false, 300)));
        comments.replaceComments(8L, Collections.singletonList(new Comment(9, "other post", 6, 0, false, 1)));
        // Ordered by date: 2 (100), 1 (200), 4 (300). Post 8's comment is not listed.
        assertEquals("2:0 1:4L 4:0 ", text(comments.findByPostId(7L)));
        // Unliking takes the count back from 4 to 3.
        comments.setLiked(1, false);
        // Only comment 4 is in the answer, so only its count changes, to 8.
        comments.updateLikeCounts(JsonParser.parseCommentLikesResponse("{commentLikes:[{id:4,like_count:8}]}").getCommentLikes());
        assertEquals("2:0 1:3 4:8 ", text(comments.findByPostId(7L)));
        // Comment 4 has both the highest id and the latest date among post 7's comments.
        assertEquals(4L, comments.getLatestId(7L));
    }
}
