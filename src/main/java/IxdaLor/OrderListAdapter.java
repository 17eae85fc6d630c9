/*
 * Lists order items, each row showing the goods image, name, price, count, rebate and order total,
 * plus a comment button. The button's look and its tap action both follow the item's can_comment
 * and has_comment flags: a tap either shows a toast or opens the comment upload screen.
 * setOrderItems supplies the list; until then getItemCount reports 0. onCreateViewHolder and
 * onBindViewHolder only forward to createOrderViewHolder and bindItem.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.homemall.entity.HomeLitemallOrderItem;
import c.l.a.homemall.ui.activity.UpLoadCommentActivity;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Null until setOrderItems is called; held as the reference passed in.
     */
    private ArrayList<HomeLitemallOrderItem> orderItems;


    class OrderViewHolder extends  RecyclerView.ViewHolder{

        ImageView itemImage;
        TextView gotoComment;
        TextView title;
        TextView price;
        TextView commentSign;
        TextView num;
        TextView totalNum;
        TextView rebateCount;
        TextView rebateDesc;

        public OrderViewHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.item_iv);
            gotoComment = (TextView) itemView.findViewById(R.id.goto_comment);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            commentSign = (TextView) itemView.findViewById(R.id.comment_sign);
            num = (TextView) itemView.findViewById(R.id.num);
            rebateCount = (TextView) itemView.findViewById(R.id.rebate_count_tv);
            rebateDesc = (TextView) itemView.findViewById(R.id.rebate_count_desc);
            totalNum = (TextView) itemView.findViewById(R.id.total_num);
        }
    }


    public OrderListAdapter(Context context) {
        this.context = context;
    }

    /**
     * viewType is ignored: every row uses the same layout, which is why onBindViewHolder can
     * always cast to OrderViewHolder.
     */
    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(context).inflate(R.layout.home_litemall_order_list_item_layout,parent,false);
        return new OrderViewHolder(v);
    }


    /**
     * A null entry leaves the holder exactly as it was last bound.
     */
    public void bindItem(OrderViewHolder holder, int position){
        final HomeLitemallOrderItem item = orderItems.get(position);
        if(item!=null){
            ImageLoader2.loadImage(holder.itemImage,item.getGoods_thumbnail_url(), R.drawable.litemall_imageview_holder_big);
            holder.title.setText(item.getGoods_name());
            holder.price.setText(String.valueOf(item.getPrice()));
            // Count shown with a multiplication sign, e.g. 3 becomes "×3".
            holder.num.setText("×"+item.getCount());
            holder.rebateCount.setText(""+item.getRebate_count());
            // E.g. count 3 and order amount 59.9 give "共3件商品 合计：¥59.9".
            holder.totalNum.setText("共"+item.getCount()+"件商品 合计：¥"+item.getOrder_amount());
            holder.gotoComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // can_comment 0 with has_comment 0 shows a "not yet" toast, and 0 with 1 an
                    // "already commented" toast; any other can_comment opens UpLoadCommentActivity
                    // with the order id, the rebate as "yongjin" and the thumbnail URL.
                    if(item.getCan_comment() == 0 && item.getHas_comment() == 0){
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), "现在还不能评价", Toast.LENGTH_SHORT);
                    }else if(item.getCan_comment() == 0 && item.getHas_comment() == 1){
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), "您已经评价过了", Toast.LENGTH_SHORT);
                    }else{
                        Intent edCommentIntent = new Intent(context,UpLoadCommentActivity.class);
                        edCommentIntent.putExtra("order_id",item.getOrder_id());
                        edCommentIntent.putExtra("yongjin",item.getRebate_count());
                        edCommentIntent.putExtra("imgUrl",item.getGoods_thumbnail_url());
                        context.startActivity(edCommentIntent);
                    }
                }
            });

            // can_comment 1 gives a red, enabled button and a pending-comment tag; otherwise
            // has_comment 0 gives a grey button with a pending-receipt tag, and anything else
            // hides the tag and reads as already commented.
            if(item.getCan_comment() == 1){
                holder.commentSign.setText("待评价");
                holder.commentSign.setVisibility(View.VISIBLE);
                holder.rebateDesc.setText("写评价可得");
                holder.gotoComment.setText("去评价");
                holder.gotoComment.setTextColor(Color.parseColor("#f94e48"));
                holder.gotoComment.setBackgroundResource(R.drawable.shape_for_btn_litemall_available);
            }else if(item.getHas_comment() == 0){
                holder.commentSign.setText("待收货");
                holder.commentSign.setVisibility(View.VISIBLE);
                holder.rebateDesc.setText("写评价可得");
                holder.gotoComment.setText("去评价");
                holder.gotoComment.setTextColor(Color.parseColor("#c3c4c9"));
                holder.gotoComment.setBackgroundResource(R.drawable.shape_for_btn_litemall);
            }else{
                holder.commentSign.setText("待收货");
                holder.commentSign.setVisibility(View.GONE);
                holder.rebateDesc.setText("已得到");
                holder.gotoComment.setText("已评价");
                holder.gotoComment.setTextColor(Color.parseColor("#c3c4c9"));
                holder.gotoComment.setBackgroundResource(R.drawable.shape_for_btn_litemall);
            }

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OrderViewHolder) holder,position);
    }

    @Override
    public int getItemCount(){
        return orderItems!=null?orderItems.size():0;
    }


    /**
     * Only swaps the reference; rows on screen change once RecyclerView is notified of the new
     * data.
     */
    public void setOrderItems(ArrayList<HomeLitemallOrderItem> orderItems) {
        this.orderItems = orderItems;
    }


}
