/*
 * Builds and shows styled AlertDialogs: a verification-code screen, plain alerts, a web page, a QR
 * code card, a progress prompt, a list picker and a bottom wait notice. Every builder except the
 * verification-code one gives the window a white background rounded by RADIUS dp and ends in
 * setParams, which shows the dialog, puts in the layout and sets the width. Taps reach an
 * OnItemClickListener as a button position or a row index. The verification-code and QR dialogs
 * run work through ThreadUtils.doWork, whose first listener sends a Message through a Handler and
 * whose second applies that Message to the views.
 */
package com.evderio.vip.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synetec.evderio.webservice.security.VerifyCode;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.ui.mine.InvitationFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import org.jalvovel.android.bkloader.ThreadUtils;

/**
 * 提示对话框建造工厂
 */
public final class AlertDialogFactory {

	/**
	 * Created on the first call to getWebServiceVCode and reused for every later code request; its
	 * two flags are set only at that creation.
	 */
	private static HessianProxyEnhanceFactory factory;
    // 等待验证码倒计时间
	public static final int WAIT_TIME = 120;
    
	/**
	 * Corner radius in dp, turned into pixels through dpTopx by each builder.
	 */
	private static final int RADIUS = 5;

	/**
	 * Adds 0.5 before the int cast, so positive values round to the nearest pixel: 5dp at density
	 * 2.0 gives 10.5, cast to 10; at density 1.5 it gives 8.0, cast to 8.
	 */
	public static int dpTopx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Any exception while creating the factory or proxy is swallowed and null is returned; in the
	 * send-code path the call on that null then throws inside the caller's try and is reported as
	 * what -1.
	 */
	protected static VerifyCode getWebServiceVCode(Context context) {
		VerifyCode vcode = null;
		try {
			if (factory == null) {
				factory = HessianProxyEnhanceFactory.getInstance();
				factory.setHessian2Reply(false);
				factory.setOverloadEnabled(true);
			}
			vcode = factory.createWebServiceVCode();
		} catch (Exception e) {
		}
		return vcode;
	}

	/**
	 * Opens a full-window dialog for sending a verification code to the current user's mobile or
	 * email; each tap on the send button requests a new code and, on success, starts a fresh
	 * countdown.
	 */
	public static AlertDialog createVCodeDialog(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.vcode_dialog, null, false);
		final AlertDialog mDialog = new Builder(context).setView(new EditText(context))
		.setCancelable(true).create();

