/*
 * Shows the current user's own forum posts in a list where swiping a row reveals a delete button,
 * and tapping a row opens its detail, comments or praise action. initView builds the swipe menu
 * and calls initData, which requests the "forum" endpoint with act=mylist for ConstansUtil.UID.
 * Its success callback hands the JSON array to initList, which fills list with parsed posts and
 * piclist with their image lists at matching indexes, then initAdapter creates or refreshes
 * MyAdapter. Delete and praise each send their own request through mythread and, on success, call
 * initData again, so the whole list is reloaded from the server instead of being edited locally.
 */
package com.dralalix.course.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.ForumMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.DialogUtil;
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
 * 我的论坛发布列表
 */
public class MyForumActivity extends ZwyActivity {
    private SwipeMenuListView myforum_listview;
    /**
     * Posts from the last successful load; row positions in the adapter, indexes in piclist and
     * the position captured by every click handler all refer to this list.
     */
    private List<ForumMode> list;
    /**
     * Image URL lists per post, stored at the same index as the post in list; getView uses only
     * the first URL of each as the row thumbnail.
     */
    private List<List<String>> piclist;
    private MyAdapter adapter;
    /**
     * Kept in a field rather than a local so both dialog button listeners can reach the dialog and
     * dismiss it.
     */
    private AlertDialog dialog;
    @Override
    public void setContentView() {
        setContentView(R.layout.myforum);
    }

    @Override
    public void initView() {
        // Title reads "My forum posts".
        setTitle("我的论坛发布");
        goback(true);
        initSwipeMenuListView();
        initData();
    }

