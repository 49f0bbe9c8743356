/*
 * Byte codes stored in the gender fields of Profile and UserProfile, where zero means unset.
 */
package com.telrarex.vkapp.model;

public class Gender {
    public static final byte EMPTY = 0;
    public static final byte MALE = 1;
    public static final byte FEMALE = 2;

}
