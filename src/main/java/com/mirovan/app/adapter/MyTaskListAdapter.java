/*
 * Adapter for the user's own tasks. Each row shows the material image via ImageLoader, the task
 * name, the daily and total fee with currency text, the duration in days and a status label taken
 * from the status code. Rows are recycled through a HolderView in the tag, and setList replaces
 * the whole data set.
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
import com.mirovan.app.model.MyTaskListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务列表：物料图片、任务名、每天收入、总额、天数和状态。
 */
public class MyTaskListAdapter extends BaseAdapter {
	private List<MyTaskListBean> mList = new ArrayList<MyTaskListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public MyTaskListAdapter(Context context) {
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

	public void setList(List<MyTaskListBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			// Inflated only when there is no recycled row; the holder keeps all six child views so
			// rebinding skips the lookups.
			convertView = mInflater.inflate(R.layout.my_task_list_item, null);
			holder = new HolderView();
			holder.iv_task_pic = (ImageView) convertView.findViewById(R.id.iv_task_pic);
			holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
			holder.tv_unit_fee = (TextView) convertView.findViewById(R.id.tv_unit_fee);
			holder.tv_total_fee = (TextView) convertView.findViewById(R.id.tv_total_fee);
			holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
			holder.tv_task_status = (TextView) convertView.findViewById(R.id.tv_task_status);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Fetched once so all the fields come from the same bean.
		MyTaskListBean bean = mList.get(position);
		ImageLoader.getInstance().displayImage(bean.getUrl(), holder.iv_task_pic, MiroVanApp.options);
		holder.tv_task_name.setText(bean.getName());
		// The fee is joined into the text as given, so a unit fee of 20 shows "￥20元/天".
		holder.tv_unit_fee.setText("￥" + bean.getUnit_fee() + "元/天");
		holder.tv_total_fee.setText("总额：￥" + bean.getTotal_fee() + "元");
		holder.tv_duration.setText(bean.getDuration() + "天");
		// 与任务详情一致："1" 已完成，"0" 和 "-1" 进行中
		if ("1".equals(bean.getStatus())) {
			holder.tv_task_status.setText("已完成");
		} else if ("0".equals(bean.getStatus()) || "-1".equals(bean.getStatus())) {
			holder.tv_task_status.setText("进行中");
		} else {
			// Unknown codes clear the label; without this a recycled row would keep the previous
			// task's status.
			holder.tv_task_status.setText("");
		}
		return convertView;
	}

	class HolderView {
		private ImageView iv_task_pic;
		private TextView tv_task_name, tv_unit_fee, tv_total_fee, tv_duration, tv_task_status;
	}

}
