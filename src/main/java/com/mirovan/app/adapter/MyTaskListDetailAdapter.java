/*
 * Renders a task's check-in points as rows of task_detail_item. A bean with an empty getPingNum
 * gets a full row with a time, an image and a status, and any other bean gets a compact row that
 * only changes which views are visible. Within full rows, the position picks which dot and title
 * views show, and only the last row, or the sole row, turns the punch and photo views on or off by
 * its review status. Every branch sets each visibility it relies on, because row views are
 * recycled between positions. setList swaps the shared list without notifying observers.
 */
package com.mirovan.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.model.MyTaskDetailListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyTaskListDetailAdapter extends BaseAdapter {
	/**
	 * Read by getCount, getItem and getView; getCount treats a null list as empty.
	 */
	private List<MyTaskDetailListBean> mList = new ArrayList<MyTaskDetailListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public MyTaskListDetailAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list reference as given; the caller has to trigger the redraw.
	 */
	public void setList(List<MyTaskDetailListBean> list) {
		this.mList = list;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			// Builds and caches the holder only for a new row; recycled rows reuse the holder
			// stored in the tag.
			convertView = mInflater.inflate(R.layout.task_detail_item, null);
			holder = new HolderView();
			holder.iv_data_pic = (ImageView) convertView.findViewById(R.id.iv_data_pic);
			holder.title1 = (TextView) convertView.findViewById(R.id.title1);
			holder.title2 = (TextView) convertView.findViewById(R.id.title2);
			holder.dot_view1 = convertView.findViewById(R.id.dot_view1);
			holder.dot_view2 = convertView.findViewById(R.id.dot_view2);
			holder.dot_view3 = convertView.findViewById(R.id.dot_view3);
			holder.tv_task_time = (TextView) convertView.findViewById(R.id.tv_task_time);
			holder.rela_status = (RelativeLayout) convertView.findViewById(R.id.rela_status);
			holder.tv_task_content = (TextView) convertView.findViewById(R.id.tv_task_content);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_punch_clock = (TextView) convertView.findViewById(R.id.tv_punch_clock);
			holder.tv_take_photo = (TextView) convertView.findViewById(R.id.tv_take_photo);
			holder.tv_punch_method = (TextView) convertView.findViewById(R.id.tv_punch_method);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// An empty or null ping number picks the full row; any other value picks the compact row.
		if (TextUtils.isEmpty(mList.get(position).getPingNum())) {

			holder.title2.setVisibility(View.GONE);
			holder.dot_view2.setVisibility(View.GONE);
			// A recycled compact row had these hidden.
			holder.rela_status.setVisibility(View.VISIBLE);
			holder.tv_task_content.setVisibility(View.VISIBLE);
			// 只有一个打卡点，并且是最后一个打卡点的情况
			if (position == 0 && mList.size() == 1) {
				// For the only row, the dot1/title1 header and the dot3 time marker both show, and
				// index 0 is the same bean as position.
				holder.dot_view1.setVisibility(View.VISIBLE);
				holder.title1.setVisibility(View.VISIBLE);
				holder.dot_view3.setVisibility(View.VISIBLE);
				holder.tv_task_time.setVisibility(View.VISIBLE);
				holder.tv_task_time.setText(mList.get(0).getPingTime());
				holder.tv_task_content.setVisibility(View.VISIBLE);
				holder.tv_task_content.setText(mList.get(0).getPingType());
				ImageLoader.getInstance().displayImage(mList.get(position).getPingImg(), holder.iv_data_pic,
						MiroVanApp.options);

				// Status "0" shows 审核中 (under review) and hides the punch and photo views; "1"
				// shows 已通过 (passed) and "2" shows 未通过 (not passed), and both of those show the
				// two views.
				if (mList.get(position).getPingStatus().equals("0")) {
					holder.tv_punch_clock.setVisibility(View.GONE);
					holder.tv_take_photo.setVisibility(View.GONE);
					holder.tv_status.setText("审核中");
				} else if (mList.get(position).getPingStatus().equals("1")) {
					holder.tv_punch_clock.setVisibility(View.VISIBLE);
					holder.tv_take_photo.setVisibility(View.VISIBLE);
					holder.tv_status.setText("已通过");
				} else if (mList.get(position).getPingStatus().equals("2")) {
					holder.tv_status.setText("未通过");
					holder.tv_punch_clock.setVisibility(View.VISIBLE);
					holder.tv_take_photo.setVisibility(View.VISIBLE);
				}
			} else if (position == 0) {
				// The first of several rows shows the header and its content, but its punch and
				// photo views stay hidden because only the last row can show them.
				holder.dot_view1.setVisibility(View.VISIBLE);
				holder.title1.setVisibility(View.VISIBLE);
				holder.dot_view3.setVisibility(View.VISIBLE);
				holder.tv_task_time.setVisibility(View.VISIBLE);
				holder.tv_task_time.setText(mList.get(0).getPingTime());
				holder.tv_task_content.setVisibility(View.VISIBLE);
				holder.tv_task_content.setText(mList.get(0).getPingType());
				ImageLoader.getInstance().displayImage(mList.get(position).getPingImg(), holder.iv_data_pic,
						MiroVanApp.options);

				holder.tv_punch_clock.setVisibility(View.GONE);
				holder.tv_take_photo.setVisibility(View.GONE);

			} else {
				// Later full rows drop both headers and the punch-method view, keeping only the
				// dot3 marker, the time and the image.
				holder.dot_view1.setVisibility(View.GONE);
				holder.title1.setVisibility(View.GONE);
				holder.dot_view2.setVisibility(View.GONE);
				holder.title2.setVisibility(View.GONE);
				holder.tv_punch_method.setVisibility(View.GONE);
				holder.dot_view3.setVisibility(View.VISIBLE);
				holder.tv_task_time.setVisibility(View.VISIBLE);
				holder.tv_task_time.setText(mList.get(position).getPingTime());
				ImageLoader.getInstance().displayImage(mList.get(position).getPingImg(), holder.iv_data_pic,
						MiroVanApp.options);
				// Only the final row reads its status, for example with 3 items and status "1",
				// row 2 shows the punch and photo views while row 1 hides them.
				if (position == mList.size() - 1) {
					if (mList.get(position).getPingStatus().equals("0")) {
						holder.tv_punch_clock.setVisibility(View.GONE);
						holder.tv_take_photo.setVisibility(View.GONE);
						holder.tv_status.setText("审核中");
					} else if (mList.get(position).getPingStatus().equals("1")) {
						holder.tv_punch_clock.setVisibility(View.VISIBLE);
						holder.tv_take_photo.setVisibility(View.VISIBLE);
						holder.tv_status.setText("已通过");
					} else if (mList.get(position).getPingStatus().equals("2")) {
						holder.tv_status.setText("未通过");
						holder.tv_punch_clock.setVisibility(View.VISIBLE);
						holder.tv_take_photo.setVisibility(View.VISIBLE);
					}
				}else{
					// Rows between the first and the last never show the punch or photo views.
					holder.tv_punch_clock.setVisibility(View.GONE);
					holder.tv_take_photo.setVisibility(View.GONE);
				}
			}
		} else {
			// The compact row hides rela_status and tv_task_content; the full rows show them again.
			holder.dot_view2.setVisibility(View.VISIBLE);
			holder.title2.setVisibility(View.VISIBLE);
			holder.dot_view3.setVisibility(View.GONE);
			holder.tv_task_time.setVisibility(View.GONE);
			holder.tv_task_content.setVisibility(View.GONE);
			holder.rela_status.setVisibility(View.GONE);
			holder.tv_punch_clock.setVisibility(View.GONE);
			// In this branch nothing is read from the bean; the compact row always shows the photo
			// and punch-method views and hides the punch-clock view.
			holder.tv_take_photo.setVisibility(View.VISIBLE);
			holder.tv_punch_method.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches every child view that getView toggles, so recycling a row costs no layout lookups.
	 */
	class HolderView {
		private ImageView iv_data_pic;
		private TextView title1, title2, tv_task_time, tv_task_content;
		private RelativeLayout rela_status;
		private TextView tv_status, tv_punch_clock, tv_take_photo;
		private TextView tv_punch_method;
		private View dot_view1, dot_view2, dot_view3;
	}

}
