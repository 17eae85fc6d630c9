/*
 * RecyclerView adapter that lists coupons and lets the user claim one by tapping it. The
 * constructor counts the total and the already-claimed coupons. A tap on an unclaimed coupon posts
 * a JSON claim request; a success code updates the item, raises the claimed count and tells the
 * listener whether every coupon is now claimed. Claimed items only show a toast when tapped.
 */
package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.homemall.entity.SubCouponBeans;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class SubCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * totalCount is fixed at construction; obtainedCount starts from the coupons already claimed
     * and grows with each successful claim.
     */
    int totalCount;
    private List<SubCouponBeans> coupons;
    Context context;
    int obtainedCount;
    private LayoutInflater inflater;
    CouponStateListener listener;
    /**
     * Example: coupons with has_obtained 0, 1, 0 give totalCount 3 and obtainedCount 1; any
     * nonzero value counts as claimed. A null list leaves both at 0.
     */
    public SubCouponAdapter(Context context, List<SubCouponBeans> coupons) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        if (this.coupons!=null){
            totalCount = coupons.size();
            for (SubCouponBeans coupon : coupons) {
                if (coupon.getHas_obtained() != 0) {
                    obtainedCount++;
                }
            }
        }
    }

    /**
     * The listener is told after each successful claim whether all coupons are claimed.
     */
    public void setOnAllObtainedListener(CouponStateListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(inflater.inflate(R.layout.item_show_coupon_detail, parent, false));
    }

    /**
     * Binds the amount, description and validity text, and labels the action as claimable or
     * claimed based on has_obtained.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position ) {
        if(coupons == null || coupons.size() == 0){
            return ;
        }

        final SubCouponBeans beans = coupons.get(position);
        final CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        couponViewHolder.amountText.setText(beans.getAmount()+"");
        couponViewHolder.descText.setText(beans.getDesc());
        if(beans.getStart_time()!=null && beans.getEnd_time()!=null){
            // The validity line is set only when both times are present; each "-" in them becomes
            // ".".
            couponViewHolder.validityText.setText("有效期"+beans.getStart_time().replace("-",".") +"-"+beans.getEnd_time().replace("-","."));
        }
        if(beans.getHas_obtained()==0){
            couponViewHolder.withdrawText.setText("领取");
            couponViewHolder.withdrawText.setTextColor(context.getResources().getColor(R.color.color_fff35752));
        }else{
            couponViewHolder.withdrawText.setText("已领取");
            couponViewHolder.withdrawText.setTextColor(context.getResources().getColor(R.color.color_FFE89D9B));
        }

        // The click handler captures this coupon and holder, so the response updates this item's
        // bean and text.
        couponViewHolder.withdrawText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only an unclaimed coupon sends a request; a claimed one just shows the "已领取"
                // toast.
                if (beans.getHas_obtained() == 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("goods_id", beans.getGoods_id());
                        jsonObject.put("user_id", beans.getUsed());
                        jsonObject.put("coupon_id", beans.get_id());
                        // JSONObject.put replaces the earlier user_id entry, so the request
                        // carries the id from UserManager.
                        jsonObject.put("user_id", UserManager.getInstance().getUserId());
                    } catch (Exception e) {

                    }

                    // The JSON body is sent as application/json with UTF-8 through the
                    // receiveCoupon API call.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
                    ApiClient.getInstance().api.receiveCoupon(body).enqueue(new ResponseCallback() {
                        @Override
                        public void OnSucceed(String text) {
                            try {
                                JSONObject jsonObject = new JSONObject(text);
                                int result = jsonObject.getInt("code");
                                // Code 1 means claimed: the bean is marked, the count rises and
                                // the label switches to the claimed style.
                                if (result == 1) {
                                    beans.setHas_obtained(1);
                                    obtainedCount++;
                                    ((CouponViewHolder)holder).withdrawText.setText("已领取");
                                    ((CouponViewHolder)holder).withdrawText.setTextColor(context.getResources().getColor(R.color.color_FFE89D9B));
                                    // Example: with 3 coupons and 2 claimed, a third successful
                                    // claim makes the counts equal and the listener gets true;
                                    // otherwise it gets false.
                                    if(obtainedCount==totalCount){
                                        if(listener!=null){
                                            listener.onAllObtained(true);
                                        }
                                    }else{
                                        if(listener!=null){
                                            listener.onAllObtained(false);
                                        }
                                    }
                                } else {
                                    // For any other code, the server's msg text is shown to the
                                    // user.
                                    String message = jsonObject.getString("msg");
                                    ToastUtils.show(context, message, Toast.LENGTH_LONG);
                                }
                            } catch (Exception e) {
                                // A response that is not valid JSON, or that lacks code or msg,
                                // ends here with the generic failure toast.
                                ToastUtils.show(context, "优惠券领取失败", Toast.LENGTH_LONG);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnFailed(int status, String error) {
                            ToastUtils.show(context, "优惠券领取失败", Toast.LENGTH_LONG);
                        }
                    });
                }else{
                    ToastUtils.show(context, "已领取", Toast.LENGTH_LONG);
                }
            }

        });
    }

    /**
     * A null list shows no rows.
     */
    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder{
        private TextView amountText;
        private TextView typeText;
        private TextView descText;
        private TextView validityText;
        TextView withdrawText;
        public CouponViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.coupon_amount_money);
            typeText = itemView.findViewById(R.id.coupon_type);
            descText = itemView.findViewById(R.id.coupon_desrc);
            validityText = itemView.findViewById(R.id.coupon_validity_term);
            withdrawText = itemView.findViewById(R.id.with_draw_coupon);
        }
    }
    /**
     * isAllObained is true only when the claimed count has reached the total count.
     */
    public interface CouponStateListener{
        void onAllObtained(boolean isAllObained);
    }
}
