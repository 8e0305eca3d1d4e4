/*
 * Shows favorite goods with a button that adds or removes a favorite through the network, and acts
 * as its own UICallBack for the replies. A click stores the row position in setFavoritePosition,
 * which serves as a single lock: further clicks are ignored until a reply arrives. The click then
 * sends an add or delete request and swaps that row's button for a spinner, remembering the holder
 * in handlerItem. The success or error callbacks restore the button and clear the lock. On success
 * they also update the favorite flag and count of the entry at the locked position and redraw.
 */
package com.rennetor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.entity.GoodsBaseInfo;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.network.WTHttpManager;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.ProgressImageView;
import com.rennetor.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FavoriteGoodsListAdapter extends BaseAdapter implements UICallBack{
	/**
	 * Tokens passed with each request so onSuccessful can tell an add reply from a delete reply.
	 */
	private static final int REQUEST_ADD_FAVORITE = 1;
	private static final int REQUEST_DEL_FAVORITE = 2;
	private ArrayList<GoodsBaseInfo> list = null;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 means no request is pending; any other value is the position whose request is in flight.
	 */
	private int setFavoritePosition = -1;
	/**
	 * Holder of the row showing the spinner, kept so the callback can restore its button.
	 */
	private TempGoodItem handlerItem = null;
	
	public FavoriteGoodsListAdapter(Context context, ArrayList<GoodsBaseInfo> goods){
		this.list = goods;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list == null ? 0: list.size();
	}

	@Override
	public GoodsBaseInfo getItem(int position) {
		return (list != null && position >= 0 && list.size() > position)?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView,ViewGroup parent) {
		TempGoodItem item;
		if(convertView != null && convertView.getTag() != null){
			item = (TempGoodItem) convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.item_favorite_goods, null);
			item = new TempGoodItem();
			item.imageView = (ProgressImageView) convertView.findViewById(R.id.imageView);
			item.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			item.shopNameTextView = (TextView) convertView.findViewById(R.id.shopNameTextView);
			item.favoriteProgressBar = convertView.findViewById(R.id.favoriteProgressBar);
			item.favoriteBtn = (ImageView) convertView.findViewById(R.id.favoriteBtn);
			item.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
			convertView.setTag(item);
		}
		final GoodsBaseInfo info = list.get(pos);
		
		item.nameTextView.setText(info.goodName);
		final ShopBaseInfo shopBaseInfo = info.shopBaseInfo;
		if(shopBaseInfo != null){
			item.shopNameTextView.setVisibility(View.VISIBLE);
			item.shopNameTextView.setText(shopBaseInfo.shopName);
		}else{
			item.shopNameTextView.setVisibility(View.INVISIBLE);
		}
		item.priceTextView.setText(info.priceStr);
		item.favoriteProgressBar = convertView.findViewById(R.id.favoriteProgressBar);
		item.favoriteBtn = (ImageView) convertView.findViewById(R.id.favoriteBtn);
		// Rows other than the pending one get the button back and the spinner hidden, so a
		// recycled row does not keep another row's spinner. The pending row is left as it is, so
		// its spinner stays while the request runs.
		if(setFavoritePosition != pos){
			item.favoriteBtn.setVisibility(View.VISIBLE);
			item.favoriteProgressBar.setVisibility(View.GONE);
		}
		// The button looks selected for any positive favorite value, but the click below sends a
		// delete only when the value is exactly 1.
		if(info.favorite > 0){
			item.favoriteBtn.setSelected(true);
		}else{
			item.favoriteBtn.setSelected(false);
		}
		
		final TempGoodItem newItem = item;
		item.favoriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a request is pending, clicks on any row are ignored, so only one favorite
				// request is ever in flight.
				if(setFavoritePosition != -1){
					return;
				}
				setFavoritePosition = pos;
				if(info.favorite == 1){
					delFavorite(info.goodsId);
				}else{
					addFavorite(info.goodsId);
				}
				showProgressView(newItem);
			}
		});
		
		// The first image id supplies the thumbnail. Without one, any pending load is cancelled
		// and the image cleared, so a recycled row does not show the previous entry's picture.
		if(info.imgIds != null && info.imgIds.length > 0){
			String imgFileName = info.imgIds[0];
			ImageLoader.getInstance().displayImage(WTHttpManager.getThumImgUrl(imgFileName), item.imageView);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(item.imageView);
			item.imageView.setImageBitmap(null);
		}
		
		return convertView;
	}

	public ArrayList<GoodsBaseInfo> getList() {
		return list;
	}

	public  void refreshList(ArrayList<GoodsBaseInfo> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	private void addFavorite(long id) {
		GApp.instance().getWtHttpManager().addFavorite(this, id, 1, REQUEST_ADD_FAVORITE);
	}
	
	private void delFavorite(long id) {
		GApp.instance().getWtHttpManager().delFavorite(this, id, 1, REQUEST_DEL_FAVORITE);
	}
	
	/**
	 * The holder is stored so hideProgressView can undo this for the same row even after the user
	 * scrolls.
	 */
	private void showProgressView(TempGoodItem item) {
		item.favoriteProgressBar.setVisibility(View.VISIBLE);
		item.favoriteBtn.setVisibility(View.GONE);
		handlerItem = item;
	}

	private void hideProgressView(){
		if(handlerItem != null){
			handlerItem.favoriteProgressBar.setVisibility(View.GONE);
			handlerItem.favoriteBtn.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The spinner is hidden before the result is checked, so it goes away on both success and
		// failure.
		hideProgressView();
		if (resultData != null && resultData.isSuccess()) {
			switch (token) {
			case REQUEST_ADD_FAVORITE:
				ToastUtil.showShort("收藏成功");
				// The list size is checked against the stored position because refreshList may
				// have replaced the list while the request was running.
				if(list != null && list.size() > setFavoritePosition){
					GoodsBaseInfo info = list.get(setFavoritePosition);
					info.favorite = 1;
					// The flag and count are changed locally instead of being reloaded: an add
					// sets 1 and raises the count by one, and a delete sets 0 and lowers it.
					info.favoriteCount++;
					notifyDataSetChanged();
				}
				break;
			case REQUEST_DEL_FAVORITE:
				ToastUtil.showShort("已取消收藏");
				if(list != null && list.size() > setFavoritePosition){
					GoodsBaseInfo info = list.get(setFavoritePosition);
					info.favorite = 0;
					info.favoriteCount--;
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		} else {
			switch (token) {
				case REQUEST_ADD_FAVORITE:
					ToastUtil.showShort("收藏失败");
					break;
				case REQUEST_DEL_FAVORITE:
					ToastUtil.showShort("取消收藏失败");
					break;
				default:
					break;
			}
		}
		// The lock is released after either outcome, so the next click is accepted.
		setFavoritePosition = -1;
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// A network error changes no entry; it only releases the lock and restores the button.
		ToastUtil.showShort("操作失败，请重试!");
		setFavoritePosition = -1;
		hideProgressView();
	}
	
	/**
	 * View holder kept in the row's tag. Its button and spinner fields are also what
	 * showProgressView and hideProgressView toggle.
	 */
	public class TempGoodItem{
		public ProgressImageView imageView;
		public TextView nameTextView;
		private View favoriteProgressBar;
		public ImageView favoriteBtn;
		public TextView shopNameTextView;
		private TextView priceTextView;
	}
}
