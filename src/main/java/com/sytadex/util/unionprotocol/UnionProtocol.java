/*
 * Asks an update server whether installed packages and their add-ons have newer versions, and
 * shows the answer as a dialog list. checkUnionVersion turns package, action and category triples
 * into a request body and posts it through HttpAdapter with UnionDataHttpOperator. ConnectListener
 * tries the backup hosts in turn before it hands the parsed list, or the error code, to a Handler.
 * The default handler opens the dialog through onShowUI. Each row, or the "all" button, starts an
 * update through Util. The "later" button stores a timestamp that suppresses checks until
 * mExpiredTime has passed.
 */
package com.sytadex.util.unionprotocol;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.util.unionprotocol.protocol.CheckBean;
import com.sytadex.util.unionprotocol.protocol.ResultBean;
import com.sytadex.util.unionprotocol.protocol.ResultBean.ResultAction;
import com.sytadex.util.unionprotocol.protocol.XmlUtil;
import com.sytadex.utils.net.HttpAdapter;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 协议检测类 <br>
 * <br>
 * 功能简述:使用协议检测指定渠道站点是否有更新 <br>
 * 功能详细描述:该类主要用于读取指定渠道站点，封装资源包请求参数，然后进行请求更新信息。再将响应结果解析
 * 为可用的信息列表，进行图形界面展示和处理。使用前，必须先调用checkUnionVersion函数，否则不会有动作触发
 * 出现 <br>
 */
public class UnionProtocol {
	// 网络通信事件类型
	private final int EVENT_NET_START = -1;
	/**
	 * These values go in Message.what: FINISH carries the parsed ResultBean list and EXCEPTION
	 * carries the error code.
	 */
	private final int EVENT_NET_FINISH = 0;
	private final int EVENT_NET_EXCEPTION = 1;
    // Http请求对象
	private HttpAdapter mHttpAdapter = null;
    // 上下文对象
	private Context mContext;
    // 接收消息的Handler对象
	private Handler mHandler = null;
    // 备用站点列表
	private ArrayList<String> mHostList;
	/**
	 * Kept as a field so the adapter and UpdateAsyncTask can dismiss the dialog once no rows
	 * remain.
	 */
	private AlertDialog mDialog = null;
    // 过期时间
	private long mExpiredTime = 432 * 1000 * 1000;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            调用方的上下文对象
	 */
	//常用的构造方法
	public UnionProtocol(Context context) {
		mHttpAdapter = new HttpAdapter(context);
		mHostList = new ArrayList<String>();
		mContext = context;
		// With the internal handler, a finished check opens the dialog without any help from the
		// caller.
		initHandler();
	}

    /**
     * 此方法包含一个Handler参数，用来处理网络请求返回后的结果，前一种构造方法会自动监听返回结果
     *
     * @param context
     * @param handler
     */
    public UnionProtocol(Context context, Handler handler) {
        mHttpAdapter = new HttpAdapter(context);
        mHostList = new ArrayList<String>();
        mContext = context;
        // A caller-supplied handler receives the messages instead, and this class then never calls
        // onShowUI itself.
        if (handler != null) {
            mHandler = handler;
        } else {
            initHandler();
        }
    }

