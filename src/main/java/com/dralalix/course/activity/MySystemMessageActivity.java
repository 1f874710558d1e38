/*
 * Shows the user's system messages in a swipeable list and opens a detail screen for a tapped
 * message. Each onResume calls initData, which sends a GET request for the current uid. On success
 * it parses the JSON array into SystemMessageMode objects and passes them to initAdapter. The
 * adapter is created on the first load and refreshed after that, so the list reloads every time
 * the screen comes back to the front. Swiping a row reveals one delete button, which removes that
 * row through the adapter.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.SystemMessageMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyDateUtil;
import com.galnelix.util.ZwyDisplayUtil;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title: 系统消息
 */
public class MySystemMessageActivity extends ZwyActivity {

    private SwipeMenuListView mysystem_listview;
    /**
     * Latest parsed messages, replaced as a whole on each load.
     */
    private List<SystemMessageMode> list;
    private MyAdapter adapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.mysystemmessage);
    }

    @Override
    public void initView() {
        setTitle("系统消息");
        goback(true);
        initSwipeMenuListView();
    }

    private void initSwipeMenuListView() {
        mysystem_listview = (SwipeMenuListView) findViewById(R.id.mysystem_listview);
        // Every row gets one menu item: a red-orange background (RGB 249, 63, 37), a width of 60
        // passed through dip2px, and the delete icon. Because it is the only item, a click on it
        // arrives with index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(ZwyDisplayUtil.dip2px(MySystemMessageActivity.this, 60));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mysystem_listview.setMenuCreator(creator);
        mysystem_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //点击后的处理
                switch (index) {
                    case 0:
                        // Removes the row's entry from the adapter's list and redraws the list.
                        adapter.delete(position);
                        break;

                    default:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }

        });


    }

    private void initData() {
        // Starts as an empty list, and getSuccessResult replaces it once the response arrives.
        list = new ArrayList<>();
        mythread.execute(new ZwyRequestNet(this, true) {
            @Override
            public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String result) {
                // Runs only on a successful response; in any other case the adapter keeps what it
                // showed before.
                list = ZwyParseJsonUtil.parseJson(SystemMessageMode.class, jsonArray);
                initAdapter();

            }

            @Override
            public void run() {
                // Builds the query with the uid from ConstansUtil.UID and sends it to the URL that
                // URLManager returns for "system_mes".
                ZwyRequestParams params = new ZwyRequestParams();
                params.addQueryStringParameter("uid", ConstansUtil.UID);
                ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("system_mes"), params, false);
            }
        });
    }

    private void initAdapter() {
        // On the first load the adapter is created and attached. On later loads the new list goes
        // to updata, followed by notifyDataSetChanged.
        if (adapter == null) {
            adapter = new MyAdapter(this, list);
            mysystem_listview.setAdapter(adapter);
        } else {
            adapter.updata(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called here rather than in initView, so returning from SystemMessageDetail or any other
        // screen fetches the messages again.
        initData();
    }

    //-----------------------------内部类--------------------------------------

    public class MyAdapter extends ZwyAdapter {
        /**
         * Keeps the list passed at construction; delete and getView both read this field.
         */
        private List<SystemMessageMode> list;
        public  MyAdapter(Context context, List<SystemMessageMode> list) {
            super(context, list);
            this.list = list;
        }
        /**
         * For example, with three messages, deleting position 1 moves the former position 2 to
         * index 1, and notifyDataSetChanged redraws the rows.
         */
        public void delete(int position){
            list.remove(position);
            notifyDataSetChanged();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When a row is first inflated, its two TextViews are stored in a Holder tagged on the
            // view. Recycled rows take the Holder back from the tag and skip findViewById.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.mysystemmessage_item, null);
                holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.item_content.setText(list.get(position).getContent());
            holder.item_time.setText(ZwyDateUtil.ToString(list.get(position).getTime()));
            // The listener is rebuilt on every bind so it captures the current position; a
            // recycled view therefore opens the message it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MySystemMessageActivity.this, SystemMessageDetail.class);
                    intent.putExtra("content",list.get(position).getContent());
                    startActivity(intent);
                }
            });
            return convertView;
        }
        class Holder {
            public TextView item_content;
            public TextView item_time;
        }
    }

}
