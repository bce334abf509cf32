/*
 * Shows a list of task records as rows of the check_commit_item layout, each with an image, a fee
 * text and a name. setList replaces the list that getCount, getItem and getView share, and it does
 * not notify observers, so the caller must refresh the view itself. getView inflates a row only
 * when nothing can be recycled, and it keeps the looked-up child views in a holder stored as the
 * row's tag.
 */
package com.mirovan.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.model.TaskListBean;
import com.mirovan.app.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CheckCommitListAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount returns 0 before any data arrives; getCount also returns
	 * 0 if setList passes null.
	 */
	private List<TaskListBean> mList = new ArrayList<TaskListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public CheckCommitListAdapter(Context context) {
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
	 * Stores the given list reference itself rather than a copy.
	 */
	public void setList(List<TaskListBean> list) {
		this.mList = list;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// Inflation and the findViewById lookups happen only for a new row view; a reused view
		// supplies its cached holder through getTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.check_commit_item, null);
			holder = new HolderView();
			holder.iv_data_pic = (ImageView) convertView.findViewById(R.id.iv_data_pic);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_x_one = (TextView) convertView.findViewById(R.id.tv_x_one);
			holder.tv_x_two = (TextView) convertView.findViewById(R.id.tv_x_two);
			holder.tv_x_three = (TextView) convertView.findViewById(R.id.tv_x_three);
			holder.tv_y_one = (TextView) convertView.findViewById(R.id.tv_y_one);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// ImageLoader shows no_img for a null URL and cancels a recycled row's pending load.
		ImageLoader.getInstance().displayImage(mList.get(position).getUrl(), holder.iv_data_pic, MiroVanApp.options);
		// The fee text from getTotal_fee goes into tv_status, and the name goes into tv_x_one just
		// below.
		holder.tv_status.setText(mList.get(position).getTotal_fee());
		L.e(""+position, mList.get(position).getName());
		holder.tv_x_one.setText(mList.get(position).getName());
		
		return convertView;
	}

	/**
	 * Holds the child views found when the row was first inflated, so a recycled row can be
	 * rebound without searching the layout again.
	 */
	class HolderView {
		private ImageView iv_data_pic;
		private TextView tv_status;
		private TextView tv_x_one, tv_x_two,tv_x_three, tv_y_one;

	}

}
