/*
 * Adapter that binds each participant bean to a row with the user's name and a rounded avatar,
 * which ImageLoader loads with the head-image options. setList replaces the backing list and
 * refreshes the list view. Rows are recycled through a HolderView stored in the view's tag.
 */
package com.mirovan.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.model.JoinCarListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与车主列表：头像和昵称。
 */
public class JoinCarAdapter extends BaseAdapter {
	private List<JoinCarListBean> mList = new ArrayList<JoinCarListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public JoinCarAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// setList may store null; the count then drops to zero and the list shows empty instead of
		// failing.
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

	public void setList(List<JoinCarListBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			// Inflated only when no recycled row is offered. The holder caches the two child views
			// so later binds skip findViewById.
			convertView = mInflater.inflate(R.layout.join_car_item, null);
			holder = new HolderView();
			holder.iv_user_head = (RoundedImageView) convertView.findViewById(R.id.iv_user_head);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The image and the name are both set on every call, which overwrites what a recycled row
		// showed before.
		ImageLoader.getInstance().displayImage(mList.get(position).getUserImg(), holder.iv_user_head, MiroVanApp.options_head);
		holder.tv_user_name.setText(mList.get(position).getUserName());
		return convertView;
	}

	class HolderView {
		private RoundedImageView iv_user_head;
		private TextView tv_user_name;
	}

}
