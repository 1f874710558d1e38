/*
 * Lists the user's red packets fetched from get_red for ConstansUtil.UID, shows their count above
 * the list, and, when started with isclick true, lets the user pick one and return it to the
 * caller. onResume and pull-to-refresh both call initData, so the list reloads whenever the screen
 * comes to the front or the user pulls. initData's success callback parses the packets and calls
 * initAdapter, which creates or updates MyAdapter and ends a running refresh. A title-bar link
 * opens WebViewActivity for the rules page.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.RedMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.galnelix.pulltorefresh.library.PullToRefreshListView;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHongBaoActivity extends ZwyActivity {
    private PullToRefreshListView listView;
    private List<RedMode> list;
    private MyAdapter adapter;
    private TextView title_right;
    private TextView myhongbao_rednum;
    /**
     * Taken from the "isclick" intent extra, default false; when false, tapping a row does nothing
     * and the screen only displays packets.
     */
    private boolean isclick=false;
    @Override
    public void setContentView() {
       setContentView(R.layout.myhongbao);
    }

    @Override
    public void initView() {
        setTitle("我的红包");
        goback(true);
        isclick=getIntent().getBooleanExtra("isclick", false);
        // Right-hand title text reads "Red packet rules" and opens the rules page in
        // WebViewActivity.
        title_right=setCommit("红包规则");
        title_right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(MyHongBaoActivity.this,WebViewActivity.class);
                intent.putExtra("TYPE", "red");
                intent.putExtra("CODE", 7);
                startActivity(intent);
                }
        });
        listView=(PullToRefreshListView) findViewById(R.id.listview);
        myhongbao_rednum=(TextView) findViewById(R.id.myhongbao_rednum);
        // Pulling the list runs the same reload as onResume.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
    }

    /**
     * Resets list before the request; the success callback replaces it with the parsed packets and
     * sets the count text "Currently N red packets" from the list size.
     */
    private void initData() {
        list=new ArrayList<RedMode>();
        mythread.execute(new ZwyRequestNet(MyHongBaoActivity.this,true) {
            
            @Override
            public void getSuccessResult(JSONArray jsonarray,
                    JSONObject jsonobject, String msg) {
                list=ZwyParseJsonUtil.parseJson(RedMode.class, jsonarray);
                myhongbao_rednum.setText("当前红包"+list.size()+"个");
                initAdapter();
            }
            
            @Override
            public void run() {
                ZwyRequestParams params=new ZwyRequestParams();
                params.addQueryStringParameter("uid", ConstansUtil.UID);
                ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("get_red"), params, false);
            }
        });
    }
    private void initAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter(MyHongBaoActivity.this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.updata(list);
            adapter.notifyDataSetChanged();
        }
        // Ends the pull-to-refresh indicator only when a pull started it, since reloads from
        // onResume have no indicator running.
        if(listView.isRefreshing())
        listView.onRefreshComplete();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The first load also comes from here, because initView never calls initData itself.
        initData();
    }
    
    public class MyAdapter extends ZwyAdapter {
        private List<RedMode> list;

        public MyAdapter(Context c, List<RedMode> l) {
            super(c, l);
            this.list=l;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder=new Holder();
                convertView=inflater.inflate(R.layout.myhongbao_item, null);
                holder.item_money=(TextView) convertView.findViewById(R.id.item_money);
                holder.item_num=(TextView) convertView.findViewById(R.id.item_num);
                convertView.setTag(holder);
            }else{
                holder=(Holder) convertView.getTag(); 
            }
            // Shows the packet's price followed by the yuan unit.
            holder.item_money.setText(list.get(position).getRed_price()+"元");
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // In selection mode the tapped packet's price and id go back as extras
                    // "redprice" and "redid" with result code ConstansUtil.HBPRICE, and the
                    // activity finishes.
                    if(isclick){
                    Intent intent=new Intent();
                    intent.putExtra("redprice", list.get(position).getRed_price());
                    intent.putExtra("redid", list.get(position).getRed_id());
                    setResult(ConstansUtil.HBPRICE, intent);
                    finish();
                    }
                }
            });
            return convertView;
        }
        class Holder{
            public TextView item_money;
            public TextView item_num;
        }
       
    }
}
