/*
 * Feeds a list view with one optional banner row followed by gift rows. setDataAndRefresh builds a
 * flat list in which the whole banner list, when non-empty, fills position 0 and each gift follows
 * it. getItemViewType makes the same check, and getView inflates or reuses a row before binding it
 * through GiftViewHolder or BannerViewHolder. Each holder finds its item through a view's tag and
 * passes clicks to the OnButtonClickListener. The banner holder pages images in a ViewPager and
 * auto-advances through the adapter-wide Timer, whose ticks reach the page through a Handler;
 * closeTimerIfExist stops it.
 */
package com.jalneza.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrizo.view.WelrizoGetView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 礼包列表Adapter
 *
 */
public class GiftAdapter extends BaseAdapter {

	/**
	 * Tag for the verbose logs written by the banner holder.
	 */
	static final String TAG = GiftAdapter.class.getSimpleName();

	protected Context mContext;
	/**
	 * The view type values must stay in the range 0 to getViewTypeCount() - 1, as BaseAdapter
	 * requires.
	 */
	final int TYPE_BANNER = 0;
	final int TYPE_GIFT = 1;
	private List<Gift> mGiftList = null;
	private List<Banner> mBannerList = null;
	/**
	 * Holds a whole List<Banner> as its first element plus Gift elements, which is why it is a raw
	 * list.
	 */
	@SuppressWarnings("rawtypes")
	private List mList = null;
	/**
	 * May be null; every click handler checks it before calling.
	 */
	private OnButtonClickListener mOnButtonClickListener;// item按钮点击事件监听
	/**
	 * Shared by all banner holders. setData only creates it while it is null, so at most one timer
	 * runs until closeTimerIfExist is called.
	 */
	private Timer mTimer = null;//轮播定时器

	/**
	 * 按钮点击事件接口
	 *
	 */
	public interface OnButtonClickListener {
		/**
		 * 领取礼包
		 */
		public void get(Gift gift);

		/**
		 * 分享获得礼包
		 */
		public void share(Gift gift);

		/**
		 * 邀请获得礼包
		 */
		public void invite(Gift gift);

		/**
		 * 评价获得礼包
		 */
		public void evaluate(Gift gift);

		/**
		 * banner点击
		 */
		public void bannerClick(Banner banner);
	}

	public GiftAdapter(Context context, OnButtonClickListener onButtonClickListener) {
		super();
		mContext = context;
		mOnButtonClickListener = onButtonClickListener;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setDataAndRefresh(List<Banner> list_banner,List<Gift> list_gift) {
		if(mList == null) {
			mList = new ArrayList();
		}
		mList.clear();

		mBannerList = list_banner;//banner
		if(mBannerList != null && mBannerList.size()>0) {
			mList.add(mBannerList);//把banner加入到第一个
		}

		mGiftList = list_gift;//礼包
		if(mGiftList != null && mGiftList.size()>0) {
			mList.addAll(mGiftList);//将礼包加入列表中
		}

		//刷新数据
		notifyDataSetChanged();
	}

	/**
	 * 关闭定时器，清空资源
	 */
	public void closeTimerIfExist() {
		// Cancelling stops future ticks. Nulling the field lets the next banner bind start a fresh
		// timer.
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself enabled, including the banner row.
		return true;
	}

	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list is rebuilt.
		return mList==null?0:position;
	}

	/**
	 * 获取ItemView种类
	 */
	@Override
	public int getItemViewType(int position) {
		// This mirrors setDataAndRefresh: position 0 is the banner only when the banner list is
		// non-empty, otherwise it is a gift.
		if(position==0 && mBannerList != null && mBannerList.size()>0) {
			return TYPE_BANNER;
		} else {
			return TYPE_GIFT;
		}
	}

	/**
	 * ItemView种类数
	 */
	@Override
	public int getViewTypeCount() {
		// Two types let the framework hand back a convertView of the matching type, so the tag
		// casts in the reuse branch get the right holder class.
		return 2;
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null, and null is returned, when there is no context.
		View view = null;
		if(mContext != null) {
			int type = getItemViewType(position);
			if(convertView == null) {
				//新建一个视图对象
				switch (type) {
					case TYPE_BANNER:
						convertView = LayoutInflater.from(mContext).inflate(WelrizoGetView.getLayoutId(mContext, "item_banner"), null);//获取banner页面
						BannerViewHolder bannerViewHolder = new BannerViewHolder(convertView);

						bannerViewHolder.setData(mBannerList);
						convertView.setTag(bannerViewHolder);
						break;
					case TYPE_GIFT:
						convertView = LayoutInflater.from(mContext).inflate(WelrizoGetView.getLayoutId(mContext, "item_gift"), null);//获取礼包页面
						GiftViewHolder giftViewHolder = new GiftViewHolder(convertView);

						// The cast holds because a gift type means this position is not the banner
						// slot.
						giftViewHolder.setData((Gift)mList.get(position));
						convertView.setTag(giftViewHolder);
						break;
					default:
						break;
				}
			} else {
				// On a recycled row the holder from the tag is reused and only rebound to the data
				// at this position.
				switch (type) {
					case TYPE_BANNER:
						BannerViewHolder bannerViewHolder = (BannerViewHolder)convertView.getTag();
						bannerViewHolder.setData(mBannerList);
						break;
					case TYPE_GIFT:
						GiftViewHolder giftViewHolder = (GiftViewHolder)convertView.getTag();
						giftViewHolder.setData((Gift)mList.get(position));
						break;
					default:
						break;
				}
			}
			view = convertView;
		}

		return view;
	}

