/*
 * Holds the group button of a post-group row from list_post_group.
 */
package com.telrarex.vkapp.adapter;

import android.widget.Button;

import com.telrarex.vkapp.R;

class PostGroupHolder {
	static final int layoutId = R.layout.list_post_group;

	Button groupButton;
}
