/*
 * Shows a user's two account lists, one per tab of a segment control in the action bar. Each tab
 * has its own pull-to-refresh view, list, summary header and adapter. These are built the first
 * time the tab is shown and filled from the UserService cache before any network reply arrives.
 * loadData passes a request callback and a response callback to runOnUiThread. The request posts a
 * Message tagged with the shared requestType field. Summary replies chain into page replies by
 * changing requestType and calling loadData again. Page replies replace or extend the list,
 * refresh the cache and flash a page indicator. Menu items set a status filter or start a coin
 * collection that reloads the tab once it succeeds.
 */
package com.evderio.vip.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.synetec.evderio.webservice.transaction.TradeTypes;
import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.adapter.DefaultAccountAdapter;
import com.evderio.vip.android.adapter.ExtraAccountAdapter;
import com.evderio.vip.android.beans.Account;
import com.evderio.vip.android.beans.AccountAnalyze;
import com.evderio.vip.android.beans.Bonus;
import com.evderio.vip.android.beans.DataGrid;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.android.ui.account.AssociatedFragment;
import com.evderio.vip.android.ui.account.DefaultDetailFragment;
import com.evderio.vip.android.ui.account.ExtraDetailFragment;
import com.evderio.vip.android.ui.account.PurchaseFragment;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.NetworkManager;
import com.evderio.vip.utils.PopupWindowFactory;
import com.evderio.vip.widget.CustomFooterView;

import java.util.List;
import java.util.Map;

import org.jalvovel.android.orm.Condition;

/**
 * Handles the segment control's check changes and, through the single onClick below, every click
 * listener this class wires up.
 */
