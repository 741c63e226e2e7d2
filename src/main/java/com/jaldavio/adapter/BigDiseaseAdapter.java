/*
 * Feeds the mall's product list. Each row inflates big_disease_item once and is then reused,
 * rebinding the title, brief, price and image of the bean at its position.
 */
package com.jaldavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utils.IpConfig;
import com.jaldavio.R;
import com.jaldavio.bean.BigDiseaseInsuranceBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The product list: image, title, brief and price of each product.
 */
public class BigDiseaseAdapter extends ArrayAdapter<BigDiseaseInsuranceBean> {

	private final LayoutInflater layoutInflater;

	public BigDiseaseAdapter(List<BigDiseaseInsuranceBean> list, Context context) {
		// Resource 0 because getView inflates its own layout and ArrayAdapter's never runs.
		super(context, 0, list);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.big_disease_item, parent, false);
		}
		BigDiseaseInsuranceBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.item_brief)).setText(bean.getBrief());
		((TextView) convertView.findViewById(R.id.item_price)).setText(bean.getPrice());
		// img is a path appended to the server base when the row is bound, so a changed base
		// applies to rows bound afterwards.
		ImageLoader.getInstance().displayImage(IpConfig.getIp3() + bean.getImg(),
				(ImageView) convertView.findViewById(R.id.item_img));
		return convertView;
	}
}
