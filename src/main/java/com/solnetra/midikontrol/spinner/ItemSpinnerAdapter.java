/*
 * Adapts a list of SpinnerItem labels for a spinner, drawing both the closed view and the
 * drop-down rows in the app's asset font. Drop-down rows come from ArrayAdapter's own inflation of
 * custom_spinner_row_item. The closed view is inflated here from spinner_unopened and reused
 * through a ViewHolder kept in the view's tag.
 */
package com.solnetra.midikontrol.spinner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;

import java.util.ArrayList;

public class ItemSpinnerAdapter extends ArrayAdapter<SpinnerItem> implements View.OnClickListener {
    MainActivity activity;
    Context context;
    private String fontPath;
    private Typeface typeface;

    private static class ViewHolder {
        TextView headerView;
    }

    private ArrayList<SpinnerItem> items;

    /**
     * The activity must be a MainActivity because its purchase state controls the drop-down icons.
     * The font is loaded once here and shared by all rows.
     */
    public ItemSpinnerAdapter(ArrayList<SpinnerItem> data, Context context, Activity mainActivity) {
        super(context, R.layout.custom_spinner_row_item, R.id.name, data);
        this.activity = (MainActivity) mainActivity;
        this.items = data;
        this.context = context;
        fontPath = "fonts/Xolonium-Regular.otf";
        typeface = Typeface.createFromAsset(this.activity.getAssets(), fontPath);
    }


    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        // The row layout's root view must be a ConstraintLayout for this cast to succeed.
        ConstraintLayout layout = (ConstraintLayout) super.getDropDownView(position, convertView, parent);
        TextView nameTextView = layout.findViewById(R.id.name);
        nameTextView.setTypeface(typeface);
        nameTextView.setText(items.get(position).getLabel());
        ImageView imageView = layout.findViewById(R.id.icon);

        // The icon is hidden when the app has been purchased or when the item itself asks for it.
        if (this.activity.isPurchased() || items.get(position).hideIcon) {
            imageView.setVisibility(View.INVISIBLE);
        }

        return layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SpinnerItem item = getItem(position);

        ItemSpinnerAdapter.ViewHolder viewHolder;

        // A view is inflated only when none is passed in. Otherwise the holder stored in its tag
        // avoids another findViewById.
        if (convertView == null) {
            viewHolder = new ItemSpinnerAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.spinner_unopened, parent, false);
            viewHolder.headerView = convertView.findViewById(R.id.header_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemSpinnerAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.headerView.setText(item.getLabel());
        viewHolder.headerView.setTypeface(typeface);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to hold its position as an Integer, and shows that item's
        // label as a short toast.
        SpinnerItem item = getItem((int) v.getTag());
        Toast.makeText(this.context, item.getLabel(), Toast.LENGTH_SHORT).show();
    }
}
