/*
 * Binds each Sign to a row built from the given layout, showing its name, dates and icon. Rows are
 * recycled through a ViewHolder kept in each view's tag. A check image marks the row whose
 * position equals the selected index.
 */
package com.fentator.dailyhoroscope.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentator.dailyhoroscope.R;
import com.fentator.dailyhoroscope.data.Sign;
import com.fentator.dailyhoroscope.ui.widget.FilteredImageView;

public class SignAdapter extends ArrayAdapter<Sign> {

	private LayoutInflater inflater;
	int resource;
	
	/**
	 * -1 means no selection. Rows are not redrawn when this changes; the new value only appears
	 * when a row is next bound.
	 */
	int selected = -1;
		
	public SignAdapter(Context context, int resource, Sign[] sign) {
		
		super(context, resource, sign);
		
		this.resource = resource;		
		inflater = LayoutInflater.from(getContext());
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view = convertView;

		// A recycled view already carries its ViewHolder, so lookups by id happen only once per
		// inflated row.
		if (null == view) {
			view = inflater.inflate(resource, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Sign sign = getItem(position);
		
		holder.name.setText(sign.name);
		holder.dates.setText(sign.dates);
		holder.icon.setImageResource(sign.icon);
		
		// Rows are skipped when the layout has no check view or while nothing is selected. In that
		// case the check keeps whatever visibility the layout or an earlier binding gave it.
		if (holder.check != null && selected >= 0) {
			holder.check.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		}
		
		return view;
	}

	private static class ViewHolder {

		FilteredImageView icon;
		ImageView check;
		TextView name;
		TextView dates;

		public ViewHolder(View view) {
			icon = (FilteredImageView) view.findViewById(R.id.icon);
			// Null when the row layout has no check view; getView relies on that null to skip the
			// check mark.
			check = (ImageView) view.findViewById(R.id.check);
			name = (TextView) view.findViewById(R.id.name);
			dates = (TextView) view.findViewById(R.id.date);
		}
	}
	
	public int getSelected() {
		return selected;
	}
	
	public void setSelected(int selected) {
		this.selected = selected;
	}
		
	
}