	/**
	 * 初始化Handler对象 <br>
	 */
	private void initHandler() {
		// The no-argument Handler binds to the creating thread's looper, so listener callbacks are
		// handled on that thread. Only a non-empty ArrayList result opens the dialog, and failure
		// messages are dropped.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg == null) {
					return;
				}
				switch (msg.what) {
				case EVENT_NET_FINISH:
					Object result = msg.obj;
					if (result != null && result instanceof ArrayList) {
						ArrayList<ResultBean> resultBeans = (ArrayList<ResultBean>) result;
						if (resultBeans != null && resultBeans.size() > 0) {
							onShowUI(resultBeans);
						}
						resultBeans = null;
					}
					break;
				case EVENT_NET_EXCEPTION:
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 检查检测多个资源包的升级信息并展现给用户看
	 * <p>
	 * 使用前检查checkUnions列表、渠道channelId、站点checkUrl参数是否有效
	 * 必须指定某个资源包的action和category，且站点参数有效，客户端才会去服务端检测升级信息
	 * <p>
	 * 
	 * @param channelId
	 *            调用升级检测的标识
	 * @param checkUrl
	 *            指定的检测更新地址
	 * @param checkUnions
	 *            检测的资源包列表
	 * @param connectListener
	 *            网络连接监听类，可为空。使用非null参数时会优先自动处理网络回调情况
	 */
	public void checkUnionVersion(String channelId, String checkUrl,
			ArrayList<CheckUnion> checkUnions, String statisticsData,
			IConnectListener connectListener) {
		// Bad input makes it return silently, with no listener callback.
		if ((checkUnions == null || checkUnions.size() <= 0)
				|| channelId == null || checkUrl == null) {
			return;
		}
		// Sends no request while the last "later" press is still within mExpiredTime.
		if (!isExpired()) {
			return;
		}

		byte[] postData = getPostData(channelId, checkUnions, statisticsData);
		// data参数为null，客户端不应后续进行后续的网络联系动作
		if (postData == null) {
			return;
		}
		try {
			// A new ConnectListener per check starts its backup-host index at 0. This is also the
			// only path that tries backup hosts and feeds mHandler.
			if (connectListener == null) {
				connectListener = new ConnectListener();
			}
			THttpRequest httpRequest = new THttpRequest(checkUrl, postData,
					connectListener);
			// UnionDataHttpOperator比较特殊，是包含解析步骤的处理类
			httpRequest.setOperator(new UnionDataHttpOperator());
			// Only queues the request; results come back later through the listener.
			mHttpAdapter.addTask(httpRequest);
			postData = null;
			httpRequest = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测某个资源包的升级信息并展现给用户看
	 * <p>
	 * 使用前检查checkUnion、渠道channelId、站点checkUrl参数是否有效。
	 * 必须指定某个资源包的action和category，且站点参数有效，客户端才会去服务端检测升级信息
	 * <p>
	 * 
	 * @param channelId
	 *            调用升级检测的标识
	 * @param checkUrl
	 *            检测的url地址
	 * @param checkUnion
	 *            检测的资源包
	 * @param connectListener
	 *            网络连接监听类，可为空。使用非null参数时会优先自动处理网络回调情况
	 */
	public void checkUnionVersion(String channelId, String checkUrl,
			CheckUnion checkUnion, String statisticsData,
			IConnectListener connectListener) {
		if (checkUnion == null || channelId == null || checkUrl == null) {
			return;
		}

		if (!isExpired()) {
			return;
		}
		// Wraps the single item in a one-element list and delegates to the list overload.
		ArrayList<CheckUnion> checkUnions = new ArrayList<CheckUnion>(1);
		checkUnions.add(checkUnion);
		checkUnionVersion(channelId, checkUrl, checkUnions, statisticsData,
				connectListener);
		// 方便回收
		checkUnions.clear();
		checkUnions = null;
	}

	/**
	 * 检查GO插件的升级信息
	 * 
	 * @param channelId
	 *            调用升级检测的标识，为空时使用"200"
	 * @param checkUrl
	 *            检测的url地址，为空时使用默认地址
	 * @param statisticsData
	 * 				自定义的数据
	 * @param connectListener
	 *            网络连接监听类，可为空。使用非null参数时会优先自动处理网络回调情况
	 */
	public void checkGOWidget(String channelId, String checkUrl, String statisticsData,
			IConnectListener connectListener) {
		// 如果外部没有指定渠道号和网络地址，则使用默认值
		if (channelId == null) {
			channelId = "200";
		}
		if (checkUrl == null) {
			checkUrl = "http://update.example:8888/versions/check3";
		}
		// Checks one fixed package, action and category triple, and fills in defaults when the
		// channel or address is null.
		String parentPkgName = "com.sytadex.go.launcherex";
		String action = "com.sytadex.go.launcherex.gowidget";
		String category = "android.intent.category.DEFAULT";
		checkUnionVersion(channelId, checkUrl, new CheckUnion(parentPkgName,
				action, category), statisticsData, connectListener);
	}

	/**
	 * 检查GOWidget插件和GO插件的升级信息
	 * 
	 * @param channelId
	 *            调用升级检测的标识，为空时使用"200"
	 * @param checkUrl
	 *            检测的url地址，为空时使用默认地址
	 * @param statisticsData
	 * 				自定义的数据
	 * @param connectListener
	 *            网络连接监听类，可为空。使用非null参数时会优先自动处理网络回调情况
	 */
	public void checkGOPlugin(String channelId, String checkUrl, String statisticsData,
			IConnectListener connectListener) {
		// 如果外部没有指定渠道号和网络地址，则使用默认值
		if (channelId == null) {
			channelId = "200";
		}
		if (checkUrl == null) {
			checkUrl = "http://update.example:8888/versions/check3";
		}
		// Both triples share one package name, so getPostData merges them into one CheckBean that
		// is scanned with both actions.
		ArrayList<CheckUnion> checkUnions = new ArrayList<CheckUnion>(2);
		String parentPkgName = "com.sytadex.go.launcherex";
		String action = "com.sytadex.go.launcherex.gowidget";
		String category = "android.intent.category.DEFAULT";
		CheckUnion goWidgetUnion = new CheckUnion(parentPkgName, action,
				category);
		checkUnions.add(goWidgetUnion);

		action = "com.sytadex.go.launcherex.goplugin";
		CheckUnion pluginUnion = new CheckUnion(parentPkgName, action, category);
		checkUnions.add(pluginUnion);

		checkUnionVersion(channelId, checkUrl, checkUnions, statisticsData,
				connectListener);
	}

	/**
	 * 保存时间 <br>
	 */
	private void saveCurrentTime() {
		if (mContext == null) {
			return;
		}
		// Stores the moment "later" was pressed; isExpired reads it back from the same preferences
		// file and key.
		long curTime = System.currentTimeMillis();
		SharedPreferences saveTime = mContext.getSharedPreferences("time_data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = saveTime.edit();
		editor.putLong("clickTime", curTime);
		editor.commit();
	}

	/**
	 * 获得时间 <br>
	 * 
	 * @return
	 */
	private long getLastTime() {
		long lastTime = 0;
		if (mContext != null) {
			try {
				SharedPreferences getTime = mContext.getSharedPreferences(
						"time_data", Context.MODE_PRIVATE);
				// Gives 0 when nothing has been stored yet.
				lastTime = getTime.getLong("clickTime", 0);
			}catch ( ClassCastException e) {
				// 存储的值类型不符时返回0
				e.printStackTrace();
			}
		}
		return lastTime;
	}

	/**
	 * 设置过期时长（毫秒），默认五天=432 * 1000 * 1000;
	 * 
	 * @param expiredTime
	 */
	public void setExpiredTime(long expiredTime) {
		// The default 432 * 1000 * 1000 is 432,000,000 ms, which is 432,000 s, or five days.
		this.mExpiredTime = expiredTime;
	}
	
	/**
	 * 判断距上次点击"稍后"的时间是否已超出过期时长 <br>
	 * 
	 * @return 在过期时长之内返回false，否则返回true
	 */
	private boolean isExpired() {
		long lastShowTime = getLastTime();
		long delay = Util.getPeriodToCurTime(lastShowTime);
		// A delay strictly between -mExpiredTime and mExpiredTime counts as not expired. With the
		// five-day default, a delay of 100,000,000 ms or -100,000,000 ms returns false. A delay of
		// 432,000,000 ms or more in either direction returns true.
		if (delay < mExpiredTime && delay > -mExpiredTime) {
			return false;
		}
		return true;
	}

	/**
	 * 网络回调类
	 * 
	 *
	 */
	public class ConnectListener implements IConnectListener {
		// 下一个要尝试的备用站点
		private int mHostIndex = 0;

		public ConnectListener() {
        }

        /**
         * The default handler takes no action on EVENT_NET_START.
         */
        public void onStart(THttpRequest request) {
			sendMessage(EVENT_NET_START, request);
		}

		public void onFinish(THttpRequest httpRequest,
				IResponse response) {
			// Only type-2 responses, as built by UnionDataHttpOperator, are forwarded, and their
			// payload is the ResultBean list.
			if (response != null && response.getResponseType() == 2) {
				sendMessage(EVENT_NET_FINISH, response.getResponse());
			}
		}

		public void onException(THttpRequest httpRequest,
				int exceptionCode) {
			// 依次向备用站点重发同一请求，都失败后才通知异常
			if (mHostIndex < mHostList.size()) {
				try {
					// The same listener is attached, so mHostIndex keeps advancing across retries,
					// and the post data and operator are copied from the failed request. With two
					// backup hosts, a request can go out three times before EVENT_NET_EXCEPTION.
					THttpRequest backupRequest = new THttpRequest(mHostList.get(mHostIndex++),
							httpRequest.getPostData(), this);
					backupRequest.setOperator(httpRequest.getOperator());
					mHttpAdapter.addTask(backupRequest);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					// The index has already advanced, so this call moves on to the next host or
					// reports the failure.
					onException(httpRequest, exceptionCode);
				}
				return;
			}
			// Reached after the last backup host fails, or at once when no backup host was added.
			sendMessage(EVENT_NET_EXCEPTION, exceptionCode);
		}
	}

	/**
	 * 得到需要检测的升级项代码请求
	 * 封装需要检测的项，返回服务器请求
	 * 
	 * @param channelId
	 *            渠道
	 * @param checkUnions
	 *            检测项
	 * @return
	 */
	private byte[] getPostData(String channelId,
			ArrayList<CheckUnion> checkUnions, String statisticsData) {
		if (checkUnions == null || checkUnions.size() <= 0) // 必须检测升级项不能为空
		{
			return null;
		}
		// 首先封装检测升级项信息到检测升级名单列表中
		ArrayList<CheckBean> beansList = new ArrayList<CheckBean>();
		// Groups items by package name: an item whose package already has a CheckBean reuses it,
		// so each package appears once in the request.
		for (CheckUnion checkUnion : checkUnions) {
			CheckBean checkBean = null;
			for (CheckBean tmpCheckBean : beansList) {
				if (tmpCheckBean.getPackageName() != null
						&& tmpCheckBean.getPackageName().equals(
								checkUnion.mPkgName)) {
					checkBean = tmpCheckBean;
					break;
				}
			}
			int versionCode = Util.getVersionCodeByPkgName(mContext,
					checkUnion.mPkgName);
			if (checkBean == null) {
				checkBean = new CheckBean(checkUnion.mPkgName, versionCode);
			}
			// Each item's action and category are scanned into the bean, so a shared bean gathers
			// results from several items.
			Util.scanAllUnionPackage(mContext, checkUnion.mAction,
					checkUnion.mCategory, checkBean);
			// Keeps a reused bean from being added twice.
			if (!beansList.contains(checkBean)) {
				beansList.add(checkBean);
			}
		}
		// Whatever XmlUtil returns is passed through, and checkUnionVersion stops when that is
		// null.
		return XmlUtil.writeRequestBody(mContext, beansList, channelId,
				statisticsData);
	}

	/**
	 * 用于设置备份站点地址，可用于后面站点选择 <br>
	 * 
	 * @param host
	 */
	public void addBackupHostList(String host) {
		// Null hosts are ignored, while duplicates are kept and tried again.
		if (host == null) {
			return;
		}
		mHostList.add(host);
	}

	/**
	 * 发送消息 <br>
	 * 
	 * @param eventid
	 * @param result
	 */
	private void sendMessage(int eventid, Object result) {
		// Does nothing when mHandler is null.
		if (mHandler != null) {
			Message message = new Message();
			message.what = eventid;
			message.obj = result;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 根据项产品列表信息展现给用户
	 * 
	 * @param resultList
	 *            产品项列表信息
	 */
	private void onShowUI(ArrayList<ResultBean> resultList) {
		if (resultList == null) {
			return;
		}
		try {
			// Reloads texts for the current locale before the dialog is built; any Throwable
			// cancels the display.
			InternationalUtil.getInstance().reloadLanguageResource();
		} catch (Throwable e1) {
			e1.printStackTrace();
			return;
		}
		final MyAdapter adapter = new MyAdapter(mContext, resultList);
		// The dialog opens only when at least one row survives MyAdapter's filtering.
		if (adapter != null && adapter.getCount() > 0) {
			mDialog = new AlertDialog.Builder(mContext)
					.setTitle(InternationalUtil.getInstance().getValue("title"))
					.setAdapter(adapter, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 列表项的点击由各项自身的监听处理
						}
					})
					.setPositiveButton(InternationalUtil.getInstance().getValue("all"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Passes the rows still listed, not including rows already
									// handled and removed, to Util.updateAllApp.
									ArrayList<ResultAction> resultActions = adapter
											.getResultActions();
									if (resultActions != null
											&& resultActions.size() > 0
											&& mContext != null) {
										Util.updateAllApp(mContext,
												resultActions);
									}
								}
							})
					.setNegativeButton(InternationalUtil.getInstance().getValue("later"),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Only "later" records the time, so closing the dialog any
									// other way does not delay the next check.
									saveCurrentTime();
								}
							}).create();
			mDialog.show();
		}
	}

	/**
	 * 需要检测的升级项
	 * <p>
	 * 某一项升级项有三个标识：包名、action标识、category标识
	 * <p>
	 * 
	 * @param pkgName
	 *            包名
	 * @param action
	 *            action标识
	 * @param category
	 *            category标识
	 */
	public class CheckUnion {
		/**
		 * These package-private fields are read directly by getPostData.
		 */
		String mPkgName = null;
		String mAction = null;
		String mCategory = null;

		public CheckUnion(String pkgName, String action, String category) {
			mPkgName = pkgName;
			mAction = action;
			mCategory = category;
		}
	}

	/**
	 * 自定义适配器
	 *
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * 展示的产品项列表，需初始化转化 <br>
		 */
		private ArrayList<ResultBean.ResultAction> mResultActions = null;
		/**
		 * Shadows the outer mContext; onShowUI passes that same context in.
		 */
		private Context mContext = null;

		/**
		 * 构造方法
		 * <p>
		 * 
		 * @param context
		 *            上下文对象
		 * @param resultBeans
		 *            符合检测要求的项
		 */
		public MyAdapter(Context context, ArrayList<ResultBean> resultBeans) {
			mContext = context;
			mResultActions = new ArrayList<ResultAction>();
			// Filled once here; onClickItem removes rows later.
			parseResultBean(resultBeans);
		}

		/**
		 * 从已经设置的资源列表中解析出用于适配展示的资源列表 <br>
		 * 
		 * @param resultBeans
		 *            设置的资源列表
		 */
		private void parseResultBean(ArrayList<ResultBean> resultBeans) {
			if (resultBeans == null || resultBeans.size() <= 0) {
				return;
			}
			for (ResultBean resultBean : resultBeans) {
				ResultAction productAction = resultBean.getProductAction();
				// 动作值3表示忽略该项
				if (productAction.mAction == 3
						&& resultBean.getChildList() == null) {
					// A product marked 3 with no children adds no row.
					continue;
				}
				// Example: a product with action 1 and children with actions 3 and 2 gives two
				// rows, the product and the second child.
				if (productAction.mAction != 3) {
					mResultActions.add(productAction);
				}
				if (resultBean.getChildList() == null) {
					continue;
				}
				for (ResultAction childAction : resultBean.getChildList()) {
					if (childAction.mAction == 3) {
						continue;
					}
					// Each child row's display name comes from the installed app looked up by
					// package name, and it overwrites the name in the response.
					childAction.mProductName = Util.getAppNameByPkgName(
							mContext, childAction.mPackageName);
					mResultActions.add(childAction);
				}
			}
		}

		/**
		 * 获得列表长度 <br>
		 * 
		 * @return 列表长度
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (mResultActions != null) {
				count = mResultActions.size();
			}
			return count;
		}

		/**
		 * 获得对应位置项 <br>
		 * 
		 * @param position
		 * @return 项对象
		 */
		@Override
		public Object getItem(int position) {
			Object object = null;
			// A position at or beyond the size gives null instead of throwing.
			if (mResultActions != null && mResultActions.size() > position) {
				object = mResultActions.get(position);
			}
			return object;
		}

		/**
		 * 获得ID。这里是位置就是ID <br>
		 * 
		 * @param position
		 * @return
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得组件对象 <br>
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return 组件对象
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			TextView textView = null;
			Button button = null;
			if (convertView != null) {
				// A recycled view is taken to be a ListItem made in the else branch.
				ListItem listItem = (ListItem) convertView;
				if (position < mResultActions.size()) {
					ResultAction resultAction = mResultActions.get(position);
					textView = listItem.getTextView();
					textView.setText(resultAction.mProductName);

					button = listItem.getButton();
				}
				view = listItem;
			} else {
				if (mContext != null) {
					ListItem listItem = new ListItem(mContext);
					textView = listItem.getTextView();
					button = listItem.getButton();

					if (position < mResultActions.size()) {
						ResultAction resultAction = mResultActions
								.get(position);
						textView.setText(resultAction.mProductName);
					}
					view = listItem;
				}
			}

			if (textView != null) {
				// Listeners are set on every bind so they capture the current position. The touch
				// listener consumes every event and acts only on ACTION_UP.
				textView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							onClickItem(position);
						}
						return true;
					}
				});
			}

			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickItem(position);
					}
				});
			}

			return view;
		}

		/**
		 * 具体的执行方法 <br>
		 * 
		 * @param itemIndex
		 *            执行的项位置索引
		 */
		private void onClickItem(int itemIndex) {
			// Catches a position captured before earlier rows were removed.
			if (itemIndex >= mResultActions.size()) {
				return;
			}
			// 先检查网络是否可用
			if (!Util.isNetWorkAvailable(mContext)) {
				Toast.makeText(mContext,
						InternationalUtil.getInstance().getValue("network_unavailable"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String marketUri = "market://details?id=";
			String httpUri = null;
			String productName = null;
			ResultAction resultAction = mResultActions.get(itemIndex);
			if (resultAction != null) {
				productName = resultAction.mProductName;
				marketUri += resultAction.mPackageName;
				httpUri = resultAction.mLatestVerDownloadAddress;
			} else {
				return;
			}
			// 键2为电子市场地址，键1为网页下载地址
			HashMap<Integer, String> urlMap = new HashMap<Integer, String>();
			urlMap.put(2, marketUri);
			urlMap.put(1, httpUri);
			// Result 3 shows the invalid-address toast and keeps the row; any other result removes
			// it.
			int result = Util.operateItem(mContext, urlMap, productName);
			if (result == 3) {
				Toast.makeText(mContext,
						InternationalUtil.getInstance().getValue("address_invalid"),
						Toast.LENGTH_SHORT).show();
			} else {
				mResultActions.remove(itemIndex);
				if (mResultActions.size() > 0) {
					// 2 refreshes the list at once. 0 or 1 hand the refresh to UpdateAsyncTask,
					// which waits until this context's activity is no longer on top. Other values
					// remove the row without a refresh.
					if (result == 2) {
						notifyDataSetChanged();
					} else if (result == 1 || result == 0) {
						new UpdateAsyncTask().execute(this);
					}
				} else {
					// Closes the dialog once the last row is gone.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}
		}

		public ArrayList<ResultAction> getResultActions() {
			return mResultActions;
		}

		public void setResultActions(ArrayList<ResultAction> resultActions) {
			this.mResultActions = resultActions;
		}
	}

	/**
	 * 异步处理动作
	 * 
	 *
	 */
	private class UpdateAsyncTask extends AsyncTask<MyAdapter, MyAdapter, MyAdapter> {
		private boolean mWaiting = true;

		@Override
		protected MyAdapter doInBackground(MyAdapter... params) {
			MyAdapter myAdapter = params[0];
			if (myAdapter != null) {
				// Polls with no pause until mContext is null or the top task's activity class
				// differs from mContext's class.
				while (mWaiting) {
					if (mContext == null) {
						mWaiting = false;
						continue;
					}
					ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					if (activityManager != null) {
						List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
								.getRunningTasks(1);
						if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
							ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
							if (runningTaskInfo != null) {
								// 判断是否是当前界面
								ComponentName cn = runningTaskInfo.topActivity;
								String activityName = cn.getClassName();
								String contextName = mContext.getClass().getName();
								if (!activityName.equals(contextName)) {
									mWaiting = false;
								}
							}
						}
					}
				}
			}
			return myAdapter;
		}

		@Override
		protected void onPostExecute(MyAdapter result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCount() > 0) {
					result.notifyDataSetChanged();
				} else {
					// Dismisses the dialog when the adapter has no rows left.
					mDialog.dismiss();
				}
			}
		}
	}
}
