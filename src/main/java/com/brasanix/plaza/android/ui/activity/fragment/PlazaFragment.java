/*
 * Shows one page of plaza tiles in a grid and reports taps to the hosting activity. The tiles
 * travel as a serialized list in the arguments set by newInstance, so they survive the fragment
 * being recreated, and onCreateView reads them back each time the view is built. The listener is
 * the activity, cast in onAttach and cleared in onDetach, so taps after detaching are dropped.
 */
package com.brasanix.plaza.android.ui.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.plaza.android.service.model.PlazaAppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of plaza tiles, laid out in a grid. A tapped tile is handed to the activity, which must
 * implement PlazaFragmentListener.
 */
public class PlazaFragment extends Fragment {

	/**
	 * Argument key shared by newInstance and onCreateView.
	 */
	private static final String PLAZA_APP_MODELS = "plazaAppModels";

	/**
	 * Rebuilt from the arguments in onCreateView; the grid adapter and the click handler both read
	 * it.
	 */
	private List<PlazaAppModel> plazaAppModels;

	private PlazaFragmentListener plazaFragmentListener;

	private MCResource resource;

	/**
	 * Told which tile was tapped.
	 */
	public interface PlazaFragmentListener {
		public void plazaAppImgClick(PlazaAppModel paAppModel);
	}

	/**
	 * A page showing these tiles; they travel in the fragment's arguments.
	 */
	public static PlazaFragment newInstance(ArrayList<PlazaAppModel> plazaAppModels) {
		PlazaFragment fragment = new PlazaFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(PLAZA_APP_MODELS, plazaAppModels);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the activity does not implement
		// PlazaFragmentListener.
		plazaFragmentListener = (PlazaFragmentListener) activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		resource = MCResource.getInstance(getActivity());
		plazaAppModels = (List<PlazaAppModel>) getArguments().getSerializable(PLAZA_APP_MODELS);
		// Arguments without the list give an empty grid instead of failing.
		if (plazaAppModels == null) {
			plazaAppModels = new ArrayList<PlazaAppModel>();
		}

		View view = inflater.inflate(resource.getLayoutId("mc_plaza_fragment"), container, false);
		GridView gridView = (GridView) view.findViewById(resource.getViewId("plaza_gird"));
		gridView.setAdapter(new PlazaGridAdapter(inflater));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Null after onDetach, so a late tap on a detached fragment is ignored.
				if (plazaFragmentListener != null) {
					// The grid position is also the index in plazaAppModels, because the adapter
					// shows that list in order.
					plazaFragmentListener.plazaAppImgClick(plazaAppModels.get(position));
				}
			}
		});
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		plazaFragmentListener = null;
	}

	/**
	 * A tile: the picture named by the model's drawable (the tiles the app adds itself have one)
	 * and the name under it.
	 */
	private class PlazaGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PlazaGridAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return plazaAppModels.size();
		}

		@Override
		public Object getItem(int position) {
			return plazaAppModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the tile's modelId, which is 0 for app tiles that never set one.
			return plazaAppModels.get(position).getModelId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(resource.getLayoutId("mc_plaza_fragment_item"),
						parent, false);
			}
			PlazaAppModel model = plazaAppModels.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(resource
					.getViewId("plaza_gird_item_img"));
			TextView textView = (TextView) convertView.findViewById(resource
					.getViewId("plaza_grid_item_text"));
			// Tiles without a drawable name get no image, and that includes every tile parsed from
			// the server. Clearing the image also drops a picture left on a reused view.
			if (model.getModelDrawable() != null) {
				imageView.setImageResource(resource.getDrawableId(model.getModelDrawable()));
			} else {
				imageView.setImageDrawable(null);
			}
			// The name is set on every bind, so a reused cell never keeps an old name.
			textView.setText(model.getModelName());
			return convertView;
		}
	}
}
