package com.sky.and.petshop;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.sky.and.net.WebServiceCallback;

/**
 * One page of a CommonActivity's pager: the activity hands its pager's views and results to it.
 */
public abstract class PageFragmentInterface implements WebServiceCallback {
	/**
	 * Protected, for subclasses; nothing here assigns it.
	 */
	protected CommonActivity base;

	public abstract View getFragmentView();

	public abstract void destroyFragmentView();

	public abstract void invalidate();

	public abstract void viewSelected();

	/**
	 * The activity forwards its results and configuration changes to the page through these
	 * methods.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onConfigurationChanged(Configuration newConfig);
}
