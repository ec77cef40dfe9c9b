/*
 * Feeds a grid of payment-type tiles. Each cell position is looked up in a map, and the value's
 * string form is matched against a fixed list of names. A matching name sets the cell's label and
 * a drawable found by resource name. Any other value is handed to Picasso as an image location,
 * and the label is hidden. The layout, view and drawable ids are all resolved by name at run time
 * through WelrizoGetView, so the grid_item layout must contain views named tv_item and iv_item.
 */
package com.welrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrizo.view.WelrizoGetView;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class MyGridAdapter extends BaseAdapter {
	/**
	 * Raw map read with Integer positions as keys. Because getView calls map.get(position), it
	 * must hold a value for every key from 0 to size()-1, or get returns null and toString throws
	 * NullPointerException.
	 */
	private Map map;
	/**
	 * Used for inflating cells, resolving resource ids by name and as Picasso's context.
	 */
	private Context mContext;

	public MyGridAdapter(Context mContext,Map map)
	{
		this.mContext = mContext;
		this.map = map;
	}

	@Override
	public int getCount() {
		// The cell count is the map's size whatever keys it holds, so an empty map gives an empty
		// grid.
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map value, so callers of getItem receive an
		// Integer index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so the cell at position 3 has id 3.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled cell from the grid is reused as is, and a new one is inflated only when none
		// is offered. The last argument false leaves attaching to the grid itself, since an
		// AdapterView rejects addView.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(WelrizoGetView.findLayoutIdByName(mContext, "grid_item"), parent,false);
		}
		// The two child views are fetched through BaseViewHolder on every call, for fresh and
		// recycled cells alike.
		TextView textView = BaseViewHolder.get(view, WelrizoGetView.findViewIdByName(mContext, "tv_item"));
		ImageView imageView = BaseViewHolder.get(view, WelrizoGetView.findViewIdByName(mContext, "iv_item"));

		// The map value's toString is the type name that drives the branches below.
		String key = map.get(position).toString();
		// Comparisons run top to bottom and the first match wins. The label is always the key text
		// itself, and only the drawable name differs. For example, "Mol" gives the label "Mol" and
		// drawable tu_mol_o_02. Some keys share a drawable: MycardIngame_mobile_DJ and
		// MycardIngame_mobile both use tu_mycard_01, and LanreVan_sdksms reuses lanrevan_websms.
		if(key.equals("Google")) {
			textView.setText("Google");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_googleplay_01"));
		}else if(key.equals("MycardIngame_mobile_DJ")) {
			textView.setText("MycardIngame_mobile_DJ");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_mycard_01"));
		}else if(key.equals("MycardMember_mobile_DJ")) {
			textView.setText("MycardMember_mobile_DJ");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "mycardmerber_01"));
		}else if(key.equals("MycardCreditCard_mobile_DJ")) {
			textView.setText("MycardCreditCard_mobile_DJ");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "mycardcreditcard_01"));
		}else if(key.equals("MycardPHONE_mobile_DJ")) {
			textView.setText("MycardPHONE_mobile_DJ");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "mycardnew_01"));
		}else if(key.equals("MycardADSL_mobile_DJ")) {
			textView.setText("MycardADSL_mobile_DJ");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "mycard_asdl_01"));
		}else if(key.equals("Mol")) {
			textView.setText("Mol");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_mol_o_02"));
		}else if(key.equals("Paypal_mobile")){
			textView.setText("Paypal_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "paypal_01"));
		}else if(key.equals("GashATM_mobile")){
			textView.setText("GashATM_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_atm_01"));
        }else if(key.equals("GashPHONE_mobile")){
			textView.setText("GashPHONE_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_phone_01"));
        }else if(key.equals("Gash_mobile")){
			textView.setText("Gash_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_gash_01"));
        }else if(key.equals("MycardIngame_mobile")){
			textView.setText("MycardIngame_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_mycard_01"));
        }else if(key.equals("Mol_pin")){
			textView.setText("Mol_pin");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_mol_p_01"));
        }else if(key.equals("MycardIngame_mobile")){
			textView.setText("MycardIngame_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_mycard_01"));
        }else if(key.equals("GashATM_mobile")){
			textView.setText("GashATM_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_atm_01"));
        }else if(key.equals("GashPHONE_mobile")){
			textView.setText("GashPHONE_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_phone_01"));
        }else if(key.equals("Gash_mobile")){
			textView.setText("Gash_mobile");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "tu_gash_01"));
        }else if(key.equals("psms")){
			textView.setText("psms");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "logo_easy2pay_payment_th_border_1"));
        }else if(key.equals("linepay")){
			textView.setText("linepay");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "linepay_1"));
        }else if(key.equals("mpay")){
			textView.setText("mpay");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "mpay_logo_1"));
        }else if(key.equals("molpoints")){
			textView.setText("molpoints");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "payment_molpointscard_1"));
        }else if(key.equals("dtachappy")){
			textView.setText("dtachappy");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "payment_happy_1"));
        }else if(key.equals("truemoney")){
			textView.setText("truemoney");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "payment_truemoney_1"));
        }else if(key.equals("12call")){
			textView.setText("12call");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "mol_icon_12call_1"));
        }else if(key.equals("LanreVan_webCard")){
			textView.setText("LanreVan_webCard");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_webcard"));
        }else if(key.equals("LanreVan_websms")){
			textView.setText("LanreVan_websms");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_websms"));
        }else if(key.equals("LanreVan_sdkCard_blueCoin")){
			textView.setText("LanreVan_sdkCard_blueCoin");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_sdkcard_bluecoin"));
        }else if(key.equals("LanreVan_sdkCard_12call")){
			textView.setText("LanreVan_sdkCard_12call");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_sdkcard_12call"));
        }else if(key.equals("LanreVan_sdkCard_trueMoney")){
			textView.setText("LanreVan_sdkCard_trueMoney");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_sdkcard_truemoney"));
        }else if(key.equals("LanreVan_sdkCard_datc")){
			textView.setText("LanreVan_sdkCard_datc");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_sdkcard_datc"));
        }else if(key.equals("LanreVan_sdksms")){
			textView.setText("LanreVan_sdksms");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_websms"));
        }else if(key.equals("LanreVan_linePay")){
			textView.setText("LanreVan_linePay");
			imageView.setBackgroundResource(WelrizoGetView.findDrawableIdByName(mContext, "lanrevan_linepay"));
        }else{
			// Unknown payment type: the key is treated as an image URL
			try {
				// Picasso loads asynchronously into the image view, so the picture can appear
				// after getView has returned. If starting the load throws, the exception is
				// printed and the hide step is skipped, leaving the label visible.
				Picasso.with(mContext).load(key).into(imageView);
				textView.setVisibility(View.GONE);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		
		// The same view is returned whether or not any name matched.
		return view;
	}
}
