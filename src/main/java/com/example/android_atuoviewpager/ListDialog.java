/*
 * Shows a titled list picker as soon as it is constructed. init inflates a layout and fills its
 * ListView from the string array. It wraps the layout in a separately built AlertDialog and shows
 * it. The type code picks the title. Tapping a row dismisses that dialog and passes the row index
 * to the subclass's item method.
 */
package com.example.android_atuoviewpager;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavio.R;

public abstract class ListDialog extends AlertDialog implements
		AdapterView.OnItemClickListener {

	private Context mContext;
	private TextView dialogTitle;
	private ListView dialogListView;
	private String[] itemArray = {};
	/**
	 * The dialog actually shown is this builder-created instance, not this object, so dismissal
	 * has to go through this field.
	 */
	private AlertDialog dialog;
	private Builder builder;
	
	/**
	 * Receives the tapped row's index into itemArray, e.g. 2 for the third string, after the
	 * dialog is dismissed.
	 */
	public abstract void item(int position);

	
	private int type;

	private int position = -1;

	/**
	 * Leaves itemArray empty and type at 0, so no title branch matches and the list has no rows.
	 */
	public ListDialog(Context context) {
		super(context);
		this.mContext = context;
		init();
		
	}

	public ListDialog(Context context, String[] itemArray,int type) {
		super(context);
		this.mContext = context;
		this.itemArray = itemArray;
		this.type=type;
		init();
		
	}

	private void init() {
		
		View myView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_list, null);
		dialogListView = (ListView) myView.findViewById(R.id.lv_dialog);
		
		dialogTitle = (TextView) myView.findViewById(R.id.tv_title_dialog);
		builder = new AlertDialog.Builder(mContext);
		
		builder.setView(myView);
		// 1，年龄。2，保险期限。3，交费方式。4，交费期限。5，计划。6，职业
		if(type==1)
		{
			dialogTitle.setText("请选择年龄");
		}else if(type==2)
		{
			dialogTitle.setText("请选择保险期限");
		}else if(type==3)
		{
			dialogTitle.setText("请选择交费方式");
		}else if(type==4)
		{
			dialogTitle.setText("请选择交费期限");
		}else if (type==5) 
		{
			dialogTitle.setText("请选择计划");
		}else if(type==6)
		{
			dialogTitle.setText("请选择职业");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,itemArray);
		dialogListView.setAdapter(adapter);
		dialogListView.setOnItemClickListener(ListDialog.this);
		
		dialog=builder.create();
		
		dialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
		dialog.dismiss();
		item(positon);
	}
}
