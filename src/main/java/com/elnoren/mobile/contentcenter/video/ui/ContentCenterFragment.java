/*
 * Shows a two-level browser of remote video resources: a catalog list on the fragment's base page
 * and, for each tapped catalog, a channel list on a page that slides in over it. Pages are kept in
 * pageStack, whose first entry is the base content view; each pushed page's root view and its
 * ListView carry a SubListViews tag holding that page's widgets and paging state. A new page's
 * first batch is loaded through contentLoader only once its slide-in animation ends, and further
 * pages load as the list is scrolled to its footer. Back, swipe-right and fling pop the top page
 * with an animation, release its state and remove its view. Subscription changes on channels go to
 * a bound cloud service when it is connected.
 */
package com.elnoren.mobile.contentcenter.video.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ContentLoader;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.contentcenter.ui.RssCataAdapter;
import com.elnoren.mobile.contentcenter.ui.RssChannelAdapter;
import com.elnoren.mobile.contentcenter.video.CatalogLoadTask;
import com.elnoren.mobile.contentcenter.video.ChannelLoadTask;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelResult;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.mobile.widget.AnimationEndListener;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.AppConfig;
import com.gartetor.bookstore.task.BookLoadTask;
import com.gartetor.bookstore.ui.ForwardOptionAdapter;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadingListener;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ActivityUtils2;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.SwipeGestureListener;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程资源展示界面
 *
 */
public class ContentCenterFragment extends BaseFragment implements AbsListView.OnScrollListener, ServiceConnection, GestureDetector.OnGestureListener, View.OnClickListener, RssChannelAdapter.OnChannelChangeListener {
	private View contentView;
	private Context context;
	private GestureRelativeLayout contentLayout;
	private ListView listView;
	private TextView titleView;
	private ImageView backButton;
	private ImageView searchButton;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private Animation scaleOutAnim;
	private Animation scaleInAnim;
	/**
	 * Set when a page animation starts and cleared when a slide-in ends or a popped page is
	 * removed; animatePage and goBack do nothing while it is set, so only one transition runs at a
	 * time.
	 */
	protected boolean animating;
	/**
	 * Page views, bottom first; index 0 is contentView, and animatePage reads the top two entries,
	 * so it needs at least two.
	 */
	ArrayList<View> pageStack;

	/**
	 * Only the first-page channel task is kept here, so a new catalog tap can cancel the previous
	 * one; load-more tasks are not tracked.
	 */
	private ChannelLoadTask loaderTask = null;
	private GestureDetector gestureDetector;
	protected int pageIndex = 1;
	private ImageLoader2 imageLoader;
	private SubscriptionDao subscriptionManager;
	private View waitView;
	private RssCataAdapter cataAdapter;
	private RssChannelAdapter channelAdapter;
	/**
	 * Stays null until the service connection arrives; the channel callbacks check it before use.
	 */
	private ResourceCloudService.LocalBinder cloudService;

	private RssCataInfo rootCata;

	/**
	 * channelList and channelAdapter are replaced on every catalog tap, so load callbacks always
	 * fill the newest channel page.
	 */
	private List<RssChannelInfo> channelList;
	private List<RssCataInfo> cataList;

	/**
	 * Deferred first-page load for the newest channel page, started by the slide-in end callback
	 * and cancelled by goBack.
	 */
	private ContentLoader contentLoader;
	private RssCataInfo selectedCata;


	/**
	 * Per-page state, stored as the tag of the page root and its ListView so scroll callbacks and
	 * removePage can find it.
	 */
	private class SubListViews {
		TextView titleView;
		Button opdsHomeButton;
		Button addLibraryButton;
		ImageView backButton;
		ListView listView;
		ImageView searchButton;
		Button moreButton;
		View footerView;
		RelativeLayout loadMoreLayout;
		View waitView;
		/**
		 * Set by releasePage; the async callbacks that check it leave a popped page's views alone.
		 */
		boolean released = false;
		ForwardOptionAdapter imageTask;
		int pageNo = 1;
		/**
		 * Acts as a gate for onScroll: load-more starts only while it is false, it is set true
		 * before a request, and it is reset to false only when the response reports more pages.
		 */
		boolean hasMore = true;
		BookLoadTask firstLoader;
		BookLoadTask secondLoader;
		String title;
		/**
		 * Holds the total count from the last response; onScroll compares it with the list's row
		 * count.
		 */
		int lastPage;
	}

	private static final int FLING_THRESHOLD = 50; // 滑动多少像素后开始识别为fling
	private static final int SCROLL_THRESHOLD = 50;

