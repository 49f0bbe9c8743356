package com.telrarex.api;

public class AppStats {
    private boolean commentsDisabled;

    public boolean isCommentsDisabled() {
        return commentsDisabled;
    }
}