public class AccountPageFragment extends ActionBarFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	public static final String TAG = AccountPageFragment.class.getSimpleName();
	private XRefreshView refreshView1;  //通用豆
	private XRefreshView refreshView2;  //加速币
	private int page1 = 1;//定义数据（第一次加载和刷新都是1）
	private int page2 = 1;//定义数据（第一次加载和刷新都是1）
	private ListView mListView1;//通用豆
	/**
	 * Tab indices, also stored as the type column of cached Account and AccountAnalyze rows, so
	 * rows of both tabs share the same tables.
	 */
	public final static int DEFAULT_ACCOUNT = 0;
	public final static int EXTRA_ACCOUNT = 1;
	private DefaultAccountAdapter mAdapter1;
	private ExtraAccountAdapter mAdapter2;
	private UserService userService;
	
	private int currentIndex; //当前选中的Tab索引
	/**
	 * Latest page reply of each tab: its total decides whether more pages exist, and its totalPage
	 * and total feed the page indicator.
	 */
	private DataGrid dg1 = new DataGrid();
	private DataGrid dg2 = new DataGrid();
	/**
	 * Chooses what the next loadData call requests: 1 and 3 are summaries, 2 and 4 account pages,
	 * 10 to 12 and 20 to 21 collections. It keeps its last value between calls, so once the first
	 * chain ends, refreshes and resumes on tab 0 request pages (type 2) directly instead of the
	 * summary.
	 */
	private int requestType = 1;
	/**
	 * Page indicator, shown for five seconds after each page reply.
	 */
	private TextView mPager;
	private View headerView1;
	private PopupWindow mStatusDialog;
	private AlertDialog mTipDialog;
	/**
	 * Status filter sent with the account page request: -1 for all, 1 for the stop item, 2 for the
	 * activate item; each tab keeps its own.
	 */
	private int state1 = -1;
	private int state2 = -1;
	/**
	 * Trade type sent with the next collection request; doCollection sets it together with
	 * requestType.
	 */
	private TradeTypes mTradeTypes;
	/**
	 * Menu item of the running collection, disabled while its request is out and re-enabled by the
	 * response handler.
	 */
	private View currView;
	private PopupWindow popupWindow1;
	private PopupWindow popupWindow2;
	/**
	 * Set by a check change and cleared by the click that follows it, so onClick can tell a tab
	 * switch from a tap on the tab already selected.
	 */
	private boolean isChecked;
	private View headerView2;
	private ListView mListView2;
	private View mContentView;
	
	@Override
	public boolean showActionBarLeftItem() {
		return false;
	}
	
	@Override
	public View actionBarCustomView() {
		// A fresh layout is inflated on each call; the starting tab follows whichever segment the
		// layout checks, and if neither is checked currentIndex keeps its value.
		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.segment_control, null, false);
		RadioGroup mRadioGroup = (RadioGroup) layout.findViewById(R.id.segment_control);
		mRadioGroup.setOnCheckedChangeListener(this);
		if (mRadioGroup.getCheckedRadioButtonId() == R.id.segment_control_item_1) {
			currentIndex = DEFAULT_ACCOUNT; //通用豆
		} else if (mRadioGroup.getCheckedRadioButtonId() == R.id.segment_control_item_2) {
			currentIndex = EXTRA_ACCOUNT;//加速币
		} 
		// Click listeners are added besides the check listener because a tap on the already
		// selected segment fires no check change, and that tap must still open the status menu.
		mRadioGroup.findViewById(R.id.segment_control_item_1).setOnClickListener(this);
		mRadioGroup.findViewById(R.id.segment_control_item_2).setOnClickListener(this);
		return layout;
	}
	
	/**
	 * Builds the status filter popup once and reuses it; however it is dismissed, the listener
	 * restores the window dimming set when it opened.
	 */
	private void createAndShowStatusDialog(View v) {
		if (mStatusDialog == null) {
			mStatusDialog = PopupWindowFactory.create(getActivity());
			View layout = getLayoutInflater().inflate(R.layout.menu_account_status, null, false);
			GradientDrawable bgDrawable = new GradientDrawable();
			// Nearly opaque white: alpha 238 of 255.
			bgDrawable.setColor(Color.argb(238, 255, 255, 255));
			bgDrawable.setCornerRadius(10.0f);
			layout.findViewById(R.id.menu).setBackground(bgDrawable);
			layout.findViewById(R.id.account_status_all).setOnClickListener(this);
			layout.findViewById(R.id.account_status_stop).setOnClickListener(this);
			layout.findViewById(R.id.account_status_activate).setOnClickListener(this);
			mStatusDialog.setContentView(layout);
			mStatusDialog.setFocusable(true);
			mStatusDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					resetWindowDimmed();
				}
			});
		}
		
		// Drops the popup 5dp below the tapped segment, centred horizontally.
		mStatusDialog.showAsDropDown(v, 0, getResources().getDimensionPixelSize(R.dimen.dp_5), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setWindowDimmed();
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Marks this selection as a check change, so the onClick that follows does not open the
		// status menu.
		isChecked = true;
		if (checkedId == R.id.segment_control_item_1) {
			currentIndex = DEFAULT_ACCOUNT; //通用豆
			// Points the chain at the new tab's summary. Nothing is loaded here, except on the
			// first visit to tab 1 through switchRefreshView.
			requestType = 1;
		} else if (checkedId == R.id.segment_control_item_2) {
			currentIndex = EXTRA_ACCOUNT;//加速币
			requestType = 3;
		} 
		
		switchRefreshView();
		
	}

	@Nullable
	@Override
	public View onAppendView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be set before switchRefreshView, which reads cached rows while building the first
		// tab.
		userService = UserService.getInstance(getContext());
		mContentView = inflater.inflate(R.layout.fragment_account, null, false);
		mPager = (TextView) mContentView.findViewById(R.id.pager);
		// Kept hidden until showPager has a page reply to show.
		mPager.setVisibility(View.GONE);
		actionBarRightItem.setOnClickListener(this);
		// Builds and shows the tab chosen in actionBarCustomView; the first network load of that
		// tab comes from onResume.
		switchRefreshView();
		return mContentView;
	}
	
	/**
	 * Shows the current tab's refresh view and hides the other, building each view the first time
	 * its tab is shown.
	 */
	private void switchRefreshView() {
		switch (currentIndex) {
		case DEFAULT_ACCOUNT:  //通用豆
			if (refreshView1 == null) { //初始化
				initRefreshView1();
			}
			refreshView1.setVisibility(View.VISIBLE);
			if (refreshView2 != null) {
				refreshView2.setVisibility(View.GONE);
			}
			break;
		case EXTRA_ACCOUNT: //加速币
			if (refreshView2 == null) {  //初始化
				initRefreshView2();
				// Only tab 1 loads when first built: onCheckedChanged has just set requestType to
				// 3, so this starts its summary-then-page chain.
				loadData();
			}
			refreshView2.setVisibility(View.VISIBLE);
			// Relies on tab 0's view already existing, since it is built by onAppendView.
			refreshView1.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds tab 0's list, header and adapter, fills them from this user's cached summary and
	 * account rows so the list shows before the network replies, then wires item taps and refresh
	 * callbacks.
	 */
	private void initRefreshView1() {
		mListView1 = (ListView) mContentView.findViewById(R.id.fragment_account_listview1);
		headerView1 = getLayoutInflater().inflate(R.layout.fragment_account_header, null, false);
		TextView leftItem = (TextView)headerView1.findViewById(R.id.account_header_left_item_text );
		leftItem.setText("可收竞价奖");
		mListView1.addHeaderView(headerView1);
		mAdapter1 = new DefaultAccountAdapter(getContext(), "state");
		mListView1.setAdapter(mAdapter1);
		// A failed cache read is only logged; the tab then starts empty and waits for the network.
		try {
			AccountAnalyze accountAnalyze = userService.selectOne(AccountAnalyze.class, 
					new Condition(AccountAnalyze.class).eq("userid", userid).eq("type", DEFAULT_ACCOUNT));
			setYJHeader(accountAnalyze);
			List<Map<String, Object>> datas = userService.select(new Condition(Account.class).eq(
					"userid", userid).eq("type", DEFAULT_ACCOUNT));
			if (datas != null) {
				mAdapter1.addDatas(datas);
				mAdapter1.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListView1.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's account_id view carries the account in its tag, which is pushed to
				// DataManager under the detail fragment's class name before that fragment is
				// started. Rows without that view do nothing.
				TextView textView = (TextView) view.findViewById(R.id.account_id);
				if (textView != null) {
					DataManager.getInstance().push(DefaultDetailFragment.class.getName(), textView.getTag());
					Intent i = new Intent();
					i.setClassName(getActivity(), SubActivity.class.getName());
					i.putExtra("FRAGMENT_", new DefaultDetailFragment());
					startActivity(i);
				}
			}
		});
        refreshView1 = (XRefreshView) mContentView.findViewById(R.id.refresh_view1);
        refreshView1.setAutoLoadMore(true);
        refreshView1.setPinnedTime(1200);
        refreshView1.setCustomFooterView(new CustomFooterView(getContext()));
        refreshView1.setXRefreshViewListener( new XRefreshView.XRefreshViewListener() {
			@Override
			public void onHeaderMove(double headerMovePercent, int offsetY) {}
			
			@Override
			public void onRelease(float direction) {}
			
			@Override
			public void onRefresh(boolean isPullDown) {}
			
			@Override
			public void onRefresh() {
				// Without a connection a pull schedules no load here.
				if (NetworkManager.getInstance().isNetworkConnected()) {
					// Clears the no-more-data mark and goes back to page 1, because a refresh
					// replaces the list.
					refreshView1.setLoadComplete(false);
					page1 = 1;
					// Loads 2 seconds after the pull, using whatever requestType holds, which is
					// usually 2 once the first chain has ended.
					new Handler().postDelayed(new Runnable() {

			            @Override
			            public void run() {
			            	loadData();
			            }
			        }, 2000);
				}
			}
			
			@Override
			public void onLoadMore(boolean isSilence) {
				// After 2 seconds this either requests the next page or marks the list complete.
				// stopLoadMore runs as soon as the request is handed off, not when its reply
				// arrives.
				new Handler().postDelayed(new Runnable() {

		            @Override
		            public void run() {
		            	loadMoreData1();
		                refreshView1.stopLoadMore();
		            }
		        }, 2000);
			}
		});
	}
	
	/**
	 * Builds tab 1 the same way as tab 0, with its own header label, adapter, cached rows of type
	 * 1 and ExtraDetailFragment as the tap target.
	 */
	private void initRefreshView2() {
		mListView2 = (ListView) mContentView.findViewById(R.id.fragment_account_listview2);
		headerView2 = getLayoutInflater().inflate(R.layout.fragment_account_header, null, false);
		TextView leftItem = (TextView)headerView2.findViewById(R.id.account_header_left_item_text );
		leftItem.setText("竞价总份数");
		mListView2.addHeaderView(headerView2);
		mAdapter2 = new ExtraAccountAdapter(getContext(), "state");
		mListView2.setAdapter(mAdapter2);
		try {
			AccountAnalyze accountAnalyze = userService.selectOne(AccountAnalyze.class, 
					new Condition(AccountAnalyze.class).eq("userid", userid).eq("type", EXTRA_ACCOUNT));
			setExtraHeader(accountAnalyze);
			List<Map<String, Object>> datas = userService.select(new Condition(Account.class).eq(
					"userid", userid).eq("type", EXTRA_ACCOUNT));
			if (datas != null) {
				mAdapter2.addDatas(datas);
				mAdapter2.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListView2.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.account_id);
				if (textView != null) {
					DataManager.getInstance().push(ExtraDetailFragment.class.getName(), textView.getTag());
					Intent i = new Intent();
					i.setClassName(getActivity(), SubActivity.class.getName());
					i.putExtra("FRAGMENT_", new ExtraDetailFragment());
					startActivity(i);
				}
			}
		});
        refreshView2 = (XRefreshView) mContentView.findViewById(R.id.refresh_view2);
        refreshView2.setAutoLoadMore(true);
        refreshView2.setPinnedTime(1200);
        refreshView2.setCustomFooterView(new CustomFooterView(getContext()));
        refreshView2.setXRefreshViewListener( new XRefreshView.XRefreshViewListener() {
			@Override
			public void onHeaderMove(double headerMovePercent, int offsetY) {}
			
			@Override
			public void onRelease(float direction) {}
			
			@Override
			public void onRefresh(boolean isPullDown) { }
			
			@Override
			public void onRefresh() {
				// Same refresh scheme as tab 0, on page2.
				if (NetworkManager.getInstance().isNetworkConnected()) {
					refreshView2.setLoadComplete(false);
					page2 = 1;
					new Handler().postDelayed(new Runnable() {

			            @Override
			            public void run() {
			            	loadData();
			            }
			        }, 2000);
				}
			}
			
			@Override
			public void onLoadMore(boolean isSilence) {
				new Handler().postDelayed(new Runnable() {

		            @Override
		            public void run() {
		            	loadMoreData2();
		                refreshView2.stopLoadMore();
		            }
		        }, 2000);
			}
		});
	}
	
	/**
	 * Tab 1 header: the cached extra count on the left, the bonus with two decimals on the right;
	 * a null row leaves the header as inflated.
	 */
	private void setExtraHeader(AccountAnalyze accountAnalyze) {
		if (accountAnalyze != null) {
			TextView leftItem = (TextView)headerView2.findViewById(R.id.account_header_left_item);
			leftItem.setText(String.valueOf(accountAnalyze.getExtra()));
			TextView rightItem = (TextView)headerView2.findViewById(R.id.account_header_right_item );
			// For example, a bonus of 12.5 shows as 12.50.
			rightItem.setText(String.format("%.2f", accountAnalyze.getBonus()) );
		}
	}
	
	/**
	 * Shows page, total pages and row count. For example, page 3 of 4 with 95 rows reads "3/4
	 * 95"; the text hides again after 5 seconds.
	 */
	private void showPager() {
		if (currentIndex == DEFAULT_ACCOUNT) {
			mPager.setText(new StringBuilder().append(page1).append("/").append(dg1.getTotalPage()).append("   ").append(dg1.getTotal()).toString());
		} else if (currentIndex == EXTRA_ACCOUNT) {
			mPager.setText(new StringBuilder().append(page2).append("/").append(dg2.getTotalPage()).append("   ").append(dg2.getTotal()).toString());
		}
		mPager.setVisibility(View.VISIBLE);
		mPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPager.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Requests the next page only when rows remain beyond the pages loaded at 30 per page. With a
	 * total of 75 and page1 at 2, 75 > 60, so page 3 loads; at page 3, 75 > 90 fails and the list
	 * is marked complete.
	 */
	private void loadMoreData1(){
		if(dg1!=null&&dg1.getTotal() > (page1*30)){
			page1++;
			// Uses the current requestType. If it is still 1, the summary is fetched first and
			// then chains to this page.
			loadData();
		}else{
			refreshView1.setLoadComplete(true);

		}
	}
	
	/**
	 * Same rule for tab 1, on page2 and dg2.
	 */
	private void loadMoreData2(){
		if(dg2!=null&&dg2.getTotal() > (page2*30)){
			page2++;
			loadData();
		}else{
			refreshView2.setLoadComplete(true);
		}
	}
	
	/**
	 * Tab 0 header, filled like setExtraHeader: the extra count on the left, the bonus with two
	 * decimals on the right.
	 */
	private void setYJHeader(AccountAnalyze accountAnalyze) {
		if (accountAnalyze != null) {
			TextView leftItem = (TextView)headerView1.findViewById(R.id.account_header_left_item);
			leftItem.setText(String.valueOf(accountAnalyze.getExtra()));
			TextView rightItem = (TextView)headerView1.findViewById(R.id.account_header_right_item);
			rightItem.setText(String.format("%.2f", accountAnalyze.getBonus()));
		}
	}
	
	/**
	 * Drives a chain of requests selected by requestType. Type 1 (summary) ends by setting type 2
	 * (account page 1) and calling itself again. Type 3 (summary) chains to type 4 in the same
	 * way. Types 10–12 and 20–21 collect coins and then restart the chain from 1 or 3. A failed
	 * request (what == -1) shows its error and nothing further is chained.
	 */
	private void loadData(){
		if (!runOnUiThread(new OnHttpRequestListener() {
			@Override
			public void onHttpRequest(Handler handler) {
				// The empty message 0 goes out before the real request; it carries no obj, so the
				// response handler takes neither of its branches for it.
				handler.sendEmptyMessage(0);
				Message msg = handler.obtainMessage();
				// The reply is tagged with requestType as read when the request runs, which tells
				// the handler which request it answers.
				msg.what = requestType; //1,3这两个用来获取汇总值
				try {
					switch (requestType) {
					case 1:
						msg.obj = getWebServiceYj().getMultiSummation("YOUR_API_KEY", userid);
						break;
					case 2:
						// Page size is fixed at 30, the same figure loadMoreData and the
						// completeness checks multiply by.
						msg.obj = getWebServiceYj().getAccounts("YOUR_API_KEY", userid, state1, page1, 30, null);
						break;
					case 3:
						msg.obj = getWebServiceExtra().getExtraSummation("YOUR_API_KEY", userid);
						break;
					case 4:
						msg.obj = getWebServiceExtra().getExtraAccounts("YOUR_API_KEY", userid, state2, page2, 30, null);
						break;
					case 10:
					case 11:
					case 12:
						// Types 10 to 12 differ only in mTradeTypes; the type number itself only
						// steers the response handler.
						msg.obj = getWebServiceYj().collectCoins("YOUR_API_KEY", userid, mTradeTypes, true);
						break;
					case 20:
					case 21:
						msg.obj = getWebServiceExtra().collectCoins("YOUR_API_KEY", userid, mTradeTypes, true);
						break;
					// Any other type leaves obj null, so its response does nothing.
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception becomes what -1, with the exception as obj.
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(Message msg) {
				if (msg.what != -1 && msg !=null && msg.obj != null) {
					// The reply text is parsed into the app's Message, whose state, data and error
					// drive the cases below.
					com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
					Log.i(TAG, msg.obj + "");
					switch (msg.what) {
					case 0:
						Log.i(TAG, "数据加载中...");
						break;
					case 1:
						String strJson = JSONUtils.toJson(message.getData());
						Bonus bonus = JSONUtils.toBean(strJson, Bonus.class);
						try {
							// invited arrives as a string and becomes the summary's extra count. A
							// non-numeric value throws and skips the cache and header update, but
							// the chain still moves on to page 2.
							Integer extra = Integer.parseInt(bonus.getInvited());
							AccountAnalyze accountAnalyze = userService.selectOne(AccountAnalyze.class, 
									new Condition(AccountAnalyze.class).eq("userid", userid).eq("type", DEFAULT_ACCOUNT));
							if (accountAnalyze != null) {
								accountAnalyze.setBonus(bonus.getBonus());
								accountAnalyze.setExtra(extra);
								userService.update(accountAnalyze);
							} else {
								accountAnalyze = new AccountAnalyze(userid, DEFAULT_ACCOUNT, bonus.getBonus(), extra);
								userService.insert(accountAnalyze);
							}
							setYJHeader(accountAnalyze);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Chains to tab 0's account page; requestType then stays 2 until a tab
						// change or a collection resets it.
						requestType = 2;
						loadData();
						break;
					case 2:
						if (message.getState() == com.evderio.vip.utils.Message.SUCCESS) {
							Log.i(TAG, "数据加载完毕");
							
							strJson = JSONUtils.toJson(message.getData());
							dg1 = JSONUtils.toBean(strJson, DataGrid.class);
							showPager();
							// Page 1 replaces both the list and the cached rows of this type;
							// later pages append.
							if (page1 == 1) {
								mAdapter1.clearDatas();
								// This delete matches on type only, not on userid.
								userService.delete(new Condition(Account.class).eq("type", DEFAULT_ACCOUNT));
							}
							mAdapter1.addDatas(dg1.getRows());
							Log.i(TAG, dg1.getRows().toString());
							mAdapter1.notifyDataSetChanged();
							refreshView1.stopRefresh();
					        // Same 30-per-page rule as loadMoreData1: a total of 60 on page 2
					        // gives 60 <= 60, so the list is complete.
					        if(dg1.getTotal() <= page1 * 30){
					        	refreshView1.setLoadComplete(true);
					        }
					        // Each row is also cached as an Account with this tab's type and user,
					        // so the next build of the tab can show it; a row already cached under
					        // the same id and type is left unchanged.
					        for (Map<String, Object> map : dg1.getRows()) {
								Account account = JSONUtils.toBean(JSONUtils.toJson(map), Account.class);
								account.setType(DEFAULT_ACCOUNT);
								account.setUserid(userid);
								account.setName(String.valueOf(map.get("uname")));
								// awardcoin must be a Double in the map and is truncated to int,
								// so 7.9 becomes 7. A missing value throws here, before the try
								// below.
								int awardcoin = ((Double)map.get("awardcoin")).intValue();
								account.setExtra(awardcoin);
								try {
									Account cached = userService.selectOne(Account.class, 
											new Condition(Account.class).eq("id", account.getId()).eq("type", DEFAULT_ACCOUNT));
									if (cached == null) {
										userService.insert(account);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// A reply whose state is not SUCCESS goes to doForbidden with its
							// error, and the list and cache stay as they were.
							doForbidden(message.getError());
						}
						break;
					case 3:
						strJson = JSONUtils.toJson(message.getData());
						bonus = JSONUtils.toBean(strJson, Bonus.class);
						try {
							AccountAnalyze accountAnalyze = userService.selectOne(AccountAnalyze.class, 
									new Condition(AccountAnalyze.class).eq("userid", userid).eq("type", EXTRA_ACCOUNT));
							if (accountAnalyze != null) {
								accountAnalyze.setBonus(bonus.getBonus());
								// Tab 1's summary stores quantity where tab 0 stores the invited
								// count.
								accountAnalyze.setExtra(bonus.getQuantity());
								userService.update(accountAnalyze);
							} else {
								accountAnalyze = new AccountAnalyze(userid, EXTRA_ACCOUNT, bonus.getBonus(), bonus.getQuantity());
								userService.insert(accountAnalyze);
							}
							setExtraHeader(accountAnalyze);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Chains to tab 1's account page.
						requestType = 4;
						loadData();
						break;
					case 4:
						if (message.getState() == com.evderio.vip.utils.Message.SUCCESS) {
							Log.i(TAG, "数据加载完毕");
							strJson = JSONUtils.toJson(message.getData());
							dg2 = JSONUtils.toBean(strJson, DataGrid.class);
							showPager();
							// As on tab 0, page 1 replaces both the list and the cached type 1
							// rows.
							if (page2 == 1) {
								mAdapter2.clearDatas();
								userService.delete(new Condition(Account.class).eq("type", EXTRA_ACCOUNT));
							}
							mAdapter2.addDatas(dg2.getRows());
							Log.i(TAG, dg2.getRows().toString());
							mAdapter2.notifyDataSetChanged();
							refreshView2.stopRefresh();
					        if(dg2.getTotal() <= page2 * 30){
					        	refreshView2.setLoadComplete(true);
					        }
					        for (Map<String, Object> map : dg2.getRows()) {
								Account account = JSONUtils.toBean(JSONUtils.toJson(map), Account.class);
								account.setType(EXTRA_ACCOUNT);
								account.setUserid(userid);
								// quantity is converted through Common.toInteger instead of a
								// direct cast.
								account.setExtra(Common.toInteger(map.get("quantity")));
								try {
									Account cached = userService.selectOne(Account.class, 
											new Condition(Account.class).eq("id", account.getId()).eq("type", EXTRA_ACCOUNT));
									if (cached == null) {
										userService.insert(account);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							doForbidden(message.getError());
						}
						break;
					case 10: //收荣币
					case 11: //收奖金
					case 12: //收赏金
					case 20: //加速币收奖金
					case 21:
						//更新可收荣币、可收奖金、可收赏金
						Log.i(TAG, msg.obj.toString());
						// Re-enables the menu item that doCollection disabled when the collection
						// started, whether it succeeded or not.
						currView.setEnabled(true);
						// On success the visible tab restarts from its summary and page 1, so both
						// header and list are reloaded after the collection.
						if (responseSuccess(message)) {
							if (currentIndex == DEFAULT_ACCOUNT) {
								requestType = 1;
								page1 = 1;
							} else if (currentIndex == EXTRA_ACCOUNT) {
								requestType = 3;
								page2 = 1;
							}
							loadData();
							// The alert shows as soon as the reload has been started, not when it
							// finishes.
							alert("收豆成功。");
						}  else {
							// A refused collection also goes back to loading the visible tab, so
							// a later refresh or resume does not send the collection again.
							requestType = currentIndex == DEFAULT_ACCOUNT ? 1 : 3;
							doForbidden(message.getError());
						}
						break;
					}
				} else if (msg.what == -1) {
					// A request that threw: its error shows, the spinner stops, and a collection
					// gives back its item and goes back to loading the visible tab.
					catchException(msg.obj);
					refreshView1.stopRefresh();
					if (refreshView2 != null) {
						refreshView2.stopRefresh();
					}
					if (requestType >= 10) {
						currView.setEnabled(true);
						requestType = currentIndex == DEFAULT_ACCOUNT ? 1 : 3;
					}
				}
			}
		})) {
			// When runOnUiThread returns false, every list already built is marked complete so
			// load-more stops firing.
			if (refreshView1 != null) {
				refreshView1.setLoadComplete(true);
			}
			if (refreshView2 != null) {
				refreshView2.setLoadComplete(true);
			}
		}
	}
	
	/**
	 * Tab 0's action-bar menu, built once: search, associated account and the three collection
	 * items all route back to onClick.
	 */
	private void createAndShowDialog1(View anchor) {
		if (popupWindow1 == null) {
			View layout = getActivity().getLayoutInflater().inflate(R.layout.menu_1, null, false);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(10.0f);
			layout.findViewById(R.id.menu).setBackground(bg);
			int[] ids = new int[]{R.id.account_search, R.id.associated_account, R.id.assistant_10, R.id.assistant_11, R.id.assistant_12};
			for (int i : ids) {
				layout.findViewById(i).setOnClickListener(this);
			}
			popupWindow1 = PopupWindowFactory.create(layout);
			popupWindow1.setAnimationStyle(R.style.contextMenuAnim);
			popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					resetWindowDimmed();
				}
			});
		}
		// Each showing dims the window, and the dismiss listener undoes it.
		popupWindow1.showAsDropDown(anchor, 0, 0);
		setWindowDimmed();
	}
	
	/**
	 * Tab 1's menu, built once, with search, purchase and the two collection items.
	 */
	private void createAndShowDialog2(View anchor) {
		if (popupWindow2 == null) {
			View layout = getActivity().getLayoutInflater().inflate(R.layout.menu_2, null, false);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(10.0f);
			layout.findViewById(R.id.menu).setBackground(bg);
			int[] ids = new int[]{R.id.account_search, R.id.account_purchase, R.id.assistant_20, R.id.assistant_21};
			for (int i : ids) {
				layout.findViewById(i).setOnClickListener(this);
			}
			popupWindow2 = PopupWindowFactory.create(layout);
			popupWindow2.setAnimationStyle(R.style.contextMenuAnim);
			popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					resetWindowDimmed();
				}
			});
		}
		popupWindow2.showAsDropDown(anchor, 0, 0);
		setWindowDimmed();
	}

	@Override
	public void onClick(View v) {
		// Clicks from the action bar, the segment control, the status menu and both popup menus
		// all arrive here and are told apart by view id.
		switch (v.getId()) {
		// The right action-bar item opens the current tab's menu.
		case R.id.actionbar_right_item:
			if (currentIndex == DEFAULT_ACCOUNT) {
				createAndShowDialog1(v);
			} else if (currentIndex == EXTRA_ACCOUNT) {
				createAndShowDialog2(v);
			}
			break;
		case R.id.segment_control_item_1:
		case R.id.segment_control_item_2:
			// A radio button's check change runs before its click listener. A tap on the already
			// selected segment changes nothing, leaves isChecked false and opens the status menu.
			// A tap that switched tabs finds isChecked true and clears it for the next tap.
			if (!isChecked) {
				createAndShowStatusDialog(v);
				break;
			}
			isChecked = !isChecked;
			break;
		case R.id.account_status_all:  //全部
			if (mStatusDialog != null && mStatusDialog.isShowing()) {
				mStatusDialog.dismiss();
			}
			// Choosing the filter already in force does nothing; otherwise the tab goes back to
			// page 1 and reloads with the new state.
			if (currentIndex == DEFAULT_ACCOUNT) {
				if (state1 == -1) {
					break;
				}
				state1 = -1;
				page1 = 1;
				// Reopens load-more, which may have been marked complete under the old filter.
				refreshView1.setLoadComplete(false);
			} else if (currentIndex == EXTRA_ACCOUNT) {
				if (state2 == -1) {
					break;
				}
				state2 = -1;
				page2 = 1;
				refreshView2.setLoadComplete(false);
			}
			// Loads with the current requestType, so the new state is sent once a page request
			// runs, either directly or after the summary chain.
			loadData();
			break;
		case R.id.account_status_stop:  //停用
			if (mStatusDialog != null && mStatusDialog.isShowing()) {
				mStatusDialog.dismiss();
			}
			if (currentIndex == DEFAULT_ACCOUNT) {
				if (state1 == 1) {
					break;
				}
				state1 = 1;
				page1 = 1;
				refreshView1.setLoadComplete(false);
			} else if (currentIndex == EXTRA_ACCOUNT) {
				if (state2 == 1) {
					break;
				}
				state2 = 1;
				page2 = 1;
				refreshView2.setLoadComplete(false);
			}
			loadData();
			break;
		case R.id.account_status_activate:  //发布
			if (mStatusDialog != null && mStatusDialog.isShowing()) {
				mStatusDialog.dismiss();
			}
			if (currentIndex == DEFAULT_ACCOUNT) {
				if (state1 == 2) {
					break;
				}
				state1 = 2;
				page1 = 1;
				refreshView1.setLoadComplete(false);
			} else if (currentIndex == EXTRA_ACCOUNT) {
				if (state2 == 2) {
					break;
				}
				state2 = 2;
				page2 = 1;
				refreshView2.setLoadComplete(false);
			}
			loadData();
			break;
		case R.id.account_search:
			if (popupWindow1 != null && popupWindow1.isShowing()) {
				popupWindow1.dismiss();
			}
			if (popupWindow2 != null && popupWindow2.isShowing()) {
				popupWindow2.dismiss();
			}
			alert("功能已停用，请使用电脑版搜索。");
			break;
		case R.id.associated_account:
			if (popupWindow1 != null && popupWindow1.isShowing()) {
				popupWindow1.dismiss();
			}
			if (popupWindow2 != null && popupWindow2.isShowing()) {
				popupWindow2.dismiss();
			}
			startIntent(new AssociatedFragment());
			break;
		case R.id.assistant_20:
		case R.id.assistant_21:
		case R.id.assistant_10:  //荣币→竞价
		case R.id.assistant_11: //奖金→竞价
		case R.id.assistant_12:
			// Collection items close whichever menu is open and then ask for confirmation; the
			// request itself starts only from the dialog.
			if (popupWindow1 != null && popupWindow1.isShowing()) {
				popupWindow1.dismiss();
			}
			if (popupWindow2 != null && popupWindow2.isShowing()) {
				popupWindow2.dismiss();
			}
			createAndShowTipDialog(v);
			break;
		case R.id.account_purchase:
			if (popupWindow2 != null && popupWindow2.isShowing()) {
				popupWindow2.dismiss();
			}
			startIntent(new PurchaseFragment());
			break;
		}
	}
	
	/**
	 * Disables the chosen item and sets requestType and mTradeTypes before loadData reads them;
	 * the response handler re-enables the item.
	 */
	private void doCollection(View v) {
		currView = v;
		currView.setEnabled(false);
		switch (v.getId()) {
		case R.id.assistant_20:
			// Types 20 and 21 go to tab 1's service and 10 to 12 to tab 0's; 21 and 11 send the
			// same trade type to different services.
			requestType = 20;
			mTradeTypes = TradeTypes.BONUS;
			loadData();
			break;
		case R.id.assistant_21:
			requestType = 21;
			mTradeTypes = TradeTypes.BONUS_TO_YJ;
			loadData();
			break;
		case R.id.assistant_10:  //荣币→竞价
			requestType = 10;
			mTradeTypes = TradeTypes.RBCOINS;
			loadData();
			break;
		case R.id.assistant_11: //奖金→竞价
			requestType = 11;
			mTradeTypes = TradeTypes.BONUS_TO_YJ;
			loadData();
			break;
		case R.id.assistant_12:
			requestType = 12;
			mTradeTypes = TradeTypes.REWARDS_TO_YJ;
			loadData();
			break;
		}
	}

	/**
	 * The dialog is created once and reused; currView holds the item of the latest call, so a
	 * confirmation collects the item last chosen. The message text is refreshed from its tag.
	 */
	private void createAndShowTipDialog(View view) {
		currView = view;
		if (mTipDialog == null) {
			mTipDialog = AlertDialogFactory.createAlertDialog
				(getContext(), "收豆提示", "", "取消", "继续", new AlertDialogFactory.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int index) {
						mTipDialog.dismiss();
						// Only index 1 starts the collection; any other index just closes the
						// dialog.
						if (index == 1) {
				    		doCollection(currView);
				    	}
					}
				});
			
		}
		((TextView)mTipDialog.findViewById(R.id.message)).setText(String.format("您正在【%s】，是否继续？", view.getTag().toString()));
		// If the dialog is already up, show is skipped and a second tap only updates its text.
		if (!mTipDialog.isShowing()) {
			mTipDialog.show();
		}
	}
	
	/**
	 * Each resume resets the visible tab to page 1 and reloads with the current requestType. The
	 * first resume on tab 0 runs the chain from 1; later ones usually reload the page directly
	 * with type 2.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (currentIndex == DEFAULT_ACCOUNT) {
			page1 = 1;
		} else if (currentIndex == EXTRA_ACCOUNT) {
			page2 = 1;
		}
		loadData();
	}
}
