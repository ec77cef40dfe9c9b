/*
 * Fills a list with one row per GoodsModel, reusing recycled row views and looking up the layout,
 * child views and strings by resource name through WelrizoGetView. Each row shows the amount and
 * currency, an equals sign, then the point value and coin name, next to a pay button. Every button
 * shares the one listener given to the constructor and carries its row position as its tag, so the
 * listener can tell which goods entry was clicked. The button label follows the "language" string
 * resource.
 */
package com.welrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welrizo.entity.GoodsModel;
import com.welrizo.view.WelrizoGetView;

import java.util.List;

public class MycardItemAdapter extends BaseAdapter {
	/**
	 * Starts at -1, outside every row index, until setSelectedPosition stores a row.
	 */
	protected int selectedPosition = -1;  //记录点击选中的位置  
	private Context mContext;
	private List<GoodsModel> goodsModelList;
	/**
	 * The same listener is set on every row's pay button, so it has to read the clicked view's tag
	 * to find the row.
	 */
	private View.OnClickListener btn_listenerpay;
	
	
   public MycardItemAdapter(Context mContext, List<GoodsModel> goodsModelList, View.OnClickListener btn_paycListener) {
        this.mContext = mContext;
        this.goodsModelList = goodsModelList;
        this.btn_listenerpay = btn_paycListener;
    }    
	@Override
	public int getCount() {
		 return goodsModelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not the GoodsModel, so callers index
		// goodsModelList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view ;
		if(convertView == null){

				// Passing attachToRoot false gives the row the parent's layout params while
				// leaving it to the list to add the view.
				view = LayoutInflater.from(mContext).inflate(WelrizoGetView.getLayoutId(mContext, "googleplay_item"), parent,false);

		}else{
			view = convertView;
		}
		TextView textView = BaseViewHolder.get(view, WelrizoGetView.findViewIdByName(mContext, "tv_item"));
		Button button = BaseViewHolder.get(view, WelrizoGetView.findViewIdByName(mContext, "btn_pay"));
		
			// For example, amount 100, currency TWD, point value 50 and coin name coins give the
			// text 100TWD=50coins.
			textView.setText(goodsModelList.get(position).getAmount()+goodsModelList.get(position).getCurrency()
                +"="+goodsModelList.get(position).getLpoint()+goodsModelList.get(position).getCoinname());
			// The tag is reset on every bind because a recycled view still carries the position of
			// the row it showed before.
			button.setTag(position);
			button.setOnClickListener(btn_listenerpay);

			String language = WelrizoGetView.findStringByName(mContext,"language");
			if(language.equals("TW")){
				button.setText(WelrizoGetView.findStringByName(mContext,"mycard_item_btnname"));
			}else if(language.equals("English")){
				button.setText(WelrizoGetView.findStringByName(mContext,"mycard_item_btnname_en"));
			}else if(language.equals("TH")){
				button.setText(WelrizoGetView.findStringByName(mContext,"mycard_item_btnname_th"));
			}else if(language.equals("ZH")){
				button.setText(WelrizoGetView.findStringByName(mContext,"mycard_item_btnname_zh"));
			}else {
				button.setText(WelrizoGetView.findStringByName(mContext,"mycard_item_btnname"));
			}

		
		return view;
	}
}
