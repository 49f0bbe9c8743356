/*
 * Subscription state whose status starts as INVALID until it is set otherwise.
 */
package com.telrarex.vkapp.model;

import lombok.Data;

@Data
public class Subscription {

    private static final String VALID = "VALID";
    private static final String INVALID = "INVALID";

    private String status = INVALID;
    private long endDate;


    /**
     * Compares through getStatus with the constant first, so a null status gives false instead of
     * throwing.
     */
    public boolean isValid() {
        return VALID.equals(getStatus());
    }
}
