/*
 * Fills a grid with one cell per index of two parallel lists, holding an image file path and a
 * file name. Each cell shows the image decoded from its path and a date that Util derives from the
 * name. The path list sets the count, so the name list needs at least as many entries.
 */
package dk.torrodex.android.motiondetectorpro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.util.Util;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

	private static final String TAG = "GridViewAdapter";
	private Activity activity;
	private ArrayList<String> filepath;
	private ArrayList<String> filename;
	/**
	 * Static and reassigned by each constructor call, so all instances use the inflater from the
	 * most recently created adapter.
	 */
	private static LayoutInflater inflater = null;

	public GridViewAdapter(Activity activity, ArrayList<String> filepath, ArrayList<String> filename) {
		this.activity = activity;
		this.filepath = filepath;
		this.filename = filename;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filepath.size();
	}

	/**
	 * Returns the position itself as a boxed Integer, not the path or name at that index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled cell already holds the layout, so inflation happens only when none is
		// offered; text and image are rebound on every call.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_surveillance_image_griditem,
					null);
		}

		TextView dateText = (TextView) view.findViewById(R.id.text);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);

		dateText.setText(Util.convertToReadableDate(Util
				.convertFileNameToLong(filename.get(position))));
		// The bitmap is decoded from disk on each bind, with no caching or downscaling in this
		// adapter.
		imageView.setImageBitmap(BitmapFactory.decodeFile(filepath.get(position)));

		return view;
	}
}
