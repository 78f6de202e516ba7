/*
 * Fills a list-style widget with departments, one row per entry. Each row is inflated from a
 * layout and shows a round status icon plus the department name. The icon is drawn onto a fresh
 * bitmap in the available or unavailable colour, and the name is HTML-unescaped when that
 * succeeds.
 */
package com.zoho.livechat.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ResourceUtil;

import java.util.List;

public class DepartmentAdapterNoForm extends BaseAdapter {
	
	private List<Channel.Department> deptlist;
	private Activity activity;

	public DepartmentAdapterNoForm(Activity c,List<Channel.Department> mlist)
	{
		deptlist=mlist;
		activity=c;
	}
	public int getCount() {
		return deptlist.size();
	}


	public Object getItem(int position) {
		return deptlist.get(position);
	}



	/**
	 * The position doubles as the item id, so ids are not stable if the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater infltr = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = infltr.inflate(R.layout.siq_dialog_layout, null);
		ImageView icon = (ImageView) rowView.findViewById(R.id.siq_dept_status);
		TextView name = (TextView) rowView.findViewById(R.id.siq_category_title);
		name.setTypeface(DeviceConfig.getRegularFont());
		Channel.Department dept = deptlist.get(position);

		// Status dot coloured by the department's availability
		Bitmap bmp = Bitmap.createBitmap(dpToPx(24), dpToPx(24), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.FILL);
		// isOnline is a boxed Boolean, so null or false, or a null department, all get the
		// unavailable colour.
		if (dept != null && dept.isOnline() != null && dept.isOnline()) {
			paint.setColor(ResourceUtil.getColorAttribute(icon.getContext(), R.attr.siq_chat_department_suggestion_available_statusviewcolor));
		} else {
			paint.setColor(ResourceUtil.getColorAttribute(icon.getContext(), R.attr.siq_chat_department_suggestion_unavailable_statusviewcolor));
		}
		cv.drawCircle(dpToPx(12), dpToPx(12), dpToPx(10), paint);
		icon.setImageBitmap(bmp);

		if (dept != null) {
			// Falls back to the raw name when unescaping returns null.
			String deptName = LiveChatUtil.unescapeHtml(dept.getName());
			if (deptName != null) {
				name.setText(deptName);
			} else {
				name.setText(dept.getName());
			}
		}
		return rowView;
	}

	private static int dpToPx(int dp) {
		// Uses the system display density and truncates, e.g. 10dp at density 1.5 gives 15px and
		// 24dp at 2.625 gives 63px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
