/*
 * Shows the one-tap coupon page. It sets the layout, sets the title to 一键抢券, and makes the back
 * view close the activity. It also sets the coupon price in a font from the assets, and getPageId
 * reports a fixed page identifier.
 */
package c.l.a.netease.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

public class LitemallGetCouponActivity extends AppBoxBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litemall_get_coupon);
        ((TextView) this.findViewById(R.id.title)).setText("一键抢券");
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LitemallGetCouponActivity.this.finish();
            }
        });

        // Typeface.createFromAsset throws a RuntimeException if the font file is absent, which
        // would abort onCreate.
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Regular.otf");
        ((TextView) this.findViewById(R.id.coupon_price)).setTypeface(typeface);
    }

    @Override
    public String getPageId() {
        return "p_litemall_get_coupon";
    }
}
