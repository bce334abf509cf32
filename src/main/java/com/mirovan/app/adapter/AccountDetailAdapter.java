/*
 * Turns a list of account records into rows of the account_detail_item layout for a list view. The
 * caller hands over data with setList, and getCount, getItem and getView all read that same list.
 * setList only swaps the reference and does not notify observers, so the caller has to refresh the
 * view afterwards. getView reuses row views through a tag-held holder, sets two line views by the
 * row's place in the list, and fills in the type label, amount and time.
 */
package com.mirovan.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirovan.app.R;
import com.mirovan.app.model.AccountDetailListBean;
import com.mirovan.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailAdapter extends BaseAdapter {
	/**
	 * Starts empty rather than null, but setList can replace it with null, which getCount reports
	 * as zero rows.
	 */
	private List<AccountDetailListBean> mList = new ArrayList<AccountDetailListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public AccountDetailAdapter(Context context) {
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
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up on
	 * the next redraw.
	 */
	public void setList(List<AccountDetailListBean> list) {
		this.mList = list;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.account_detail_item, null);
			holder = new HolderView();
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_money_type = (TextView) convertView.findViewById(R.id.tv_money_type);
			holder.view_line1 = convertView.findViewById(R.id.view_line1);
			holder.view_line2 = convertView.findViewById(R.id.view_line2);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		 // Sets the line views by position, for example with 3 items row 0 shows only view_line1,
		 // row 1 shows both, and row 2 shows only view_line2; a single item shows neither.
		 if (position == 0 && mList.size() == 1) {
			holder.view_line1.setVisibility(View.GONE);
			holder.view_line2.setVisibility(View.GONE);
		} else if (position == 0) {
			holder.view_line1.setVisibility(View.VISIBLE);
			holder.view_line2.setVisibility(View.GONE);
		} else if (position == mList.size() - 1) {
			holder.view_line2.setVisibility(View.VISIBLE);
			holder.view_line1.setVisibility(View.GONE);
		} else {
			holder.view_line2.setVisibility(View.VISIBLE);
			holder.view_line1.setVisibility(View.VISIBLE);
		}
		
		 // Type "1" is labelled 支出 (expenditure) and "2" is labelled 收入 (income).
		 if ("1".equals(mList.get(position).getType())) {
			holder.tv_money_type.setText("支出");
		} else if ("2".equals(mList.get(position).getType())) {
			holder.tv_money_type.setText("收入");
		}
		holder.tv_money.setText(mList.get(position).getMoney());
		// The raw time value goes through Util.timet before it is displayed.
		holder.tv_time.setText(Util.timet(mList.get(position).getTime()));
		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs once per inflated row.
	 */
	class HolderView {
		private TextView tv_money;
		private TextView tv_time;
		private TextView tv_money_type;
		private View view_line1, view_line2;
	}

}
