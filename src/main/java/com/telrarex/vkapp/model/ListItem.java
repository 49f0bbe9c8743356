/*
 * Empty abstract base type that ListAd extends, so entries can share one list type.
 */
package com.telrarex.vkapp.model;

public abstract class ListItem {

}
