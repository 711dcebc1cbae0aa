/*
 * Feeds CodeNameBean rows to an AdapterView, showing a letter header above each row whose aleph
 * differs from the row before and coloring the row whose name equals selectText. getView records
 * each header's position into alephMap and alephPosList as rows are drawn, so those collections,
 * which a caller can pass in and share, hold only headers already rendered. setCodeColor swaps the
 * list, indexes and selection at once, while reAdapter swaps only the context and list.
 */
package com.velriria.yyhuanzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.bean.CodeNameBean;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeNameAdapter extends BaseAdapter {

	private Context mCtx = null;
	private ArrayList<CodeNameBean> mList = new ArrayList<CodeNameBean>();
	/**
	 * Maps each aleph value to the row position that shows its header; a later header for the same
	 * letter overwrites the earlier position.
	 */
	private HashMap<String, Integer> alephMap = new HashMap<String, Integer>();
	/**
	 * Header positions in the order rows are first drawn, without duplicates, so not necessarily
	 * sorted.
	 */
	private ArrayList<Integer> alephPosList = new ArrayList<Integer>();
	private String selectText = "";
	private CodeNameBean bean = null;
	
	public CodeNameAdapter(Context ctx, ArrayList<CodeNameBean> list) {
		this.mCtx = ctx;
		this.mList = list;
	}
	public CodeNameAdapter(Context ctx, ArrayList<CodeNameBean> list, HashMap<String, Integer> alephMap, ArrayList<Integer> alephPosList){
		this.mCtx = ctx;
		this.mList = list;
		this.alephMap = alephMap;
		this.alephPosList = alephPosList;
	}
	
	public void setCodeColor(ArrayList<CodeNameBean> list, HashMap<String, Integer> alephMap, ArrayList<Integer> alephPosList, String selectText){
		this.mList = list;
		this.alephMap = alephMap;
		this.alephPosList = alephPosList;
		this.selectText = selectText;
		notifyDataSetChanged();
	}
	
	public void reAdapter(Context ctx, ArrayList<CodeNameBean> list) {
		this.mCtx = ctx;
		this.mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CodeNameBean getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_adapter_codename, null);
			vh.alephLayout = (LinearLayout) convertView.findViewById(R.id.item_adapter_aleph_layout);
			vh.alephTv = (TextView) convertView.findViewById(R.id.item_adapter_aleph_tv);
			vh.contentTv = (TextView) convertView.findViewById(R.id.item_adapter_name_tv);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Example: alephs A, A, B give row 0 a header A with A→0, hide row 1's header because it
		// matches row 0, and give row 2 a header B with B→2.
		bean = getItem(position);
		String aleph = bean.getAleph();
		// An empty aleph hides the header; it has to be set to GONE explicitly because a recycled
		// view keeps the visibility of its last row.
		if(!"".equals(aleph)){
			if(position == 0){
				alephMap.put(aleph, position); //把索引下标跟字母对应
				if(!alephPosList.contains(position))
					alephPosList.add(position);
				vh.alephLayout.setVisibility(View.VISIBLE);
				vh.alephTv.setText(aleph);
			}else{
				String previousAleph = getItem(position - 1).getAleph(); //获取前一个 下标
				if(aleph.equals(previousAleph)){
					vh.alephLayout.setVisibility(View.GONE);
				}else{
					alephMap.put(aleph, position); //把索引下标跟字母对应
					if(!alephPosList.contains(position))
						alephPosList.add(position);
					vh.alephLayout.setVisibility(View.VISIBLE);
					vh.alephTv.setText(aleph);
				}
			}
		}else{
			vh.alephLayout.setVisibility(View.GONE);
		}
		vh.contentTv.setText(bean.getName());
		if(selectText.equals(bean.getName()))
			vh.contentTv.setTextColor(mCtx.getResources().getColor(R.color.color_ea5415));
		else
			vh.contentTv.setTextColor(mCtx.getResources().getColor(R.color.black));
		return convertView;
	}

	class ViewHolder{
		LinearLayout alephLayout;
		TextView alephTv;
		TextView contentTv;
	}
}
