/*
 * Turns a text string into a screen, and every path starts SubActivity with a fragment object in
 * the "FRAGMENT_" extra. The text is first parsed as a URI. If query parameter p equals this app's
 * package name, or the scheme is evderio, the URI is pushed to DataManager and ActionManager
 * supplies the fragment for the action, taken from query parameter a or from the path without its
 * leading slash. Any other URI is pushed under MyAgentViewFragment.URL and opened there. If that
 * throws, the text is tried as a BaseFragment class name, and if that also fails it is shown in
 * QRCodeCaptureResultFragment.
 */
package com.evderio.vip.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evderio.vip.android.ActionManager;
import com.evderio.vip.android.BaseFragment;
import com.evderio.vip.android.activity.QRCodeCaptureActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.ui.MyAgentViewFragment;
import com.evderio.vip.android.ui.QRCodeCaptureResultFragment;

import java.io.Serializable;

public final class TextAnalyzer {
	
	private String mText = null;
	
	private Context mContext = null;
	
	public TextAnalyzer(Context context, String text) {
		mText = text;
		mContext = context;
	}

	public void doProject() {
		
		try {
			try {
				
				Uri uri = Uri.parse(mText);
				String product = uri.getQueryParameter("p");
				String packageName = mContext.getPackageName();
				String schema = uri.getScheme();
				
				if (product != null && product.equals(packageName)) {
					
					String action = uri.getQueryParameter("a");
					DataManager.getInstance().push(QRCodeCaptureActivity.class.getName(), uri);
					
					BaseFragment fragment = ActionManager.getInstance().findFragmentByAction(action);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(mContext, SubActivity.class.getName());
					intent.putExtra("FRAGMENT_", fragment);
					mContext.startActivity(intent);
				} else if (schema.equals("evderio")) {
					String action = uri.getPath().substring(1);
					DataManager.getInstance().push(QRCodeCaptureActivity.class.getName(), uri);
					BaseFragment fragment = ActionManager.getInstance().findFragmentByAction(action);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(mContext, SubActivity.class.getName());
					intent.putExtra("FRAGMENT_", fragment);
					mContext.startActivity(intent);
				} else {
					
					DataManager.getInstance().push(MyAgentViewFragment.URL, mText);
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(mContext, SubActivity.class.getName());
					intent.putExtra("FRAGMENT_", new MyAgentViewFragment());
					mContext.startActivity(intent);
				}
				
			} catch (Exception e) {
				// With initialize set to false, the class loads without running its static
				// initializers. asSubclass throws for classes that are not BaseFragment, and
				// newInstance needs a no-argument constructor; either failure sends control to the
				// outer fallback.
				Class<?> clazz = Class.forName(mText, false, TextAnalyzer.class.getClassLoader());
				if (clazz != null) {
					Serializable fragment = clazz.asSubclass(BaseFragment.class).newInstance();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(mContext, SubActivity.class.getName());
					intent.putExtra("FRAGMENT_", fragment);
					mContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
			DataManager.getInstance().push(QRCodeCaptureResultFragment.class.getName(), mText);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(mContext, SubActivity.class.getName());
			intent.putExtra("FRAGMENT_", new QRCodeCaptureResultFragment());
			mContext.startActivity(intent);
		}
	}
}
