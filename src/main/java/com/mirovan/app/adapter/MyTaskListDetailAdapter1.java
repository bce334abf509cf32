/*
 * Feeds a list view with the timeline of photo check-ins for one task, one MyTaskDetailListBean
 * per row. getView sorts each row into one of five layouts by its position and the list size: a
 * no-data placeholder, a lone entry, the first of several, the last of several, or a middle one.
 * Within a layout, the bean's status string then picks the state label and which actions show. The
 * caller hands the data over through setList. The take-photo label in a row opens
 * PhotoExampleActivity for the task stored in the first entry.
 */
package com.mirovan.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.mirovan.app.activity.PhotoExampleActivity;
import com.mirovan.app.model.MyTaskDetailListBean;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyTaskListDetailAdapter1 extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so getCount returns 0 before setList is called; getCount also treats
	 * a null list as 0, while getItem and getView index it directly.
	 */
	private List<MyTaskDetailListBean> mList = new ArrayList<MyTaskDetailListBean>();
	private int positions;
	/**
	 * The same context is kept for inflating rows and for starting PhotoExampleActivity when a
	 * take-photo label is tapped.
	 */
	public MyTaskListDetailAdapter1(Context context) {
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
		// The position doubles as the id, so ids follow row order and change when setList supplies
		// a different list.
		return position;
	}

	/**
	 * Keeps the caller's list reference as is and does not call notifyDataSetChanged, so the
	 * caller must refresh the list view after handing over new data.
	 */
	public void setList(List<MyTaskDetailListBean> list) {
		mList = list;

	}
	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HolderView holder;
		if (v == null) {
			// Inflating with a null root means the layout_* attributes on the row's root element
			// are not applied against the parent; the lint warning for this is suppressed above.
			v = mInflater.inflate(R.layout.task_detail_item1, null);
			holder = new HolderView();
			holder.iv_data_pic = (ImageView) v.findViewById(R.id.iv_data_pic);
			holder.iv2 = (ImageView) v.findViewById(R.id.iv2);
			holder.iv1 = (ImageView) v.findViewById(R.id.iv1);
			holder.iv3 = (ImageView) v.findViewById(R.id.iv3);
			holder.iv4 = (ImageView) v.findViewById(R.id.iv4);
			holder.title1 = (TextView) v.findViewById(R.id.title1);
			holder.title2 = (TextView) v.findViewById(R.id.title2);
			holder.tv_task_time = (TextView) v.findViewById(R.id.tv_task_time);
			holder.rela_lay = (RelativeLayout) v
					.findViewById(R.id.rela_task_detail_list);
			holder.tv_task_content = (TextView) v
					.findViewById(R.id.tv_task_content);
			holder.tv_punch_status = (TextView) v
					.findViewById(R.id.tv_punch_status);
			holder.tv_punch_clock = (TextView) v.findViewById(R.id.tv_punch_clock);
			holder.tv_take_photo = (TextView) v.findViewById(R.id.tv_take_photo);
			holder.tv_status_copy = (TextView) v
					.findViewById(R.id.tv_status_copy);
			holder.view_line1 = v.findViewById(R.id.view_line1);
			holder.view_line2 = v.findViewById(R.id.view_line2);
			holder.view_line3 = v.findViewById(R.id.view_line3);
			holder.view_line4 = v.findViewById(R.id.view_line4);
			holder.view_line5 = v.findViewById(R.id.view_line5);
			holder.view_line6 = v.findViewById(R.id.view_line6);
			// The holder rides on the view's tag so recycled rows skip the findViewById lookups. A
			// recycled row keeps whatever visibility its previous row left, which is why the
			// branches below set visibility explicitly.
			v.setTag(holder);
		} else {
			holder = (HolderView) v.getTag();
		}


		L.e("data",mList.get(position).getPingNum()+"  "+mList.size());
		/**没有数据的时候数据的处理*/
		if (mList.get(position).getPingNum().equals("0")&&mList.size()==1){
			L.e("data","无数据");
			holder.iv3.setVisibility(View.GONE);
			holder.iv4.setVisibility(View.GONE);
			holder.view_line1.setVisibility(View.VISIBLE);
			holder.title2.setVisibility(View.VISIBLE);
			holder.tv_task_time.setVisibility(View.GONE);
			holder.tv_task_content.setVisibility(View.GONE);
			holder.iv_data_pic.setVisibility(View.GONE);
			holder.tv_punch_status.setVisibility(View.GONE);
			holder.tv_punch_clock.setVisibility(View.GONE);
			holder.tv_status_copy.setVisibility(View.GONE);
			holder.tv_take_photo.setVisibility(View.VISIBLE);
		}else {
			L.e("data","有数据");
			holder.title2.setVisibility(View.GONE);
			// A recycled no-data row had these hidden.
			holder.iv_data_pic.setVisibility(View.VISIBLE);
			holder.tv_punch_status.setVisibility(View.VISIBLE);
			/**只有一条数据的时候的处理*/
			if (position==0&&mList.size()==1){
				L.e("data","只有一条数据");
				holder.iv2.setVisibility(View.GONE);
				holder.iv4.setVisibility(View.GONE);
				holder.tv_status_copy.setVisibility(View.GONE);
				holder.view_line2.setVisibility(View.VISIBLE);
				holder.tv_task_time.setVisibility(View.VISIBLE);
				holder.tv_task_time.setText(Util.timet(mList.get(0).getPingTime()));
				holder.tv_task_content.setVisibility(View.VISIBLE);
				holder.tv_task_content.setText("任务开始，车主首次上传照片");
				ImageLoader.getInstance().displayImage(
						mList.get(position).getPingImg(), holder.iv_data_pic,
						MiroVanApp.options);
				L.e("data_status","只有一条数据的status="+mList.get(position).getPingStatus());
				// Status "0" shows 审核中 (under review) with no actions, "1" shows 已通过 (passed) with
				// the punch-clock and take-photo actions, and "-1" shows 未通过 (not passed) with the
				// same actions; any other string leaves the label and actions as a recycled view
				// had them.
				if (mList.get(position).getPingStatus().equals("0")){
					holder.tv_punch_clock.setVisibility(View.GONE);
					holder.tv_take_photo.setVisibility(View.GONE);
					holder.tv_punch_status.setText("审核中");
				}else if (mList.get(position).getPingStatus().equals("1")){
					holder.iv4.setVisibility(View.VISIBLE);
					holder.tv_punch_clock.setVisibility(View.VISIBLE);
					holder.tv_take_photo.setVisibility(View.VISIBLE);
					holder.tv_punch_status.setText("已通过");
					holder.view_line3.setVisibility(View.VISIBLE);
					// Formats the current millis and PingTime with Util.timeToDate and compares
					// the two strings; when they match, the actions shown just above are hidden
					// again.
					if (Util.timeToDate(String.valueOf(Util.getDateMillis())).equals(Util.timeToDate(mList.get(position).getPingTime()))){
						holder.tv_take_photo.setVisibility(View.GONE);
						holder.iv4.setVisibility(View.GONE);
						holder.tv_punch_clock.setVisibility(View.GONE);
					}
				}else if (mList.get(position).getPingStatus().equals("-1")){
					holder.tv_punch_status.setText("未通过");
					holder.iv4.setVisibility(View.VISIBLE);
					holder.view_line3.setVisibility(View.VISIBLE);
					holder.tv_punch_clock.setVisibility(View.VISIBLE);
					holder.tv_take_photo.setVisibility(View.VISIBLE);
				}
				// All_status "1" is checked after the status branch, so it hides take-photo
				// whatever the status was.
				if (mList.get(position).getAll_status().equals("1")){
					holder.tv_take_photo.setVisibility(View.GONE);
				}

			}else if (position == 0){
				/**不止一条数据，但是position==0的时候，数据的处理*/
				L.e("data","不止一条数据，position=0  status="+mList.get(position).getPingStatus());
				// The first row of a longer list gets the top and bottom arrows and no actions,
				// and its label reads 已通过 for any status other than "-1".
				holder.tv_punch_clock.setVisibility(View.GONE);
				holder.tv_take_photo.setVisibility(View.GONE);
				holder.tv_status_copy.setVisibility(View.GONE);
				holder.title1.setVisibility(View.VISIBLE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.GONE);
				holder.iv4.setVisibility(View.GONE);
				holder.view_line1.setVisibility(View.GONE);
				holder.view_line3.setVisibility(View.GONE);
				holder.view_line2.setVisibility(View.VISIBLE);
				holder.view_line4.setVisibility(View.VISIBLE);
				holder.tv_task_time.setVisibility(View.VISIBLE);
				holder.tv_task_time.setText(Util.timet(mList.get(position).getPingTime()));
				holder.tv_task_content.setVisibility(View.VISIBLE);
				holder.tv_task_content.setText("任务开始，车主首次上传照片");
				holder.tv_punch_clock.setVisibility(View.GONE);
				holder.tv_take_photo.setVisibility(View.GONE);
				holder.tv_punch_status.setText("已通过");
				ImageLoader.getInstance().displayImage(
						mList.get(position).getPingImg(), holder.iv_data_pic,
						MiroVanApp.options);
				if (mList.get(position).getPingStatus().equals("-1")){
					holder.tv_punch_status.setText("未通过");
				}
			}else {
				// From here on the row is not the first, so both titles are hidden and view_line6
				// is shown.
				holder.view_line6.setVisibility(View.VISIBLE);
				holder.title1.setVisibility(View.GONE);
				holder.title2.setVisibility(View.GONE);
				holder.tv_status_copy.setVisibility(View.GONE);
				holder.tv_task_time.setVisibility(View.VISIBLE);
				holder.tv_task_time.setText(Util.timet(mList.get(position).getPingTime()));
				ImageLoader.getInstance().displayImage(
						mList.get(position).getPingImg(), holder.iv_data_pic,
						MiroVanApp.options);

				/**两条及以上数据时，最后一条数据的处理*/
				if (position == mList.size() - 1) {
					// The last of two or more rows; for example, with a size of 3 this is position
					// 2.
					holder.iv1.setVisibility(View.GONE);
					holder.iv3.setVisibility(View.VISIBLE);
					holder.iv2.setVisibility(View.GONE);
					holder.iv4.setVisibility(View.GONE);
					if (mList.get(position).getPingStatus().equals("0")){
						holder.tv_punch_clock.setVisibility(View.GONE);
						holder.tv_take_photo.setVisibility(View.GONE);
						holder.view_line4.setVisibility(View.GONE);
						// An entry still under review shows the bottom status text and hides the
						// content line.
						holder.tv_status_copy.setVisibility(View.VISIBLE);
						holder.tv_punch_status.setText("审核中");
						holder.tv_task_content.setVisibility(View.GONE);
					}else if (mList.get(position).getPingStatus().equals("1")){
						holder.iv4.setVisibility(View.VISIBLE);
						holder.view_line4.setVisibility(View.VISIBLE);
						holder.tv_status_copy.setVisibility(View.GONE);
						holder.tv_punch_clock.setVisibility(View.VISIBLE);
						holder.tv_take_photo.setVisibility(View.VISIBLE);
						holder.tv_punch_status.setText("已通过");
						holder.view_line5.setVisibility(View.VISIBLE);
						// The earnings line appears only when neither Day nor Profit is the string
						// "0"; for example, Day "5" and Profit "120" give 车主打卡，5天收益共120元.
						if (mList.get(position).getDay().equals("0")||mList.get(position).getProfit().equals("0")){
							holder.tv_task_content.setVisibility(View.GONE);
						}else {
							holder.tv_task_content.setVisibility(View.VISIBLE);
							holder.tv_task_content.setText("车主打卡，"+mList.get(position).getDay()+"天收益共"+ mList.get(position).getProfit()+"元");
						}
						// Uses the same timeToDate comparison as the lone-entry case; on a match
						// it also hides the connector lines and shows the bottom status text
						// instead of the actions.
						if (Util.timeToDate(String.valueOf(Util.getDateMillis())).equals(Util.timeToDate(mList.get(position).getPingTime()))){
							holder.tv_take_photo.setVisibility(View.GONE);
							holder.iv4.setVisibility(View.GONE);
							holder.view_line4.setVisibility(View.GONE);
							holder.view_line5.setVisibility(View.GONE);
							holder.tv_punch_clock.setVisibility(View.GONE);
							holder.tv_status_copy.setVisibility(View.VISIBLE);
						}
					}else if (mList.get(position).getPingStatus().equals("-1")){
						holder.tv_task_content.setVisibility(View.GONE);
						holder.view_line5.setVisibility(View.VISIBLE);
						holder.iv4.setVisibility(View.VISIBLE);
						holder.tv_punch_status.setText("未通过");
						holder.tv_status_copy.setVisibility(View.GONE);
						holder.tv_punch_clock.setVisibility(View.VISIBLE);
						holder.tv_take_photo.setVisibility(View.VISIBLE);
					}
					// As in the lone-entry case, All_status "1" overrides the status branch and
					// removes take-photo.
					if (mList.get(position).getAll_status().equals("1")){
						holder.tv_take_photo.setVisibility(View.GONE);
					}
					L.e("data","不止一条数据，但是position!=0,position==size-1");

				} else {
					/**两条数据的以上的时候，处理每一条数据展示的内容*/
					holder.iv1.setVisibility(View.GONE);
					// Rows strictly between the first and the last, such as positions 1 and 2 when
					// the size is 4; these never show actions or arrows.
					holder.iv2.setVisibility(View.GONE);
					holder.iv4.setVisibility(View.GONE);
					holder.tv_status_copy.setVisibility(View.GONE);
					holder.view_line4.setVisibility(View.VISIBLE);
					holder.tv_punch_status.setText("已通过");
					L.e("data","不止一条数据，position!=0,position!=size-1");
					holder.tv_punch_clock.setVisibility(View.GONE);
					holder.tv_take_photo.setVisibility(View.GONE);
					// A rejected middle row hides its earnings; otherwise the Day/Profit check
					// decides.
					if (mList.get(position).getPingStatus().equals("-1")){
						holder.tv_punch_status.setText("未通过");
						holder.tv_task_content.setVisibility(View.GONE);
					}else if (mList.get(position).getDay().equals("0")||mList.get(position).getProfit().equals("0")){
						holder.tv_task_content.setVisibility(View.GONE);
					}else {
						holder.tv_task_content.setVisibility(View.VISIBLE);
						holder.tv_task_content.setText("车主打卡，"+mList.get(position).getDay()+"天收益共"+ mList.get(position).getProfit()+"元");
					}
				}

			}
		}
		// A new listener is attached on every bind. At click time it reads the task id and
		// iswiftNumber from entry 0, whichever row was tapped, so the list must still hold an
		// entry when the label is clicked.
		holder.tv_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhotoExampleActivity.class);
				intent.putExtra("taskId",mList.get(0).getTask_id());
				intent.putExtra("iswiftNumber",mList.get(0).getIswiftNumber());
				mContext.startActivity(intent);
			}
		});
		return v;
	}
	/**
	 * Caches the child views of one inflated row; it is created once per inflation and then reused
	 * through the view's tag.
	 */
	class HolderView {
		private ImageView iv_data_pic; // 数据图片
		private TextView title1; // 顶部文字
		private TextView title2; // 只数据调用时的文字
		private TextView tv_task_time; // 任务上传照片的中间时间
		private TextView tv_task_content; // 上传照片时显示的内容
		private TextView tv_punch_status; // 上传照片时显示的审核的状态
		private TextView tv_punch_clock; // 打卡的时间
		private TextView tv_status_copy; //底部展示的文字
		private TextView tv_take_photo;//拍照

		private ImageView iv1; // 顶部向上的箭头
		private ImageView iv2; // 只数据调用时的状态图片
		private ImageView iv3; // 底部向下的箭头
		private ImageView iv4; // 列表中状态的图片

		private View view_line1; // 上部的那一根线
		private View view_line2;// 只有数据的调用时的线
		private View view_line3;//向下一条的连接线
		private View view_line4;// 最底部那一根线
		/**
		 * Shown under a passed or rejected last row and hidden again when that passed entry
		 * matches the current day.
		 */
		private View view_line5;
		/**
		 * Made visible on every row after the first; no branch in this adapter hides it.
		 */
		private View view_line6;

		private RelativeLayout rela_lay;

	}
}
