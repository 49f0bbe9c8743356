package com.telrarex.vkapp.cache;

import com.telrarex.db.helper.DatabaseHelper;

public class LikeDao {

    public LikeDao(DatabaseHelper database) {
        this.database = database;
    }

    private DatabaseHelper database;
}
