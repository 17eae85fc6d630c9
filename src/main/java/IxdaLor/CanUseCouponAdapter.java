/*
 * Shows each coupon as a tag in a flow layout and lets the user pick one. getView fills in the
 * amount, description and validity, and picks the selected or unselected icon by comparing the
 * coupon's id with selectedId. Tapping the icon stores that id and asks the layout to redraw, so
 * only the matching coupon appears selected. The coupon is then passed to the listener, if one is
 * set.
 */
package IxdaLor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.homemall.entity.SubCouponBeans;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * Flow-layout list for choosing one usable coupon. selectedId holds the chosen coupon's id, and a
 * coupon whose id matches it shows the selected icon.
 */
public class CanUseCouponAdapter extends TagAdapter<SubCouponBeans> {

    private Context context;
    private LayoutInflater inflater;
    private List<SubCouponBeans> coupons;
    /**
     * -1 is only the default, because the constructor always overwrites it. An id that matches no
     * coupon leaves every icon unselected.
     */
    int selectedId = -1;
    public CanUseCouponAdapter(List<SubCouponBeans> coupons, Context context,int selectedId) {
        super(coupons);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        this.selectedId = selectedId;
    }
    CouponSelectListener selectListener;
    public interface CouponSelectListener{
        void selectUseCoupon(SubCouponBeans coupon);
    }
    public void setSelectListener(CouponSelectListener listener){
        this.selectListener = listener;
    }
    @Override
    public View getView(FlowLayout parent, int position, final SubCouponBeans coupon) {
        // A new item view is inflated on every call, so nothing from an earlier rendering carries
        // over.
        View itemCoupon = inflater.inflate(R.layout.item_show_canuse_coupon_detail, parent, false);
        TextView amountText = itemCoupon.findViewById(R.id.coupon_amount_money);
        TextView descText = itemCoupon.findViewById(R.id.coupon_desrc);
        TextView validityText = itemCoupon.findViewById(R.id.coupon_validity_term);
        ImageView selectIV = itemCoupon.findViewById(R.id.select_coupon);
        // A null coupon yields the bare layout, with no icon, text or click handler.
        if(coupon!=null){
            if(coupon.get_id()==selectedId){
                selectIV.setImageResource(R.drawable.select_coupon);
            }else{
                selectIV.setImageResource(R.drawable.unselect_coupon);
            }
            selectIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedId is updated before notifyDataChanged() runs and before the listener hears of the
                    // choice.
                    selectedId = coupon.get_id();
                    notifyDataChanged();
                    if(selectListener!=null && coupon!=null){
                        selectListener.selectUseCoupon(coupon);
                    }
                }
            });

            amountText.setText(coupon.getAmount()+"");
            descText.setText(coupon.getDesc());
            // The validity line is set only when both dates are present, and the hyphens in each
            // become dots.
            if(coupon.getStart_time()!=null && coupon.getEnd_time()!=null){
                validityText.setText("有效期"+coupon.getStart_time().replace("-",".") +"-"+coupon.getEnd_time().replace("-","."));
            }
        }

        return itemCoupon;
    }

}