	public ContentCenterFragment() {
		imageLoader = ImageLoader2.getInstance();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_center, null);
		context = getActivity();
		initViews(view);
		subscriptionManager = SubscriptionDao.getInstance(context.getApplicationContext());

		slideInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
		scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scale_in_left);
		scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.scale_out_left);

		backButton.setOnClickListener(this);
		pageStack = new ArrayList<>();

		// The "cata" argument is the root catalog; only resource type 3 builds and loads the
		// catalog list.
		rootCata = getArguments().getParcelable("cata");

		if (rootCata != null && rootCata.getResourceType() == 3) {
			SubListViews listViews = createCataPage();
			// The catalog page is never pushed, so results are shown in the base page's list and
			// spinner rather than in the detached sub-page views.
			listViews.waitView = waitView;
			// createCataPage must run first because the load callbacks clear and fill cataAdapter,
			// which it creates.
			loadCataList(listViews, false);
		}

		titleView.setText(rootCata.getCataName());
		// The base page is the bottom of the stack; goBack finishes the activity when it is the
		// only entry.
		pageStack.add(contentView);

		gestureDetector = new GestureDetector(context, new SwipeGestureListener(context) {
			@Override
			public boolean onSwipeRight() {

				// Pops only when a pushed page exists, since animatePage reads the two top
				// entries.
				if (pageStack.size() > 1) {
					animatePage(false);
				}
				return super.onSwipeRight();
			}
		});
		contentLayout.setGestureDetector(gestureDetector);

		// Flags 0 omits BIND_AUTO_CREATE, so onServiceConnected fires only if the service already
		// exists; until then cloudService is null.
		context.bindService(new Intent(context, ResourceCloudService.class), this, 0);
		return view;
	}

	private void initViews(View root) {
		contentLayout = root.findViewById(R.id.subscriptionContentConter);
		contentView = root.findViewById(R.id.llContentCenter);
		titleView = contentView.findViewById(R.id.tvTitle);
		listView = contentView.findViewById(R.id.lvContent);
		backButton = root.findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		searchButton = root.findViewById(R.id.btnSearch);
		// The search button is shown and wired only when AppConfig enables search.
		if (AppConfig.showSearch) {
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(this);
		}
		waitView = root.findViewById(R.id.pbContentWait);
		((TextView) root.findViewById(R.id.tvLoading)).setText(R.string.loading_videos_please_wait);
	}

	private void loadCataList(final SubListViews listViews, boolean anim) {
		CatalogLoadTask loader = new CatalogLoadTask(context);
		loader.setListener(new TaskCallbackAdapter() {
			@Override
			public void onPreExecute() {
				cataAdapter.clear();
			}

			@Override
			public void onUpdateProgress(Object progress) {
				// Each catalog is added as it streams in, unless the page has been released.
				if (!listViews.released) {
					cataAdapter.addCata((RssCataInfo) progress);
				}
			}

			@Override
			public void onPostExecute(Object result) {
				if (!listViews.released) {
					cataAdapter.notifyDataSetChanged();
					if (listViews.waitView != null) {
						listViews.waitView.setVisibility(View.GONE);
					}
				}
			}

		});
		// onCreateView passes false because the base page is already visible.
		if (anim) {
			animatePage(true);
		}
		loader.execute(new String[]{ApiUrls.getScribeCatas(3)});
	}

	private SubListViews createCataPage() {
		// Creates a detached SubListViews only for its state; the catalog adapter goes onto the
		// fragment's own listView, which has no tag, so onScroll ignores it.
		final SubListViews listViews = createSubPage(false);
		cataList = new ArrayList<>();
		cataAdapter = new RssCataAdapter(context, cataList, R.layout.video_audio_cata_list_item);
		cataAdapter.setViewType(3);
		listView.setAdapter(cataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
				// Each tap replaces selectedCata, which loadChannels and loadMoreChannels read
				// when building their request URLs.
				selectedCata = cataList.get(pPosition);
				SubListViews listViews = createChannelPage();
				loadChannels(listViews);
			}
		});
		listView.setOnScrollListener(this);
		return listViews;
	}

	private SubListViews createChannelPage() {
		channelList = new ArrayList<>();
		// View type 3 uses the large item layout, and the same type is passed on so the adapter
		// renders matching rows.
		if (cataAdapter.getViewType() == 3) {
			channelAdapter = new RssChannelAdapter(context, channelList, R.layout.rss_channel_big_list_item2);
		} else {
			channelAdapter = new RssChannelAdapter(context, channelList, R.layout.rss_channel_list_item);
		}
		channelAdapter.setViewType(cataAdapter.getViewType());
		channelAdapter.setSubscriber(subscriptionManager);
		channelAdapter.setListener(this);
		SubListViews listViews = createSubPage(true);
		listViews.titleView.setText(selectedCata.getCataName());
		listViews.listView.setAdapter(channelAdapter);
		listViews.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the list size are the footer row, which has no channel.
				if (position >= channelList.size()) {
					return;
				}
				RssChannelInfo channel = channelList.get(position);
				// Only view type 3 opens the player, passing the channel as a video series keyed
				// by its uuid.
				if (cataAdapter.getViewType() == 3) {

					VideoSeriesInfo videoSeries = new VideoSeriesInfo();
					videoSeries.setSerid(channel.getUuid());
					videoSeries.setTitle(channel.getChannel());

					Intent intent = new Intent(context, SsvideoPlayerActivity.class);
					Bundle bundle = new Bundle();

					bundle.putSerializable("SeriesInfo", videoSeries);
					bundle.putInt("videoType", 1);
					bundle.putInt("resourceType", channel.getResourceType());
					bundle.putString("from", "subscription");
					bundle.putInt("moduleId", 3);

					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		return listViews;
	}

	private SubListViews createSubPage(boolean add) {
		SubListViews listViews = new SubListViews();
		// Inflated with contentLayout as parent for layout params but not attached; the add flag
		// decides whether it is attached and pushed.
		View subView = LayoutInflater.from(context).inflate(R.layout.content_center_sublist, contentLayout, false);
		listViews.titleView = subView.findViewById(R.id.tvTitle);
		listViews.opdsHomeButton = subView.findViewById(R.id.btnOpdsHome);
		listViews.listView = subView.findViewById(R.id.lvContent);
		listViews.searchButton = subView.findViewById(R.id.btnSearch);
		listViews.addLibraryButton = subView.findViewById(R.id.addLibrary);
		listViews.waitView = subView.findViewById(R.id.pbSubContentWait);
		listViews.waitView.setVisibility(View.VISIBLE);
		listViews.backButton = subView.findViewById(R.id.btnBack);
		listViews.backButton.setVisibility(View.VISIBLE);
		listViews.backButton.setOnClickListener(this);
		listViews.footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer_more, null);
		listViews.loadMoreLayout = listViews.footerView.findViewById(R.id.rlWaitMore);
		// The footer shows only a spinner while a further page loads; its more button stays
		// hidden.
		listViews.footerView.findViewById(R.id.btnMore).setVisibility(View.GONE);
		listViews.loadMoreLayout.setVisibility(View.GONE);
		listViews.listView.addFooterView(listViews.footerView);
		// Tagging the list lets onScroll recover this page's state from the AbsListView it
		// receives.
		listViews.listView.setTag(listViews);
		listViews.listView.setFooterDividersEnabled(false);
		listViews.listView.setOnScrollListener(this);
		subView.setTag(listViews);
		if (add) {
			contentLayout.addView(subView);
			pageStack.add(subView);
		}
		return listViews;
	}

	private void loadChannels(final SubListViews listViews) {
		// Cancels a first-page load still running for an earlier channel page.
		if (loaderTask != null) {
			loaderTask.cancel(true);
		}
		loaderTask = new ChannelLoadTask(context);
		loaderTask.setListener(new TaskCallbackAdapter() {
			@Override
			public void onPreExecute() {
				channelAdapter.clearChannels();
			}

			@Override
			public void onUpdateProgress(Object progress) {
				cacheChannelImage(progress);
			}

			@Override
			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssChannelResult rssChannelResult = (RssChannelResult) result;
				// If the server reports more pages than the one just loaded, e.g. 4 pages after
				// page 1, the gate opens so scrolling may fetch page 2; otherwise the footer is
				// removed because nothing more will load.
				if (rssChannelResult.getPageCount() > listViews.pageNo) {
					listViews.hasMore = false;
				} else {
					listViews.listView.setFooterDividersEnabled(true);
					listViews.listView.removeFooterView(listViews.footerView);
				}
				if (listViews.waitView != null) {
					listViews.waitView.setVisibility(View.GONE);
				}
				listViews.lastPage = rssChannelResult.getTotalCount();
			}
		});
		loaderTask.setSubscriptionDao(subscriptionManager);
		// The request is wrapped rather than run here, so it starts only after the slide-in
		// animation finishes in animatePage.
		contentLoader = new ContentLoader() {
			@Override
			public void load() {
				// Reads loaderTask and pageNo when called, so it runs the task created just above
				// for the page's current page number.
				loaderTask.execute(new String[]{ApiUrls.getScribeCataRes(selectedCata.getCataId(), 3, listViews.pageNo)});
			}

			@Override
			public void cancel() {
				loaderTask.cancel(true);
			}
		};

		animatePage(true);
	}

	private void tryLoadMore(SubListViews listViews) {
		// Paging applies only under a type-3 root once a catalog has been chosen.
		if (rootCata == null || rootCata.getResourceType() != 3) {
			return;
		}
		if (selectedCata != null) {
			loadMoreChannels(listViews);
		}
	}

	private void loadMoreChannels(final SubListViews listViews) {
		listViews.loadMoreLayout.setVisibility(View.VISIBLE);
		ChannelLoadTask loader = new ChannelLoadTask(context);
		loader.setListener(new TaskCallbackAdapter() {
			@Override
			public void onUpdateProgress(Object progress) {
				if (!listViews.released) {
					cacheChannelImage(progress);
				}
			}

			@Override
			public void onPostExecute(Object result) {
				if (listViews.released) {
					return;
				}
				channelAdapter.notifyDataSetChanged();
				RssChannelResult rssChannelResult = (RssChannelResult) result;
				// When this page was the last, the gate stays closed, so onScroll will not request
				// again.
				if (rssChannelResult.getPageCount() > listViews.pageNo) {
					listViews.hasMore = false;
				}
				if (listViews.loadMoreLayout != null) {
					listViews.loadMoreLayout.setVisibility(View.GONE);
				}
				listViews.lastPage = rssChannelResult.getTotalCount();
			}
		});
		// Incremented before the request, so the first load-more asks for page 2.
		listViews.pageNo++;
		loader.execute(new String[]{ApiUrls.getScribeCataRes(selectedCata.getCataId(), 3, listViews.pageNo)});
	}

	private void cacheChannelImage(Object progress) {
		final RssChannelInfo channel = (RssChannelInfo) progress;
		// The channel is added before any image work, so its row appears even if the image fails.
		channelAdapter.addChannel(channel);
		// Downloads only when the channel has a non-empty image URL and uuid, the cache path is
		// non-empty, and no file exists there yet, so each image is fetched once.
		if (channel.getImgUrl() != null && !channel.getImgUrl().equals("") && channel.getUuid() != null && !channel.getUuid().equals("")) {
			final String imagePath = CachePaths.getImagePath(channel.getImgUrl());
			if (!StringUtils.isEmpty(imagePath) && !new File(imagePath).exists()) {
				imageLoader.loadImage(channel.getImgUrl(), new ImageLoadingListener() {
					@Override
					public void onStarted(String imageUri, View view) {
					}

					@Override
					public void onFailed(String imageUri, View view, LoadingException e) {
					}

					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							// Saved to the cache path, then the adapter is refreshed so rows can
							// pick up the file; failures and cancels write nothing, so the next
							// load tries again.
							ActivityUtils.saveBitmap(loadedImage, imagePath);
							channelAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onCancelled(String imageUri, View view) {
					}
				});
			}

		}
	}

	private SubListViews currentPage() {
		return (SubListViews) pageStack.get(pageStack.size() - 1).getTag();
	}

	/* check Network */
	protected boolean checkNetwork() {
		boolean networkConnected = NetworkUtils.isNetworkAvailable(context);

		if (!networkConnected) {
			ToastUtils2.showNoNetwork(context);
		}

		// Returns true when there is no connection, after showing the no-network toast.
		return !networkConnected;
	}

	void animatePage(boolean in) {
		if (animating) {
			return;
		}
		final View current = pageStack.get(pageStack.size() - 1);
		final View previous = pageStack.get(pageStack.size() - 2);
		if (in) {
			// scale out previous page
			current.setVisibility(View.VISIBLE);
			current.startAnimation(slideInAnim);
			slideInAnim.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The pending first-page load starts only now, so the request does not run
					// while the page is still sliding in.
					animating = false;
					if (contentLoader != null) {
						contentLoader.load();
					}
				}
			});
			previous.startAnimation(scaleOutAnim);
		} else {
			// scale in previous page
			current.clearAnimation();
			current.startAnimation(slideOutAnim);
			slideOutAnim.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// animating is cleared inside removePage, not here.
					removePage(current);
				}
			});
			previous.startAnimation(scaleInAnim);
		}
	}

	private void removePage(final View view) {
		releasePage((SubListViews) view.getTag());
		// Removal is posted so the view leaves contentLayout after this animation callback returns
		// rather than during it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				contentLayout.removeView(view);
			}
		});
		animating = false;
		// The stack entry goes at once, so the next back or swipe sees the new top page.
		pageStack.remove(view);
	}

	protected void releasePage(SubListViews listViews) {
		if (listViews.firstLoader != null) {
			if (!listViews.firstLoader.isFinished()) {
				listViews.firstLoader.cancel(true);
			}
		}
		if (listViews.secondLoader != null) {
			if (!listViews.secondLoader.isFinished()) {
				listViews.secondLoader.cancel(true);
			}
		}
		if (listViews.imageTask != null) {
			listViews.imageTask.release();
		}
		// Nulling the wait views and setting released lets the callbacks that check them skip this
		// page.
		listViews.hasMore = false;
		listViews.waitView = null;
		listViews.loadMoreLayout = null;
		listViews.released = true;
	}

	@Override
	public void onDestroy() {
		// Unbinds the connection made in onCreateView.
		context.unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back buttons of the base page and of every pushed page share this handler.
			case R.id.btnBack:
				goBack();
				break;
			case R.id.btnMore:
				break;
			case R.id.btnSearch:
				Intent i2 = new Intent(context, ContentSearchActivity.class);
				// Opens search with channel extra 11 and a fade-in transition.
				i2.putExtra("channel", 11);
				startActivity(i2);
				((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.hold);
				break;
		}
	}

	@Override
	public boolean onDown(MotionEvent pE) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent pE1, MotionEvent pE2, float pVelocityX, float pVelocityY) {
		if (pageStack.size() > 0 && pE1 != null && pE2 != null) {
			// Counts as a back swipe only when rightward movement exceeds vertical movement; e.g.
			// x from 100 to 180 with a y change of 20 gives 80 > 20, and 80 > FLING_THRESHOLD with
			// speed over 50 calls goBack.
			boolean scroll = pE2.getX() - pE1.getX() > Math.abs(pE2.getY() - pE1.getY());
			if (pE2.getX() - pE1.getX() > FLING_THRESHOLD && Math.abs(pVelocityX) > FLING_THRESHOLD && scroll) {
				goBack();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent pE) {
	}

	@Override
	public boolean onScroll(MotionEvent pE1, MotionEvent pE2, float pDistanceX, float pDistanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent pE) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent pE) {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		SubListViews listViews = (SubListViews) view.getTag();
		// Starts load-more when there is more than the footer row, the last row is visible, the
		// gate is open, and either the list has scrolled or rows minus footer equal lastPage; e.g.
		// 10 channels plus footer give 11 rows, and first visible 3 with 8 visible reaches 11.
		if (totalItemCount > 1 && listViews != null && (firstVisibleItem > 0 || totalItemCount - 1 == listViews.lastPage)
				&& firstVisibleItem + visibleItemCount == totalItemCount && !listViews.hasMore) {
			// Closing the gate before the request keeps repeated scroll events from sending
			// duplicate requests.
			listViews.hasMore = true;
			tryLoadMore(listViews);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		cloudService = (ResourceCloudService.LocalBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	public void onResume() {
		super.onResume();
		ActivityUtils2.onPageResume(context);
	};

	public void onPause() {
		super.onPause();
		ActivityUtils2.onPagePause(context);
	}


	public void goBack() {
		if (pageStack.size() > 1) {
			// Ignored during a transition so a second tap cannot pop two pages at once; the
			// pending first-page load is cancelled before the page slides out.
			if (animating) {
				return;
			}
			if (contentLoader != null) {
				contentLoader.cancel();
			}
			animatePage(false);
		} else {
			// With only the base page left, back closes the hosting activity.
			getActivity().finish();
		}
	}

	@Override
	public void onChannelAdded(RssChannelInfo channel, long downloadId) {
		// 提交到云平台
		if (cloudService != null) {
			cloudService.addResourceToFolder(channel, downloadId);
		}
		// Runs whether or not the cloud service is connected.
		ActivityUtils2.onChannelPlay(context);
	}

	@Override
	public void onChannelRemoved(RssChannelInfo channel) {
		// Nothing is done, including image cleanup, until the service is connected.
		if (cloudService == null || channel == null) {
			return;
		}
		cloudService.removeResource(channel);
		// 删除图片
		String imagePath = CachePaths.getImagePath(channel.getImgUrl());
		// Deletes the cached cover only when a path is given, the same path cacheChannelImage
		// writes to.
		if (!StringUtils.isBlank(imagePath)) {
			File file = new File(imagePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
