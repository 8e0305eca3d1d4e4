/*
 * Inflates an item layout and fills its InnerListView with twelve placeholder text rows through a
 * plain ArrayAdapter.
 */
package com.rennetor.ui.privilege;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rennetor.R;
import com.rennetor.base.BaseFragment;
import com.rennetor.ui.view.InnerListView;

import java.util.ArrayList;

public class NPBaseFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters come from the hosting container
		// when it is attached.
		View child = inflater.inflate(R.layout.view_privilege_item, null);
		 initView(child);
		return child;
	}

    private void initView(View view) {
        ArrayList<String> mdata = new ArrayList<String>();

        // Builds the rows 添加0 to 添加11, one per index from 0 to 11.
        for (int i = 0; i < 12; i++) {
            mdata.add("添加" + i);
        }
        InnerListView lv = (InnerListView) view.findViewById(R.id.listview);

        lv.setAdapter(new ArrayAdapter(
                getActivity(),
                android.R.layout.simple_expandable_list_item_1,
                mdata));

    }
}
