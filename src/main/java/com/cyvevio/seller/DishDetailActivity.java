/*
 * Shows one dish, passed in the intent, above a paged list of its comments. The header view holds
 * the dish image, rating, heat label, price and description, and initData fills it. The footer
 * view marks loading progress. Comments are requested through GeneralAction in pages of pageSize.
 * The scroll listener requests the next page when the list comes to rest at its end. listener
 * appends each page to CommentAdapter and advances pageIndex. The footer's loading flag is the
 * shared guard that keeps just one request running at a time.
 */
package com.cyvevio.seller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvevio.seller.action.GeneralAction;
import com.cyvevio.seller.bean.Comment;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.view.FooterLoadingView;

import java.util.ArrayList;
import java.util.List;
import com.cyvevio.seller.request.Urls;

/**
 *
 * 菜品详情
 */

public class DishDetailActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton topbarLeft, topbarRight;
    private TextView topbarText;

    ImageView dishImage;
    RatingBar dishRating;
    TextView dishIsHeat;
    TextView dishPrice;
    TextView dishPro;
    TextView dishDescrip;

    ListView list;
    FooterLoadingView loading;
    CommentAdapter adapter;
    
    Dish dish;

    GeneralAction action;

    /**
     * pageIndex starts at 1 and grows by one after each non-empty page; pageSize goes with every
     * request.
     */
    int pageIndex = 1;
    int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_detail);
        init();
        // The dish is read from a Parcelable extra named "dish". The header is filled before the
        // first page is requested. The footer is marked loading first so that the scroll listener
        // does not send the same request alongside.
        dish = getIntent().getParcelableExtra("dish");
        initData(dish);
        loading.setLoading(true);
        getDishComments(dish);
    }

    boolean refreshing;

    private void init(){
        topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
        topbarRight = (ImageButton) findViewById(R.id.top_bar_right);
        topbarText = (TextView) findViewById(R.id.top_bar_text);

        topbarRight.setVisibility(View.INVISIBLE);
        topbarLeft.setOnClickListener(this);

        list = (ListView) findViewById(R.id.dish_detail_list);
        View header = View.inflate(this, R.layout.activity_dish_detail_header, null);
        dishImage = (ImageView) header.findViewById(R.id.dish_img);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The image spans the screen width at a 3:2 ratio: on a 1080px-wide screen, 1080 * 2 / 3
        // gives a 720px height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 2/3);
        dishImage.setLayoutParams(lp);
        dishRating = (RatingBar)header.findViewById(R.id.dish_rating);
        dishIsHeat = (TextView)header.findViewById(R.id.dish_isHeat);
        dishPrice = (TextView) header.findViewById(R.id.dish_price);
        dishPro = (TextView) header.findViewById(R.id.dish_pro);
        dishDescrip = (TextView) header.findViewById(R.id.dish_descrip);
        // The header and footer are added before setAdapter, which older Android versions require.
        list.addHeaderView(header);

        loading = new FooterLoadingView(this);
        loading.setText("上拉加载更多", "正在加载...", "已全部加载");
        list.addFooterView(loading);

        adapter = new CommentAdapter(this);
        list.setAdapter(adapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer, so the last position is the footer.
                // With 20 comments, positions run 0 to 21, and the check fires when position 21 is
                // showing and scrolling has stopped.
                if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1){
                    if(!loading.isLoading()){
                        loading.setLoading(true);
                        getDishComments(dish);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_bar_left:
                finish();
                break;
        }
    }


    private void initData(Dish dish) {

        if (dish != null) {
            // The image address is appended to the fixed base URL from Urls.
            Glide.with(DishDetailActivity.this).load(Urls.IMG_URL + dish.getImgAddr()).into(dishImage);
            topbarText.setText(dish.getDishName());
            dishRating.setRating(dish.getGrade());
            // Any isHeat value other than 1 shows the room-temperature label.
            if(dish.getIsHeat() == 1){
                dishIsHeat.setText("加热");
            }else{
                dishIsHeat.setText("常温");
            }
            dishPrice.setText("￥"+dish.getPrice());
            dishDescrip.setText(dish.getDescription());
        }
    }


    private ResultListener<ArrayList<Comment>> listener = new ResultListener<ArrayList<Comment>>() {
        @Override
        public void onResult(int errorCode, ArrayList<Comment> result, Object extra, ProgressDialog loadingDialog) {
            // A null result (a failed request) only clears the footer's loading flag, so the next
            // scroll asks for the same page again.
            if(result == null){
                loading.setLoading(false);
            }else{

                // A non-empty page shows the footer again in case it was hidden, moves pageIndex
                // on so that the next request asks for the following page, and appends the rows.
                if(result.size()>0){
                    loading.setVisibility(View.VISIBLE);
                    loading.setLoading(false);
                    pageIndex++;
                    adapter.addData(result);
                    adapter.notifyDataSetChanged();
                }else if(result.size() == 0){
                    // An empty page after rows exist marks the footer complete. An empty first
                    // page hides the footer, leaving only the header.
                    if(adapter.getCount()>0){
                        loading.setLoading(false);
                        loading.complete();
                    }else {
                        loading.setVisibility(View.INVISIBLE);
                        loading.setLoading(false);

                    }
                }

            }
        }
    };

    private void getDishComments(Dish dish){
        if(action == null){
            action = new GeneralAction(this);
        }
        // Sends the current pageIndex, which only the listener advances, after a page arrives.
        action.getCommentByDish(false, "default", dish.getDishId(), pageIndex, pageSize, listener);
    }

    private class CommentAdapter extends BaseAdapter{
        Context context;
        List<Comment> datas;
        /**
         * Appends to the rows already held, so pages build up in the order they arrive.
         */
        public void addData(List<Comment> datas){
            if(this.datas == null){
                this.datas = new ArrayList<Comment>();
            }
            this.datas.addAll(datas);
        }

        public CommentAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas != null? datas.size():0;
        }

        @Override
        public Comment getItem(int position) {
            return datas != null? datas.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // A new row's child views are looked up once and kept in a Holder tag; recycled
                // rows reuse it and only rebind the comment.
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_dish_detail_listitem, parent, false);

                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            Holder h = (Holder) convertView.getTag();
            h.setData(datas.get(position));
            return convertView;
        }
    }

    private class Holder{
        TextView date;
        RatingBar rating;
        TextView content;

        public Holder(View view){
            date = (TextView) view.findViewById(R.id.comment_date);
            rating = (RatingBar) view.findViewById(R.id.comment_rating);
            content = (TextView) view.findViewById(R.id.comment_content);
        }
        public void setData(Comment comment){
            date.setText(comment.getCommentTime());
            rating.setRating(comment.getGrade());
            content.setText(comment.getText());
        }
    }
}
