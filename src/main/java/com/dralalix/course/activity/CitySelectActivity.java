/*
 * Lists the cities returned by the get_city request and hands the tapped one back to the caller.
 * initView creates an empty list, wraps it in MyAdapter, attaches the click handler and only then
 * calls initData. initData queues a ZwyRequestNet on mythread: run sends a GET, and
 * getSuccessResult turns the returned array into CityMode objects and passes them to
 * adapter.updata. Both the click handler and getView read city names from the list instance
 * created in initView.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.CityMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市，选中的城市名作为"city"返回，结果码ConstansUtil.CITYSELECTMODE
 */
public class CitySelectActivity extends ZwyActivity {

	private ListView listview;
	/**
	 * Created in initView and given to MyAdapter as the same object; the click handler resolves
	 * the tapped position against this list.
	 */
	private List<CityMode> list;
	private MyAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.cityselect);
	}

	@Override
	public void initView() {
		setTitle("选择城市");
		goback(true);
		listview = (ListView) findViewById(R.id.cityselect_listview);
		list = new ArrayList<CityMode>();
		// The adapter gets this very list reference, not a copy of its contents.
		adapter = new MyAdapter(this, list);
		listview.setAdapter(adapter);
		// One tap ends the screen: the name at that row is returned and the activity finishes
		// right away.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Only the name goes back under the "city" key; the id is not returned.
				intent.putExtra("city", list.get(position).getName());
				// The result code is ConstansUtil.CITYSELECTMODE rather than RESULT_OK, so the
				// caller has to compare against that constant.
				setResult(ConstansUtil.CITYSELECTMODE, intent);
				finish();
			}
		});
		// Called last, so the adapter already exists when the success callback updates it.
		initData();
	}

	private void initData() {
		// run builds and sends the request; getSuccessResult receives the parsed reply.
		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String result) {
				// The array is converted field by field into CityMode objects by JSON key, then
				// handed to the adapter.
				adapter.updata(ZwyParseJsonUtil.parseJson(CityMode.class, jsonArray));
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				// The query always carries city=0 for this request.
				params.addQueryStringParameter("city", "0");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,
						URLManager.getURL("get_city"), params, false);
			}
		});
	}

	/**
	 * Row adapter that keeps its own reference to the list it was built with and shows one name
	 * per row.
	 */
	public class MyAdapter extends ZwyAdapter {

		private List<CityMode> list;

		public MyAdapter(Context context, List<CityMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused: a fresh row is inflated and tagged with a Holder only when
			// convertView is null; otherwise the stored Holder is read back.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				// Inflated with a null parent, so the row's own layout params come from the
				// inflater defaults.
				convertView = inflater.inflate(R.layout.pop_citylistview_item, null);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Runs for new and recycled rows alike, so a reused row always shows the name for its
			// current position.
			holder.item_name.setText(list.get(position).getName());
			return convertView;
		}

		/**
		 * Keeps the looked-up TextView so recycled rows skip findViewById.
		 */
		class Holder {
			public TextView item_name;
		}
	}

}
