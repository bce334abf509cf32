/*
 * Adapter for the home task list. It binds the image, name, daily fee and total fee of each bean
 * and shows or hides an end marker by status. Rows are recycled through a HolderView kept in the
 * view's tag, and setList replaces the whole list and tells the list view to refresh.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页任务列表：物料图片、名称、每天收入和总额，状态 "1" 的任务标"已结束"。
 */
public class TaksListAdapter extends BaseAdapter {
	private List<TaskListBean> mList = new ArrayList<TaskListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public TaksListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list from setList gives zero rows.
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

	public void setList(List<TaskListBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			// Inflated only when there is no recycled row; the holder keeps the five child views
			// for later binds.
			convertView = mInflater.inflate(R.layout.task_list_item, null);
			holder = new HolderView();
			holder.iv_task_pic = (ImageView) convertView.findViewById(R.id.iv_task_pic);
			holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
			holder.tv_unit_fee = (TextView) convertView.findViewById(R.id.tv_unit_fee);
			holder.tv_total_fee = (TextView) convertView.findViewById(R.id.tv_total_fee);
			holder.tv_task_end = (TextView) convertView.findViewById(R.id.tv_task_end);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		TaskListBean bean = mList.get(position);
		ImageLoader.getInstance().displayImage(bean.getUrl(), holder.iv_task_pic, MiroVanApp.options);
		holder.tv_task_name.setText(bean.getName());
		holder.tv_unit_fee.setText("￥" + bean.getUnit_fee() + "元/天");
		// The total uses the same ￥ prefix as the daily fee but has no per-day suffix.
		holder.tv_total_fee.setText("总额：￥" + bean.getTotal_fee() + "元");
		// 状态 "1" 为已结束，点击不进入详情
		if ("1".equals(bean.getStatus())) {
			holder.tv_task_end.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so running tasks take no space for the marker. Setting
			// it in both branches also resets recycled rows.
			holder.tv_task_end.setVisibility(View.GONE);
		}
		return convertView;
	}

	class HolderView {
		private ImageView iv_task_pic;
		private TextView tv_task_name, tv_unit_fee, tv_total_fee, tv_task_end;
	}

}
