package com.telrarex.vkapp.model;

import java.util.ArrayList;

public class ListPostGroup extends ListItem {
    private ArrayList<Long> postIds;

    public ListPostGroup(ArrayList<Long> postIds) {
        this.postIds = postIds;
    }

    public ArrayList<Long> getPostIds() {
        return postIds;
    }
}
