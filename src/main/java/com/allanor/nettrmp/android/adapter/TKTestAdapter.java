/*
 * Shows the answer options of one question as radio buttons. The chosen index is kept in the
 * hosting TKTestActivity, read with GetSelect and changed with ChangeSelect, both keyed by status.
 * The context must therefore be that activity. A click records the new index, and the requested
 * refresh redraws the checks.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.tk.TKTestActivity;
import com.allanor.nettrmp.android.model.GuigeData;

import java.util.List;

/**
 * @ClassName: TKTestAdapter
 * @Description: 试题选项列表
 */
public class TKTestAdapter extends BaseAdapter {
    private Context context;
    private List<String> options;
    /**
     * Key passed to the activity's selection methods, so several adapters can keep separate
     * choices.
     */
    private int status;

    public TKTestAdapter(Context context, GuigeData guigeData, int status) {
        this.context = context;
        this.options = guigeData.getListString();
        this.status = status;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the option text; use the options list for the text.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tk_exam_adapter, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every call, so the holder field always points into the current row view.
        holder.guigeRB = (RadioButton) convertView.findViewById(R.id.guigeRadiobtn);
        String guige = options.get(position);
        if (guige != null) {
            holder.guigeRB.setText(guige);
        }
        holder.guigeRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh this requests redraws the rows later, so they read the selection
                // ChangeSelect stores next.
                TKTestAdapter.this.notifyDataSetChanged();
                TKTestActivity tka = (TKTestActivity) context;
                tka.ChangeSelect(status, position);
            }
        });
        // Only the option whose index matches the stored selection is checked, and all others are
        // cleared on reuse.
        boolean checked = ((TKTestActivity) context).GetSelect(status) == position;
        holder.guigeRB.setChecked(checked);
        return convertView;
    }

    private class ViewHolder {
        RadioButton guigeRB;
    }
}