	/**
	 * Both button listeners are created once per holder and read the gift from the button's tag,
	 * so they act on whichever gift setData bound last.
	 */
	public class GiftViewHolder {
		private TextView tv_title;
		private TextView tv_desc;
		private TextView tv_remark;
		private Button btn_get;
		private Button btn;

		public GiftViewHolder(View view) {
			tv_title = (TextView)view.findViewById(WelrizoGetView.findViewIdByName(mContext, "tv_title"));
			tv_desc = (TextView)view.findViewById(WelrizoGetView.findViewIdByName(mContext, "tv_desc"));
			tv_remark = (TextView)view.findViewById(WelrizoGetView.findViewIdByName(mContext, "tv_remark"));
			btn_get = (Button)view.findViewById(WelrizoGetView.findViewIdByName(mContext, "btn_get"));
			btn_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Gift gift = (Gift)v.getTag();
					if(mOnButtonClickListener != null && gift != null) {
						mOnButtonClickListener.get(gift);
					}
				}
			});
			btn = (Button)view.findViewById(WelrizoGetView.findViewIdByName(mContext, "btn"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Gift gift = (Gift)v.getTag();
					// Routes by the prefix of the gift type. A type with any other prefix triggers
					// no callback.
					if(mOnButtonClickListener != null && gift != null && !TextUtils.isEmpty(gift.getGiftType())) {
						if(gift.getGiftType().startsWith("sha")) {
							mOnButtonClickListener.share(gift);
						} else if(gift.getGiftType().startsWith("inv")) {
							mOnButtonClickListener.invite(gift);
						} else if(gift.getGiftType().startsWith("eva")) {
							mOnButtonClickListener.evaluate(gift);
						}
					}
				}
			});
		}

		@SuppressWarnings("deprecation")
		public void setData(Gift gift) {
			// Nothing is bound when the gift is null or its type is empty.
			if(gift != null && !TextUtils.isEmpty(gift.getGiftType())) {// 判断礼包数据是否存在
				tv_title.setText(gift.getTitle());//礼包名称
				tv_desc.setText(gift.getDescription());//礼包说明
				tv_remark.setText(gift.getRemark());//礼包描述
				//动态设置礼包领取状态
				btn_get.setTag(gift);
				// An isGet of 1 gives the gray background and any other value gives the enter
				// background; the click listener fires either way.
				if(gift.getIsGet()==1) {
					btn_get.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "login_btn_gray_bg"));
				} else {
					btn_get.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "login_btn_enter_bg"));
				}
				//动态设置提交按钮状态
				btn.setTag(gift);
				// The nov and lev prefixes hide the second button, sha, inv and eva show it with
				// matching text and background, and any other prefix hides it.
				if(gift.getGiftType().startsWith("nov") || gift.getGiftType().startsWith("lev")) {// 无额外按钮
					btn.setVisibility(View.GONE);
				} else if(gift.getGiftType().startsWith("sha")) {// 分享按钮
					btn.setVisibility(View.VISIBLE);
					btn.setText(mContext.getResources().getString(WelrizoGetView.findStringIdByName(mContext, "gift_btn_share_text")));
					btn.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "login_btn_facebook_bg"));
				} else if(gift.getGiftType().startsWith("inv")) {// 邀请按钮
					btn.setVisibility(View.VISIBLE);
					btn.setText(mContext.getResources().getString(WelrizoGetView.findStringIdByName(mContext, "gift_btn_invite_text")));
					btn.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "login_btn_facebook_bg"));
				} else if(gift.getGiftType().startsWith("eva")) {// 评价按钮
					btn.setVisibility(View.VISIBLE);
					btn.setText(mContext.getResources().getString(WelrizoGetView.findStringIdByName(mContext, "gift_btn_eva_text")));
					btn.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "login_btn_enter_bg"));
				} else {
					btn.setVisibility(View.GONE);
				}
			}
		}
	}

	public class BannerViewHolder {
		private ViewPager mViewPager;//viewpager
		private LinearLayout lay_dot;//圆点图片位置

		private List<ImageView> mBannerDotList;//圆点图片列表

		/**
		 * Updated both by user swipes in onPageSelected and by timer ticks, so auto-advance
		 * continues from the page the user left.
		 */
		private int mCurrentIndex = 0;// 记录当前选中位置
		private int mCount;//indicator count
		/**
		 * In milliseconds; used as both the first delay and the period.
		 */
		private int mInterval = 2000;// 轮播间隔时间

		private TimerTask mTimerTask;//定时任务

		public BannerViewHolder(View view) {
			mViewPager = (ViewPager)view.findViewById(WelrizoGetView.findViewIdByName(mContext, "viewPager"));
			lay_dot = (LinearLayout)view.findViewById(WelrizoGetView.findViewIdByName(mContext, "lay_dot"));
		}

		@SuppressWarnings("deprecation")
		public void setData(final List<Banner> bannerList) {
			if(bannerList != null && bannerList.size()>0) {
				Log.v(TAG, "setData\r\n" + "currentThread:" + Thread.currentThread().getName());

				// Bounds the wrap-around in mTimerHandle.
				mCount = bannerList.size();
				mBannerDotList = new ArrayList<ImageView>();

				final int selectedDot = WelrizoGetView.findDrawableIdByName(mContext, "banner_dot_selected");
				final int unselectedDot = WelrizoGetView.findDrawableIdByName(mContext, "banner_dot_unselected");

				// Clearing the old dots first keeps a rebind from stacking a second row of dots.
				lay_dot.removeAllViews();
				for(int i = 0; i<bannerList.size(); i++) {
					//定义一个ImageView
					ImageView iv = new ImageView(mContext);
					// LinearLayout.LayoutParams sizes are raw pixels: 15x15 dots with 7 px on each
					// side.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
					params.setMargins(7, 0, 7, 0);//设置圆点间距
					iv.setLayoutParams(params);
					iv.setBackgroundResource(i==0?selectedDot:unselectedDot);
					//设置到lay_dot中
					lay_dot.addView(iv);
					mBannerDotList.add(iv);
				}

				//装配图片数据适配器
				mViewPager.setAdapter(new PagerAdapter() {
					@Override
					public int getCount() {
						return bannerList.size();
					}

					@Override
					public Object instantiateItem(ViewGroup container,
												  final int position) {
						ImageView imageView = new ImageView(mContext);
						imageView.setAdjustViewBounds(true);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						int defImgId = WelrizoGetView.findDrawableIdByName(mContext, "default_150x150");
						Picasso.with(mContext).load(bannerList.get(position).getImgurl())
							.placeholder(defImgId).error(defImgId).into(imageView);
						imageView.setTag(bannerList.get(position));
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Banner banner = (Banner)v.getTag();
								if(mOnButtonClickListener != null && banner != null) {
									mOnButtonClickListener.bannerClick(banner);
								}
							}
						});

						// 加入容器中
						container.addView(imageView);

						return imageView;
					}

					@Override
					public void destroyItem(ViewGroup container, int position,
											Object object) {
						// 从容器中删除
						container.removeView((View)object);
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						// Pages are keyed by the view itself, matching the ImageView that
						// instantiateItem returns.
						return view == object;
					}

				});

				//设置选中效果，并响应用户滑动事件
				mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int position) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
											   int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Records the page and highlights only the dot at that index.
						if(mBannerDotList != null && mBannerDotList.size()>0) {
							mCurrentIndex = position;
							for (int i = 0; i < mBannerDotList.size(); i++) {
								mBannerDotList.get(i).setBackgroundResource(
									position==i?selectedDot:unselectedDot);
							}
						}
					}

				});

				//启动定时器
				if(bannerList.size()>1 && mTimer == null) {
					mTimer = new Timer();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on the Timer's own thread, so it only posts a message
							// and leaves the ViewPager change to the Handler.
							Message message = new Message();
							message.what = 1;
							mTimerHandle.sendMessage(message);
						}
					};
					// The first tick comes after 2000 ms, then every 2000 ms.
					mTimer.schedule(mTimerTask, mInterval, mInterval);
				}
			}
		}

		//使用handle来处理定时
		Handler mTimerHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					// Example with mCount 3: the index goes 0, 1, 2, then 2 + 1 >= 3 wraps it back
					// to 0.
					if(mCurrentIndex + 1 >= mCount) {
						mCurrentIndex = 0;
						mViewPager.setCurrentItem(mCurrentIndex);
					} else {
						//跳到下一页
						mCurrentIndex = mCurrentIndex + 1;
						mViewPager.setCurrentItem(mCurrentIndex);
					}
					//打印
					Log.v(TAG, "setCurrentItem " + mCurrentIndex);

				}
				super.handleMessage(msg);
			}
		};
	}

}
