/*
 * Renders order rows in a RecyclerView list and wires each row's buttons to payment, receipt
 * confirmation, commenting and order details. The adapter inflates one layout per row, and
 * OrderViewHolder.bindData fills it from a LitemallHomeOrder, choosing the label and button by the
 * order's source and status. The status branch also stores an action type on the model, and the
 * button and row click listeners read it later, at click time. Confirming receipt posts to the
 * server and then broadcasts "REFRESH_LIST" so the list can reload.
 */
package IxdaLor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import app.box.main.R;
import app.box.main.homemall.entity.LitemallHomeOrder;
import app.box.main.homemall.ui.activity.LiteMallOrderDetailActivity2;
import app.box.main.homemall.ui.activity.UpLoadComment2Activity;
import c.l.a.views.customviews.DialogHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter2 extends BaseAdapter2<LitemallHomeOrder> {

  /**
   * Kept here because the inner holder uses it to inflate rows, start activities, show dialogs and
   * reach the clipboard.
   */
  Context context;

  public OrderListAdapter2( Context context, BaseDataLoader dataLoader) {
    super(context, dataLoader);
    this.context = context;
  }

  @Override
  public BaseViewHolder coverViewHolder( ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.litemall_order_list_item, parent, false);
    return new OrderViewHolder(view);
  }

  @Override
  public void coverOnBindViewHolder( BaseViewHolder holder, int position) {
    if (mBaseCommonDataLoader != null) {
      Object item = getItem(position);
      if (item instanceof LitemallHomeOrder) {
        LitemallHomeOrder model = (LitemallHomeOrder) item;
        model.position = position;
        holder.setUpView(model, position, this);
      }
    }
  }

  @Override
  public int coverGetItemViewType( int position) {
    return 0;
  }

  /**
   * Non-static inner class, so its listeners use the adapter's context field. Views are looked up
   * once in the constructor and reused on every rebind.
   */
  class OrderViewHolder extends BaseViewHolder {

    TextView orderNumTv;
    TextView copyTv;
    View payExpireContent;
    TextView payExpireTimeTv;
    TextView totalDescTv;
    TextView orderCountTv;
    TextView goodsNameTv;
    ImageView goodsImage;
    TextView goodsSpecTv;
    TextView goodsPriceTv;
    TextView orderActionTv;
    LinearLayout rebateContainer;
    TextView rebatePriceTv;
    TextView rebatePriceDescTv;
    TextView specificationsTv;

    @Override
    public void setUpView( Object model, int position, RecyclerView.Adapter adapter) {
      bindData((LitemallHomeOrder) model, position, adapter);
    }

    public OrderViewHolder( View itemView ) {
      super(itemView);
      orderNumTv = itemView.findViewById(R.id.order_num);
      copyTv = itemView.findViewById(R.id.copy_tv);
      goodsImage = itemView.findViewById(R.id.goods_img);
      goodsNameTv = itemView.findViewById(R.id.goods_name);
      goodsSpecTv = itemView.findViewById(R.id.goods_spec);
      goodsPriceTv = itemView.findViewById(R.id.goods_price);
      orderActionTv = itemView.findViewById(R.id.order_action);
      payExpireContent = itemView.findViewById(R.id.pay_expire_content);
      payExpireTimeTv = itemView.findViewById(R.id.pay_expire_time);
      rebatePriceTv = itemView.findViewById(R.id.rebate_price);
      rebateContainer = itemView.findViewById(R.id.rebate_container);
      totalDescTv = itemView.findViewById(R.id.total_desc);
      rebatePriceDescTv = itemView.findViewById(R.id.rebate_price_desc);
      orderCountTv = itemView.findViewById(R.id.order_count);
      specificationsTv = itemView.findViewById(R.id.specifications_tv);
    }

    /**
     * A null model leaves every view untouched. Orders whose source is "sh" get a status-driven
     * label and button; all others get only a comment button decided by can_comment. The shared
     * fields further down are filled for both kinds.
     */
    public void bindData(LitemallHomeOrder model, int position, RecyclerView.Adapter adapter) {
      if(model != null) {
        String modleLog = "OrderViewHolder = modle = "+model.toString();
        final String order_src = model.getOrder_src();

        if (TextHelper.isEqual("sh", order_src)) {
          int status = model.getSelf_order_status();
          int has_comment = model.getHas_comment(); //0未评价 1已评价
          String statusLog = "status = " + status;

          // Each branch sets the label, the button and the action type the click listeners switch
          // on: 1 pay, 2 confirm receipt, 3 comment, and 4, 5, 6 for statuses 102, 103 and 104,
          // which all read as cancelled. Branches 201 and 501 set no action type, so the model
          // keeps its earlier value. A status matching no branch changes none of these views, so
          // they keep what the recycled holder last showed.
          if (status == 201) {
            goodsSpecTv.setText("待发货");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.GONE);
            rebatePriceDescTv.setText("写评价可得");

          } else if (status == 101 || status == 105) {
            goodsSpecTv.setText("待付款");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.VISIBLE);
            orderActionTv.setText("去付款");
            model.setActiontype(1);
            rebatePriceDescTv.setText("写评价可得");

          } else if (status == 102) {
            goodsSpecTv.setText("已取消");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.GONE);
            orderActionTv.setText("去付款");
            model.setActiontype(4);
            rebatePriceDescTv.setText("写评价可得");
          } else if (status == 103) {
            goodsSpecTv.setText("已取消");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.GONE);
            orderActionTv.setText("去付款");
            model.setActiontype(5);
            rebatePriceDescTv.setText("写评价可得");
          } else if (status == 104) {
            goodsSpecTv.setText("已取消");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.GONE);
            orderActionTv.setText("去付款");
            model.setActiontype(6);
            rebatePriceDescTv.setText("写评价可得");
          } else if (status == 301) {
            goodsSpecTv.setText("待收货");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.VISIBLE);
            orderActionTv.setText("确认收货");
            model.setActiontype(2);
            rebatePriceDescTv.setText("写评价可得");
          } else if ((status == 401 && has_comment == 0) || (status == 402 && has_comment == 0)) {
            goodsSpecTv.setText("待评价");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.VISIBLE);
            orderActionTv.setText("去评价");
            model.setActiontype(3);
            rebatePriceDescTv.setText("写评价可得");
          } else if (status == 501 || status == 401 || status == 402) {
            goodsSpecTv.setText("已评价");
            goodsSpecTv.setVisibility(View.VISIBLE);
            orderActionTv.setVisibility(View.GONE);
            rebatePriceDescTv.setText("评价已得");
          }
          // The action type is read when clicked, not captured now, so it reflects whatever the
          // status branch last stored on this model.
          orderActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (model.getActiontype() == 1) { //1待付款
                // Paying goes through the detail screen, which receives the full order fields
                // together with the status.
                Intent intent = new Intent(context, LiteMallOrderDetailActivity2.class);
                intent.putExtra("consignee", model.getConsignee());
                intent.putExtra("mobile", model.getMobile());
                intent.putExtra("address", model.getAddress_desc());
                intent.putExtra("goods_name", model.getGoods_name());
                intent.putExtra("goods_thumbnail_url", model.getGoods_thumbnail_url());
                intent.putExtra("goods_price", model.getGoods_price());
                intent.putExtra("count", model.getCount());
                intent.putExtra("order_amount", model.getOrder_amount());
                intent.putExtra("order_id", model.getOrder_id());
                intent.putExtra("create_time", model.getCreate_time());
                intent.putExtra("status", model.getSelf_order_status());

                intent.putExtra("has_comment", model.getHas_comment());
                intent.putExtra("order_src", model.getOrder_src());
                context.startActivity(intent);
              } else if (model.getActiontype() == 2) {//待收货确认收货
                // Only the right button acts; the left button just closes the dialog without any
                // request.
                DialogHelper.showLeftAndRightBtnDialog(context, null, "确认收到货了吗", "取消", "确定收货", 0, null, new DialogHelper.DialogBtnClickListener() {
                  @Override
                  public void clickLeftBtn() {
                  }

                  @Override
                  public void clickRightBtn() {
                    // An exception while filling the body is swallowed, and the request is still
                    // sent with whatever fields were put.
                    JSONObject jsonObject = new JSONObject();
                    try {
                      jsonObject.put("user_id", UserManager.getInstance().getUserId());
                      jsonObject.put("order_id", model.getOrder_id());
                    } catch (Exception e) {
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
                    ApiClient.getInstance().api.confirmReceipt(body).enqueue(new ResponseCallback() {
                      @Override
                      public void OnSucceed( String result) {
                        try {
                          JSONObject jsonObject = new JSONObject(result);
                          if (jsonObject.getInt("code") == 1) {
                            ToastUtils.show(AppBoxApplication.getHostContext(), "订单确认收货成功", Toast.LENGTH_SHORT);

                          }
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                        // Sent after every successful response, even when code is not 1 or the
                        // body fails to parse, so the list reloads either way; a failed call sends
                        // nothing.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent()
                            .setAction("REFRESH_LIST"));
                      }

                      @Override
                      public void OnFailed(int code, String msg) {
                      }
                    });
                  }
                });
              } else if (model.getActiontype() == 3) {//待评价进入评价界面
                // Same extras as the comment button for other sources, so both paths open the
                // comment screen with identical input.
                Intent intent = new Intent(context, UpLoadComment2Activity.class);
                intent.putExtra("order_id", model.getOrder_id());
                intent.putExtra("yongjin", model.getRebate_count());
                intent.putExtra("imgUrl", model.getGoods_thumbnail_url());
                intent.putExtra("order_src", model.getOrder_src());
                context.startActivity(intent);
              }
            }
          });
        } else {
          // Orders from other sources only offer commenting, and the status label is hidden for
          // them.
          if (model.getCan_comment() == 1) {
            orderActionTv.setVisibility(View.VISIBLE);
            goodsSpecTv.setVisibility(View.GONE);
            orderActionTv.setText("去评价");
            orderActionTv.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                Intent intent = new Intent(context, UpLoadComment2Activity.class);
                intent.putExtra("order_id", model.getOrder_id());
                intent.putExtra("yongjin", model.getRebate_count());
                intent.putExtra("imgUrl", model.getGoods_thumbnail_url());
                intent.putExtra("order_src", model.getOrder_src());
                context.startActivity(intent);
              }
            });
            rebatePriceDescTv.setText("写评价可得");
          } else {
            orderActionTv.setVisibility(View.GONE);
            goodsSpecTv.setVisibility(View.GONE);
            // Clearing the listener matters because holders are recycled; without it, a comment
            // listener bound for an earlier row would still fire for this one.
            orderActionTv.setOnClickListener(null);
            rebatePriceDescTv.setText("评价已得");

          }
        }
        copyTv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick( View v ) {
            // Reads the label's text at click time, which by then holds this row's order id set
            // just below.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(orderNumTv.getText());
            ToastUtils.show( AppBoxApplication.getHostContext(),"复制成功!",Toast.LENGTH_LONG);
          }
        });
        orderNumTv.setText(model.getOrder_id());
        goodsNameTv.setText(model.getGoods_name());
        totalDescTv.setText("共" + model.getCount() + "件商品 合计:" + "¥" + model.getOrder_amount());

        // A negative goods price selects the fallback: goods_price -1 with price 59 shows "59".
        if (model.getGoods_price() >= 0) {
          goodsPriceTv.setText(String.valueOf(model.getGoods_price()));

        } else {
          goodsPriceTv.setText(String.valueOf(model.getPrice()));

        }

        orderCountTv.setText("x" + model.getCount());
        // Prefers the thumbnail URL and falls back to pic_url when it is null or empty.
        if (TextHelper.isNotEmpty(model.getGoods_thumbnail_url())) {
          ImageLoader2.load( goodsImage, model.getGoods_thumbnail_url());
        } else {
          ImageLoader2.load( goodsImage, model.getPic_url());
        }

        //如果佣金为0不显示赚
        if (model.getRebate_count() == 0) {
          rebateContainer.setVisibility(View.GONE);
        } else {
          // A nonzero rebate re-shows the container, needed because a recycled holder may have
          // hidden it for an earlier row.
          rebateContainer.setVisibility(View.VISIBLE);
          rebatePriceTv.setText("¥" + model.getRebate_count());
        }
        String[] specifications = model.getSpecifications();//尺码
        // Joins the sizes with "/" and no trailing separator: {"S","M","L"} gives "S/M/L", a
        // single entry gives just that entry, and a null array leaves only the "尺码:" prefix.
        StringBuilder size = new StringBuilder();
        if( specifications != null) {
          for (int i = 0; i < specifications.length; i++) {
            size.append(specifications[i]);
            if (i < specifications.length - 1) {
              size.append("/");
            }
          }
        }
        specificationsTv.setText("尺码:" + size);

        // The whole row opens the detail screen only for "sh" orders whose action type is not 4, 5
        // or 6; cancelled ones and other sources only get a toast and no navigation.
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (TextHelper.isEqual("sh", order_src)) {
              //取消的订单不做处理
              if (model.getActiontype() == 4 || model.getActiontype() == 5 || model.getActiontype() == 6) {
                ToastUtils.show( AppBoxApplication.getHostContext(),"订单已取消",Toast.LENGTH_SHORT);

              } else {
                // These extras match the pay button's intent, so the detail screen receives the
                // same fields from either entry point.
                Intent intent = new Intent(context, LiteMallOrderDetailActivity2.class);
                intent.putExtra("consignee", model.getConsignee());
                intent.putExtra("mobile", model.getMobile());
                intent.putExtra("address", model.getAddress_desc());
                intent.putExtra("goods_name", model.getGoods_name());
                intent.putExtra("goods_thumbnail_url", model.getGoods_thumbnail_url());
                intent.putExtra("goods_price", model.getGoods_price());
                intent.putExtra("count", model.getCount());
                intent.putExtra("order_amount", model.getOrder_amount());
                intent.putExtra("order_id", model.getOrder_id());
                intent.putExtra("create_time", model.getCreate_time());
                intent.putExtra("status", model.getSelf_order_status());

                intent.putExtra("has_comment", model.getHas_comment());
                intent.putExtra("order_src", model.getOrder_src());
                context.startActivity(intent);

              }
            } else {
              ToastUtils.show( AppBoxApplication.getHostContext(),"请到拼多多APP查看该订单", Toast.LENGTH_SHORT);
            }
          }
        });
      }
    }
  }

}