    /**
     * The creator gives every row exactly one swipe menu item, so the click listener can treat
     * menu index 0 as the delete button.
     */
    private void initSwipeMenuListView() {
        myforum_listview = (SwipeMenuListView) findViewById(R.id.myforum_listview);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
            getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
            0x3F, 0x25)));
            // The 90dp width is converted to pixels for the current screen density.
            deleteItem.setWidth(ZwyDisplayUtil.dip2px(MyForumActivity.this, 90));
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
            }
            };
            
            // set creator
            myforum_listview.setMenuCreator(creator);
            myforum_listview
            .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
            int index) {
                // Index 0 is the only item the creator adds; it opens a confirmation dialog ("Are
                // you sure you want to delete?") instead of deleting at once.
                switch (index) {
                case 0:
                    dialog = DialogUtil.showMessageDialog(
                            MyForumActivity.this, "您确定要删除吗？",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // The post id is read from list when the user confirms, not
                                    // when the row was swiped, so position is looked up in
                                    // whatever list holds at that moment.
                                    deleteData(list
                                            .get(position)
                                            .getId());
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // The cancel button only closes the dialog; nothing is sent.
                                    dialog.dismiss();
                                }
                            });
                    break;
                }
                // Returning false lets the swipe library close the opened menu after the click.
                return false;
            
            }
            });
            
    }
    /**
     * Sends a GET to del_my_forum with the user id and the post id; on success it calls initData
     * so the deleted post disappears by reloading the full list from the server.
     */
    public void deleteData(final String id){
        mythread.execute(new ZwyRequestNet(MyForumActivity.this,false) {
            
            @Override
            public void getSuccessResult(JSONArray jsonarray,
                    JSONObject jsonobject, String msg) {
               
                initData();
            }
            
            @Override
            public void run() {
                ZwyRequestParams params=new ZwyRequestParams();
                params.addQueryStringParameter("uid", ConstansUtil.UID);
                params.addQueryStringParameter("id", id);
                ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("del_my_forum"), params, false);
            }
        });
    }
    /**
     * Fetches the user's own posts; ConstansUtil.UID is read inside run when the request is built,
     * so the value current at send time is used.
     */
    private void initData() {
        mythread.execute(new ZwyRequestNet(MyForumActivity.this, true,
                false) {
            @Override
            public void getSuccessResult(JSONArray jsonarray,
                    JSONObject jsonobject, String msg) {

                initList(jsonarray);
            }

            @Override
            public void run() {
                ZwyRequestParams params = new ZwyRequestParams();
                params.addQueryStringParameter("uid", ConstansUtil.UID);
                params.addQueryStringParameter("act", "mylist");
                ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("forum"),
                        params, false);
            }
        });
    }

    /**
     * Parses the array into ForumMode objects and calls init() on each before reading imglist(),
     * then stores that image list at the same index in piclist. An empty array gives empty lists,
     * so the adapter shows no rows.
     */
    private void initList(JSONArray jsonarray) {
        list = new ArrayList<ForumMode>();
        piclist = new ArrayList<List<String>>();
        list = ZwyParseJsonUtil.parseJson(ForumMode.class, jsonarray);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).init();
            List<String> itemlist = new ArrayList<String>();
            itemlist = list.get(i).imglist();
            piclist.add(itemlist);
        }
        initAdapter();
    }

    /**
     * The first load creates the adapter and attaches it to the list view; later loads pass the
     * new list through updata and notifyDataSetChanged so the same adapter is reused.
     */
    private void initAdapter() {

        if (adapter == null) {
            adapter = new MyAdapter(MyForumActivity.this, list);
            myforum_listview.setAdapter(adapter);
        } else {
            adapter.updata(list);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends the praise request for the post at position; on success it sets the icon from the
     * praise flag of the entry read before the reload, and then initData fetches fresh data so
     * getView redraws every row's icon from the server's state.
     */
    private void Zan(final int position ,final ImageView imageView) {
        mythread.execute(new ZwyRequestNet(MyForumActivity.this,false,false) {

            @Override
            public void getSuccessResult(JSONArray jsonarray,
                    JSONObject jsonobject, String msg) {
                if(list.get(position).isIs_pra()){
                    imageView.setBackgroundResource(R.drawable.zan_1);
                }else{
                    imageView.setBackgroundResource(R.drawable.zan_2);
                }
                
                initData();
            }

            @Override
            public void run() {
                ZwyRequestParams params = new ZwyRequestParams();
                params.addQueryStringParameter("id", list.get(position).getId());
                // The uid parameter is left out entirely when ConstansUtil.UID is the empty
                // string.
                if(!ConstansUtil.UID.equals("")){
                    params.addQueryStringParameter("uid", ConstansUtil.UID);
                }
                
                ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("forum_pra"),
                        params, false);
            }
        });
    }

    /**
     * Binds each post to a myforum_item row and wires the row's comment, praise and detail clicks;
     * thumbnails come from the enclosing activity's piclist by the same position.
     */
    public class MyAdapter extends ZwyAdapter {
        private List<ForumMode> list;

        public MyAdapter(Context c, List<ForumMode> l) {
            super(c, l);
            this.list = l;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            Holder holder;
            // Inflates and looks up child views only for a new row; recycled rows get their cached
            // Holder back from the view tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.myforum_item, null);
                holder.item_img = (ImageView) convertView
                        .findViewById(R.id.item_img);
                holder.item_num = (TextView) convertView
                        .findViewById(R.id.item_num);
                holder.item_title = (TextView) convertView
                        .findViewById(R.id.item_title);
                holder.item_time = (TextView) convertView
                        .findViewById(R.id.item_time);
                holder.item_zanlayout = (LinearLayout) convertView
                        .findViewById(R.id.item_zanlayout);
                holder.item_commentlayout = (LinearLayout) convertView
                        .findViewById(R.id.item_commentlayout);

                holder.item_zan = (ImageView) convertView
                        .findViewById(R.id.item_zan);
                holder.item_zannum = (TextView) convertView
                        .findViewById(R.id.item_zannum);
                holder.item_commentnum = (TextView) convertView
                        .findViewById(R.id.item_commentnum);
                holder.item_addr = (TextView) convertView
                        .findViewById(R.id.item_addr);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The praise icon is set on every bind because a recycled row still carries the
            // background of the post it showed before.
            if (list.get(position).isIs_pra()) {
                holder.item_zan.setBackgroundResource(R.drawable.zan_2);
            } else {
                holder.item_zan.setBackgroundResource(R.drawable.zan_1);
            }
            // Uses the first image URL, resolved through URLManager.getImg, as the thumbnail, and
            // falls back to default_bg when the post's image list is null or empty.
            if (piclist.get(position) != null
                    && piclist.get(position).size() > 0) {
                loadImg(
                        URLManager.getImg(piclist.get(position).get(0)),
                        holder.item_img);
            } else {
                loadImg(R.drawable.default_bg, holder.item_img);
            }
            // Text reads "In progress, N people responded", with N from getNum.
            holder.item_num.setText("正在进行中," + list.get(position).getNum()
                    + "人响应");
            holder.item_title.setText(list.get(position).getTitle());
            holder.item_time.setText(ZwyDateUtil.ToString(list.get(position)
                    .getTime()) + "");
            holder.item_addr.setText(list.get(position).getAddr());
            holder.item_commentnum.setText(list.get(position).getMes_num());
            holder.item_zannum.setText(list.get(position).getPraise());
            // Listeners are replaced on every bind so a recycled row acts on its current position,
            // not the one it was created for.
            holder.item_commentlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(MyForumActivity.this,
                            CommentActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("type", "forum");
                    MyForumActivity.this.startActivity(intent);
                }
            });
            // A final copy of the holder is needed so the anonymous listener below can capture it.
            final Holder holder1 = holder;
            holder.item_zanlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The praise request is sent only when isLogin returns true for this activity.
                    if (ConstansUtil.isLogin(MyForumActivity.this)) {
                    Zan(position,holder1.item_zan);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the post detail screen, passing the post id and title as extras.
                    Intent intent = new Intent(context,
                            ForumdetailActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("title", list.get(position).getTitle());
                    MyForumActivity.this.startActivity(intent);
                }
            });
            return convertView;
        }

        class Holder {
            public ImageView item_img;
            public TextView item_num;
            public TextView item_title;
            public TextView item_time;
            public TextView item_addr;
            public TextView item_commentnum;
            public TextView item_zannum;
            public LinearLayout item_zanlayout;
            public LinearLayout item_commentlayout;
            public ImageView item_zan;
        }
    }
}
