/*
 * Draws each contact as a row_contact row showing the name, coloured by whether it is a network
 * contact, and a right-hand icon chosen by isShare(). The constructor supplies no items, so rows
 * come from ArrayAdapter's own add methods. Recycling only skips inflation; every bound property
 * is set again on each call.
 */
package com.fennelia.client.andrioid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

public class EventShareAdapter extends ArrayAdapter<ContactVO> {
	private Context context;

	public EventShareAdapter(Context context) {
		// Resource id 0 is never used, since getView inflates its own layout.
		super(context, 0);
		this.context = context;
	}

	/*
	 * inflate view, reuse the old view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).
                    inflate(R.layout.row_contact, parent, false);
        }
		
		ContactVO contactVO = getItem(position);
	
		TextView name = (TextView) convertView.findViewById(R.id.row_name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.row_image_right);
		
		name.setTypeface(TypeFaceHelper.getTypeface(getContext(), "ProximaNova-Light.otf"));
		name.setText(contactVO.name);
		if (contactVO.networkContact) {
			name.setTextColor(context.getResources().getColor(R.color.event_share_contact_enable));
		} else {
			name.setTextColor(context.getResources().getColor(R.color.event_share_contact_disable));
		}		
		if (contactVO.isShare()) {
			icon.setImageResource(R.drawable.safety_lvl_enable);
		} else {
			icon.setImageResource(R.drawable.icon_contact_disable);
		}
		
		return convertView;
	}
}
