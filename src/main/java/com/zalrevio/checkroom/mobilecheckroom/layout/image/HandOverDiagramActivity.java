/*
 * Extends the room diagram screen with hand-over actions, reusing the inherited fields status,
 * roomEntity, sceneMap, tv_tips, explore and problemEntityList. In onCreate it first runs the
 * parent setup, then adds one more filter status, passes the review date to the map and wires the
 * map's finish-mark tap. Unless the room is virtual or opened in explore mode, it inflates a stub
 * of receive, reject and delivery-info buttons and shows a subset chosen by delivery status and
 * situation. Every action ends the same way: it sets RESULT_OK with a marker extra and finishes,
 * so the caller tells the actions apart by which extra key is present.
 */
package com.zalrevio.checkroom.mobilecheckroom.layout.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.zalrevio.checkroom.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.core.util.ResourceUtils;

/**
 * 户型图界面
 */
public class HandOverDiagramActivity extends RoomDiagramActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent setup must run first, because the inherited fields read below are only used
        // after it.
        super.onCreate(savedInstanceState);
        // Adds "非正常关闭" to the inherited status list, a status that LayoutImageFilter treats
        // specially whenever activityStatus is not "0".
        status.add("非正常关闭");
        final String reviewDate = roomEntity.getReviewDate();
        final String deliveryStatus = roomEntity.getDeliveryStatus();
        final String deliverySituation = roomEntity.getDeliverySituation();

        sceneMap.setReviewDate(reviewDate);
        // A finish-mark tap returns the tapped x, y and position ids with an "isAdd" marker; if
        // building the result throws, the trace is printed and the activity stays open.
        sceneMap.setFinishMarkClickListener(new MyMap.FinishMarkClickListener() {
            @Override
            public void onFinishMarkClick(int x, int y, String ids) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("x", x);
                    intent.putExtra("y", y);
                    intent.putExtra("positionId", ids);
                    intent.putExtra("isAdd", "isAdd");
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The tip is visible only while no review date is set.
        if (!TextUtils.isEmpty(reviewDate)) {
            tv_tips.setVisibility(View.GONE);
        } else {
            tv_tips.setVisibility(View.VISIBLE);
        }
        // Virtual rooms (isVirtual == 1) and explore mode ("1") get no action buttons, so the
        // ViewStub is never inflated.
        if (roomEntity.getIsVirtual() == 1 || (!TextUtils.isEmpty(explore) && "1".equals(explore))) {
            //如果是模拟房间,不显示接受或拒绝按钮
        } else {
            // The buttons live in the stub's layout, so the layout must be set and inflated before
            // findViewById can return them.
            ViewStub viewStub = (ViewStub) findViewById(ResourceUtils.id(this, "viewStub"));
            viewStub.setLayoutResource(ResourceUtils.layout(this, "room_diagram_hand_over"));
            viewStub.inflate();
            final Button bt_receive = (Button) findViewById(ResourceUtils.id(this, "bt_receive"));
            Button bt_reject = (Button) findViewById(ResourceUtils.id(this, "bt_reject"));
            final Button bt_delivery_info = (Button) findViewById(ResourceUtils.id(this, "bt_delivery_info"));
            // Example: "待交付", or "交付中" with any situation other than "先接收再处理", shows receive and
            // reject; "已交付", or "交付中" with "先接收再处理", shows only delivery info. An empty status or
            // any other value leaves the visibility the layout defines.
            if (!TextUtils.isEmpty(deliveryStatus)) {
                if ("待交付".equals(deliveryStatus) || ("交付中".equals(deliveryStatus) && !"先接收再处理".equals(deliverySituation))) {
                    bt_receive.setVisibility(View.VISIBLE);
                    bt_reject.setVisibility(View.VISIBLE);
                    bt_delivery_info.setVisibility(View.GONE);
                } else if ("已交付".equals(deliveryStatus) || ("交付中".equals(deliveryStatus) && "先接收再处理".equals(deliverySituation))) {
                    bt_receive.setVisibility(View.GONE);
                    bt_reject.setVisibility(View.GONE);
                    bt_delivery_info.setVisibility(View.VISIBLE);
                }
            }
            bt_receive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击接收
                    Intent intent = new Intent();
                    // The status extra is "0" when there are no problem points or every one is
                    // "已通过". It becomes "1" as soon as one is not, so statuses ["已通过", "已通过",
                    // anything else] give "1".
                    if (problemEntityList == null || problemEntityList.size() == 0) {
                        // 没有问题点时默认通过
                        intent.putExtra("status", "0");
                    } else if (problemEntityList != null && problemEntityList.size() > 0) {
                        boolean isPass = true;
                        for (ProblemEntity problemEntity : problemEntityList) {
                            if (!"已通过".equals(problemEntity.getStatus())) {
                                isPass = false;
                                break;
                            }
                        }
                        if (isPass) {
                            intent.putExtra("status", "0");
                        } else {
                            intent.putExtra("status", "1");
                        }
                    }
                    // The "receive" extra is what marks this result as a receive action, alongside
                    // the computed status.
                    intent.putExtra("receive", "receive");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            bt_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //点击拒绝
                    // A reject result carries only the "reject" marker and no status.
                    Intent intent = new Intent();
                    intent.putExtra("reject", "reject");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            bt_delivery_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //点击查看交付信息
                    // An info result carries only the "info" marker.
                    Intent intent = new Intent();
                    intent.putExtra("info", "info");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
