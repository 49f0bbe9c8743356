package com.telrarex.vkapp.adapter;

import android.widget.Button;

import com.telrarex.vkapp.AppResources;

class PostGroupHolder {
	static final int layoutId = AppResources.layout.list_post_group;

	Button groupButton;
}
