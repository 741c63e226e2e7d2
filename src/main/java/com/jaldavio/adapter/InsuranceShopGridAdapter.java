/*
 * Feeds the mall's icon grid. Each cell inflates shop_grid_item once and is then reused, rebinding
 * the name and logo of the bean at its position.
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
import com.jaldavio.bean.InsuranceShopBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The mall's icon grid: the icon and the name of each entry.
 */
public class InsuranceShopGridAdapter extends ArrayAdapter<InsuranceShopBean> {

	private final LayoutInflater layoutInflater;

	public InsuranceShopGridAdapter(List<InsuranceShopBean> list, Context context) {
		// Resource 0 because getView supplies its own cells.
		super(context, 0, list);
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_grid_item, parent, false);
		}
		InsuranceShopBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.grid_name)).setText(bean.getName());
		// The logo path is appended to the server base, so it must start with the separator that
		// the base lacks.
		ImageLoader.getInstance().displayImage(IpConfig.getIp3() + bean.getLogo(),
				(ImageView) convertView.findViewById(R.id.grid_icon));
		return convertView;
	}
}
