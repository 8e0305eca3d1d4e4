/*
 * Lists SortCityInfo entries and shows a letter header above the first entry of each initial. The
 * entry whose city key equals currentCityPy gets the selected mark and the main colour. The
 * SectionIndexer lookups work on the first character of each item's sort string used as an int,
 * and getSections returns null. Headers appear only once per letter if the list is already grouped
 * by that string, because a header is drawn only at the first position that has the initial.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.entity.SortCityInfo;

import java.util.ArrayList;

/**
 * 描述： 自定义ListView Adapter
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer{
	
	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount
	 * treats null as empty.
	 */
	private ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();
	private LayoutInflater inflater;
	/**
	 * Compared with SortCityInfo.city in getView to decide which row is marked as selected.
	 */
	private String currentCityPy = "shenzhen";//默认是深圳·
	
	private Context context;

	/**
	 * 自定义构造函数
	 * 
	 * @param c
	 */
	public CityListAdapter(Context c, ArrayList<SortCityInfo> list) {
		this.context = c;
		this.list = list;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 刷新列表
	 * @param list
	 */
	public void refreshView(ArrayList<SortCityInfo> list) {
		// A null argument is ignored, so the previous list stays in place.
		if(list != null){
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 获取列表数据
	 * @return
	 */
	public ArrayList<SortCityInfo> getList(){
		return list;
	}
	
	
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public SortCityInfo getItem(int index) {
		// There is no bounds or null check here, unlike getCount.
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class TempView{
		TextView indexTextView;
		View selectedImageView;
		TextView cityTextView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final SortCityInfo info = list.get(position);
		if(info != null){
			TempView holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city_list_item, null);
				holder = new TempView();
				holder.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
				holder.selectedImageView = convertView.findViewById(R.id.selectedImageView);
				holder.cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);
				convertView.setTag(holder);
			} else {
				holder = (TempView) convertView.getTag();
			}
			
			// 根据position获取分类的首字母
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.indexTextView.setVisibility(View.VISIBLE);
				holder.indexTextView.setText(""+info.getSortStr().charAt(0));
			} else {
				holder.indexTextView.setVisibility(View.GONE);
			}
			
			// Only an exact, case-sensitive match on the city key gets the tick and the highlight
			// colour. Both branches set the colour so a recycled row never keeps an old highlight.
			if(info.city.equals(currentCityPy)){
				holder.selectedImageView.setVisibility(View.VISIBLE);
				holder.cityTextView.setTextColor(context.getResources().getColor(R.color.color_main));
			}else{
				holder.selectedImageView.setVisibility(View.GONE);
				holder.cityTextView.setTextColor(context.getResources().getColor(R.color.color_666666));
			}
			
			holder.cityTextView.setText(info.city_cn);
			view = convertView;
		}
		return view;
	}
	
	public void setCurrentCityPy(String currentCityPy){
		this.currentCityPy = currentCityPy;
	}
	
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first character as an int, without uppercasing, for example 'S' gives
		// 83.
		return list.get(position).getSortStr().charAt(0);
	}
	
	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan that uppercases each first character and returns the first index that
		// matches, or -1 if no item starts with that section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr =  list.get(i).getSortStr();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Takes the first character after trimming and uppercases it. For example, " shanghai"
		// gives "S", while "1号" gives "#" because "1" does not match [A-Z].
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	
}