		// The dialog is shown first and its content is then replaced by the inflated layout, so
		// the EditText given to the builder is not what is displayed.
		mDialog.show();
		mDialog.setContentView(view);
		View statusbar = view.findViewById(R.id.statusbar);
		LinearLayout.LayoutParams statusbarLps = 
				(LinearLayout.LayoutParams)statusbar.getLayoutParams();
		// The spacer takes the status-bar height only on Android 6.0 (API 23) and later; on older
		// versions it collapses to zero height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			statusbarLps.height = Common.getStatusBarHeight(context);
		} else {
			statusbarLps.height = 0;
		}
		statusbar.setLayoutParams(statusbarLps);
		
		final Window window = mDialog.getWindow();
		window.setBackgroundDrawableResource(R.color.background);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// p's width and height are set to the display size in pixels before the window attributes
		// are applied.
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
		p.width = dm.widthPixels;
		p.height = dm.heightPixels;
		window.setAttributes(lp);
		
		final User user = DataManager.getInstance().getUser();
		// Mobile takes precedence over email. The masked form from Common is only for display,
		// while the request sends the full address; with neither set, the prompt text keeps its
		// layout default.
		String receiver = "";
		if (user.getMobile() != null) {
			receiver = Common.getHideMobile(user.getMobile());
		} else if (user.getEmail() != null) {
			receiver = Common.getHideEmail(user.getEmail());
		}
		TextView textView = (TextView)view.findViewById(R.id.send_vcode_text);
		if (user.getMobile() != null) {
			textView.setText(context.getString(R.string.send_vcode_mobile, receiver));
		} else if (user.getEmail() != null) {
			textView.setText(context.getString(R.string.send_vcode_email, receiver));
		}
        
		final TextView sendVCode = (TextView)view.findViewById(R.id.send_vcode);
		sendVCode.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	// The button stays disabled until the countdown ends, or until a refusal or failure
            	// re-enables it.
            	sendVCode.setEnabled(false);
            	sendVCode.setTextColor(Color.parseColor("#AAAAAA"));
    		    // The request listener fills a Message and sends it through the given Handler; the
    		    // response listener receives that Message and updates the button.
    		    ThreadUtils.doWork(context, new ThreadUtils.OnRequestListener() {
    		    	// Shadows the masked receiver of the enclosing method, so the web service gets
    		    	// the full mobile number or email.
    		    	private String receiver = "";
    		    	private int type;
    				@Override
    				public void onHttpRequest(Handler handler) {
						android.os.Message message = handler.obtainMessage();
						// type stays 0 when the user has neither mobile nor email, so no request
						// is sent and the message carries what 0 with no obj, on which the response
						// side re-enables the button.
						if (user.getMobile() != null) {
							type = 1;
							this.receiver = user.getMobile();
						} else if (user.getEmail() != null) {
							this.receiver = user.getEmail();
							type = 2;
						}
    					try {
    						if (type == 1) {
    							message.obj = getWebServiceVCode(context)
    									.sendSmsVcode("YOUR_APPLICATION_KEY", receiver, 
    											VerifyCode.MobileType.VERIFICATION);
    						} else if (type == 2) {
    							message.obj = getWebServiceVCode(context)
    									.sendMailVcode("YOUR_APPLICATION_KEY", receiver, 
    											user.getUname(), VerifyCode.EmailType.VERIFICATION);
    						}
							// Set only after the send call returns, so a thrown exception leaves
							// what at -1 instead.
							message.what = type;
    					} catch (Exception e) {
							message.what = -1;
							message.obj = e;
    					}
    					handler.sendMessage(message);
    				}
    		    }, new ThreadUtils.OnResponseListener() {
    				@Override
    				public void onHttpResponse(android.os.Message msg) {
    					// Only what 1 or 2 with a reply starts a countdown; a refusal shows its error,
    					// and it and failures (what -1, obj holding the exception) re-enable the button.
    					if (msg != null && msg.obj != null) {
    						switch (msg.what) {
    						case 1: // sendSmsVcode
    						case 2: // sendMailVcode
        						// The reply's string form is parsed as JSON; a state of -1 means
        						// the service refused and carries an error text to show.
        						Message message = JSONUtils.toBean(msg.obj.toString(), Message.class);
        						if (message.getState().intValue() == -1) {
        							Toast.makeText(context, message.getError(), Toast.LENGTH_SHORT).show();
        						} else {
        							// Returning here skips the re-enable below, leaving the button
        							// locked until the new countdown ends.
        							doTime(context, sendVCode);
        							return;
        						}
    					    	break;
    					    }
    					}
    					sendVCode.setEnabled(true);
    					sendVCode.setTextColor(Color.BLACK);
    				}
    		    });
            }
		});
		// Starts a countdown as soon as the dialog is built, so the first send is possible only
		// after WAIT_TIME seconds.
		doTime(context, sendVCode);
		return mDialog;
	}
	
	/**
	 * Counts down on the button once per second. With WAIT_TIME 120 the first tick, one second in,
	 * shows 119; the tick that finds curr at 2 shows 1, and the next finds 1, fails the check and
	 * restores the label, 120 seconds after the call.
	 */
	private static void doTime(final Context context, final TextView sendVCode) {
		// The countdown string is passed to String.format with one integer, so it needs a matching
		// placeholder.
		final String countdownFormat = context.getString(R.string.send_vcode);
		final String sendLabel = context.getString(R.string.send_vcode2);
		// A Handler built without a Looper argument binds to the calling thread's Looper, so
		// doTime has to run on a thread that has one, and every tick runs on that thread.
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			// Each countdown keeps its own count, so two dialogs counting at once do not step
			// each other's.
			private int curr = WAIT_TIME;

		    @Override
		    public void run() {
		    	// Post-decrement: the check uses the old value and the text shows the new one.
		    	if (curr-- > 1) {
					// Reposting itself keeps the tick running; each doTime call adds a new Handler
					// and Runnable, so overlapping calls tick in parallel, each on its own count.
					handler.postDelayed(this, 1000);
					sendVCode.setText(String.format(countdownFormat, curr));
					sendVCode.setEnabled(false);
		    	} else {
		    		sendVCode.setText(sendLabel);
		    		sendVCode.setEnabled(true);
		    		sendVCode.setTextColor(Color.BLACK);
		    	}
		    }
		};
		// The first tick is also delayed, so the button keeps its current text for the first
		// second.
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * One-button alert whose button text is the iknow string.
	 */
	public static AlertDialog createAlertDialog(Context context,
			String title, String message) {
		return createAlertDialog(context, title, message, 
				context.getString(R.string.iknow));
	}

	/**
	 * With no listener, the single button just dismisses the dialog.
	 */
	public static AlertDialog createAlertDialog(Context context,
			String title, String message, String cancel) {
		return createAlertDialog(context, title, message, cancel, null, null);
	}

	/**
	 * A null title hides the title view, and a null no or ok hides that button. The no button
	 * reports position 0, or dismisses the dialog when there is no listener; the ok button reports
	 * 1 and does nothing without one. With a listener, neither button dismisses, so the listener
	 * has to.
	 */
	public static AlertDialog createAlertDialog(final Context context,
			String title, String message, String no, String ok, 
			final OnItemClickListener onItemClickListener) {
		final int radius = dpTopx(context, RADIUS);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.alert_center_dialog, null, false);
		final AlertDialog mDialog = new Builder(context)
				.setCancelable(true).create();

		final Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.dialogMenuCenterAnim);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.WHITE);
		window.setBackgroundDrawable(drawable);

		TextView textView = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			textView.setText(title);
		} else {
			textView.setVisibility(View.GONE);
		}
		
		textView = (TextView) view.findViewById(R.id.message);
		textView.setText(message);
		textView.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		textView = (TextView) view.findViewById(R.id.btn_no);
		if (no != null) {
			textView.setText(no);
			textView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	    			if (onItemClickListener != null) {
	        			onItemClickListener.onItemClick(v, 0);
	        		} else {
	        			mDialog.dismiss();
	        		}
	            }
			});
		} else {
			textView.setVisibility(View.GONE);
		}
		textView = (TextView) view.findViewById(R.id.btn_yes);
		if (ok != null) {
			textView.setText(ok);
			textView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	    			if (onItemClickListener != null) {
	        			onItemClickListener.onItemClick(v, 1);
	        		}
	            }
			});
		} else {
			textView.setVisibility(View.GONE);
		}
		setParams(context, view, mDialog);
		return mDialog;
	}

	/**
	 * Final step of every builder except createVCodeDialog: shows the dialog, puts the layout in
	 * it, blocks cancel on outside touch and sets the width to 85% of the screen, e.g. 1080 px
	 * gives 918. Callers that want outside taps to cancel turn it back on afterwards.
	 */
	private static void setParams(Context context, View view,
			AlertDialog dialog) {
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int displayWidth = dm.widthPixels;
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (displayWidth * 0.85);
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * position is 0 for a negative button, 1 for a positive one, or the tapped row's index in list
	 * dialogs.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	
	/**
	 * Unlike createAlertDialog, a null title leaves the layout's title text as it is; the url
	 * starts loading before the dialog is shown.
	 */
	public static AlertDialog createWebViewDialog(final Context context,
			String title, String url, String ok, final OnItemClickListener onItemClickListener) {
		final int radius = dpTopx(context, RADIUS);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.webview_dialog, null, false);
		final AlertDialog mDialog = new Builder(context)
				.setCancelable(true).create();

		final Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.dialogMenuCenterAnim);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.WHITE);
		window.setBackgroundDrawable(drawable);

		if (title != null) {
			TextView textView = (TextView) view.findViewById(R.id.title);
			textView.setText(title);
		}
		
		WebView webView = (WebView) view.findViewById(R.id.webView);
		webView.loadUrl(url);
		
		TextView textView = (TextView) view.findViewById(R.id.btn_yes);
		if (ok != null) {
			textView.setText(ok);
			textView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	    			if (onItemClickListener != null) {
	        			onItemClickListener.onItemClick(v, 1);
	        		}
	            }
			});
		} else {
			textView.setVisibility(View.GONE);
		}
		setParams(context, view, mDialog);
		return mDialog;
	}


	/**
	 * Shows a profile card whose QR code is generated from qrcodeText once the photo at imageUrl
	 * loads; if that load fails or is cancelled, the QR view keeps only its placeholder
	 * background.
	 */
	public static AlertDialog createQRCodeDialog(final Context context,
			String name, String imageUrl, final String qrcodeText, 
			String remark) {
		final int radius = dpTopx(context, RADIUS);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.qrcode_dialog, null, false);
		final AlertDialog mDialog = new Builder(context).setCancelable(true).create();

		final Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.dialogMenuCenterAnim);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.WHITE);
		window.setBackgroundDrawable(drawable);
		
    	final ImageView imageView = (ImageView) view.findViewById(R.id.profile_photo);
		TextView textView = (TextView) view.findViewById(R.id.profile_name);
		textView.setText(name);
		
		textView = (TextView) view.findViewById(R.id.profile_remark);
		textView.setText(remark);
		
		final ImageView qrcodeImageView = (ImageView) view.findViewById(R.id.profile_qrcode);
		final ClipboardManager clipboardManager = (ClipboardManager)context
										.getSystemService(Context.CLIPBOARD_SERVICE);
		// Every "https" in the copied text becomes "http"; the QR code itself is built from the
		// unchanged qrcodeText.
		final ClipData clip = ClipData.newPlainText("qrcode Text", qrcodeText.replace("https", "http"));
		qrcodeImageView.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				clipboardManager.setPrimaryClip(clip);
				Toast.makeText(context, "内容已复制到粘贴板。", Toast.LENGTH_SHORT).show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		// Light grey fill with a 1px grey border, seen behind the QR view until a code bitmap is
		// set.
		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setColor(Color.parseColor("#EFEFEF"));
		//之后是描边的2个数据 参数1 ：描边的宽度 参数2：描边的颜色
		drawable2.setStroke(1, Color.parseColor("#CCCCCC"));
		qrcodeImageView.setBackground(drawable2);
		
		ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				imageView.setImageBitmap(loadedImage);
				// The loaded photo is passed along with the text into QR generation.
				loadImage(context, qrcodeText, loadedImage, qrcodeImageView);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		setParams(context, view, mDialog);
		// Turns outside-touch cancel back on after setParams disabled it.
		mDialog.setCanceledOnTouchOutside(true);
		return mDialog;
	}
	
	/**
	 * The cancel button only reports position 0 to the listener; it never dismisses the dialog
	 * itself.
	 */
	public static AlertDialog createProgressBarDialog(Context context,
			String title, String cancel, final OnItemClickListener listener) {
		final int radius = dpTopx(context, RADIUS);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.alert_progressbar_dialog, null, false);
		final AlertDialog mDialog = new Builder(context).setCancelable(true).create();

		final Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.dialogMenuCenterAnim);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.WHITE);
		window.setBackgroundDrawable(drawable);
		
		TextView textView;
		textView = (TextView) view.findViewById(R.id.title);
		textView.setText(title);
		
		textView = (TextView) view.findViewById(R.id.btn_no);
		textView.setText(cancel);
		textView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
    			if (listener != null) {
        			listener.onItemClick(v, 0);
        		}
            }
		});
		
		setParams(context, view, mDialog);
		mDialog.setCanceledOnTouchOutside(true);
		return mDialog;
	}

	public static AlertDialog createListDialog(Context context, String[] titles,
			final OnItemClickListener listener) {
		final int radius = dpTopx(context, RADIUS);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.alert_list_dialog, null, false);
		final AlertDialog mDialog = new Builder(context).setCancelable(true).create();

		final Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.dialogMenuCenterAnim);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.WHITE);
		window.setBackgroundDrawable(drawable);

		// Each title becomes one row, and the listener gets that row's index into titles.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String> (context, 
				R.layout.simple_list_item3, titles);
		ListView listView = (ListView)view.findViewById(R.id.list);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			if (listener != null) {
    	        	listener.onItemClick(view, position);
        		}
            }
		});
		setParams(context, view, mDialog);
		mDialog.setCanceledOnTouchOutside(true);
		return mDialog;
	}

	private static void loadImage(final Context context, final String url,
			final Bitmap bitmap, final ImageView qrcodeImageView) {
	    ThreadUtils.doWork(context, new ThreadUtils.OnRequestListener() {
		@Override
		public void onHttpRequest(Handler handler) {
			android.os.Message message = handler.obtainMessage();
			try {
				String filePath = FileUtils.getInstance().getBaseDir() + 
						File.separator + url.replaceAll("/", "")
								.replace(":", "") + ".jpg";
				QRCodeUtils.createBitmap(url, dpTopx(context, 240), 
						dpTopx(context, 240), bitmap, filePath);
		    	message.obj = filePath;
		    	message.what = 1;
			} catch (Exception e) {
		    	message.what = -1;
		    	message.obj = e;
			}
			handler.sendMessage(message);
		}
	    }, new ThreadUtils.OnResponseListener() {
		@Override
		public void onHttpResponse(android.os.Message msg) {
		    // Only success (what 1) is handled; a failure message holding its exception is
		    // ignored, leaving the placeholder.
		    if (msg != null && msg.obj != null) {
				switch (msg.what) {
				case 1:
				Bitmap qrcode = BitmapFactory.decodeFile((String)msg.obj);
				// The decoded bitmap is pushed under InvitationFragment's class name before the
				// null check, so a failed decode pushes null.
				DataManager.getInstance().push(InvitationFragment.class.getName(), qrcode);
				if (qrcode != null) {
					qrcodeImageView.setImageBitmap(qrcode);
				}
				// The temporary file is removed once decoded; only the in-memory bitmap remains.
				File file = new File(msg.obj.toString());
		        if (file.exists()) {
		        	file.delete();
		        }
				break;
				}
		    }
		}
	    });
	}

	/**
	 * A buttonless notice with the given text, placed at the bottom of the screen and raised 30 dp
	 * from the edge.
	 */
	public static AlertDialog createWaitDialog(Context context, 
			String text) {
		final int radius = dpTopx(context, RADIUS);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater
				.inflate(R.layout.toast, null, false);
		final AlertDialog mDialog = new Builder(context).create();

		final Window window = mDialog.getWindow();
		GradientDrawable drawable = new GradientDrawable();
		window.setGravity(Gravity.BOTTOM);
		drawable.setCornerRadius(radius);
		drawable.setColor(Color.WHITE);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = dpTopx(context, 30);
		window.setAttributes(lp);
		window.setBackgroundDrawable(drawable);
		
		TextView textView;
		textView = (TextView) view.findViewById(R.id.text);
		textView.setText(text);
		
		setParams(context, view, mDialog);
		mDialog.setCanceledOnTouchOutside(true);
		return mDialog;
	}

}
