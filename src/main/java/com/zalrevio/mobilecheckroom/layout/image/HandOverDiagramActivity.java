/*
 * Specializes the room diagram screen for handing over a room and returns every user choice to the
 * calling activity through setResult and finish. Tapping a finished mark sends back its
 * coordinates and position id. For a room that is not virtual and is not an on-site inspection, a
 * button bar is inflated, and the delivery status and situation decide which of its buttons are
 * shown. Receive reports status "0" when there are no problems or all have passed, and "1"
 * otherwise.
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.model.ProblemEntity;

public class HandOverDiagramActivity extends RoomDiagramActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        status.add("非正常关闭");

        String reviewdate =  roomEntity.getReviewDate();

        String deliveryStatus = roomEntity.getDeliveryStatus();

        String deliverySituation = roomEntity.getDeliverySituation();

        sceneMap.setReviewDate(reviewdate);

        // The caller reads x, y, positionId and the isAdd flag in its result handler and closes
        // this screen.
        sceneMap.setFinishMarkClickListener(new MyMap.FinishMarkClickListener() {
            @Override
            public void onFinishMarkClick(int x, int y, String posId) {

                try {
                    Intent i = new Intent();
                    i.putExtra("x", x);
                    i.putExtra("y", y);
                    i.putExtra("positionId", posId);
                    i.putExtra("isAdd", "isAdd");
                    setResult(RESULT_OK, i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // The tips are hidden once a review date exists; a null or empty date counts as none.
        if(!TextUtils.isEmpty(reviewdate)){
            tv_tips.setVisibility(View.GONE);
        }else{
            tv_tips.setVisibility(View.VISIBLE);
        }


        //如果不是虚拟房 & 如果不是现场验房,显示的跳转布局
        if(roomEntity.getIsVirtual() != 1 && (TextUtils.isEmpty(explore) || !"1".equals(explore))){

            ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
            viewStub.setLayoutResource(R.layout.room_diagram_hand_over);
            // The buttons exist only after this inflate, so the lookups below must follow it; a
            // ViewStub can be inflated only once.
            viewStub.inflate();

            Button bt_receive = (Button) findViewById(R.id.bt_receive);
            Button bt_reject = (Button) findViewById(R.id.bt_reject);
            Button bt_delivery_info = (Button) findViewById(R.id.bt_delivery_info);

            // If the status is empty or matches neither branch, the buttons keep the visibility
            // set in the layout.
            if(!TextUtils.isEmpty(deliveryStatus)){
                // Example: "交付中" with the situation "先接收再处理" goes to the info-only branch, while
                // "交付中" with any other situation, including null, shows receive and reject.
                if("待交付".equals(deliveryStatus) || ("交付中".equals(deliveryStatus) && !"先接收再处理".equals(deliverySituation))){
                    //待交付-可接收,可拒绝
                    bt_receive.setVisibility(View.VISIBLE);
                    bt_reject.setVisibility(View.VISIBLE);
                    bt_delivery_info.setVisibility(View.GONE);
                }
                //已交付-可查看
                else if("已交付".equals(deliveryStatus) || ("交付中".equals(deliveryStatus) && "先接收再处理".equals(deliverySituation))){
                    //已交付-进入交付信息界面
                    bt_receive.setVisibility(View.GONE);
                    bt_reject.setVisibility(View.GONE);
                    bt_delivery_info.setVisibility(View.VISIBLE);
                }
            }


            //接收
            bt_receive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // Example: problems with statuses "已通过" and "待整改" make the loop stop at the
                    // second one, so the result is "1".
                    if(problemEntityList == null || problemEntityList.size() == 0){
                        i.putExtra("status", "0");
                    }else{
                        //所有问题都已通过时状态为0,否则为1
                        if(problemEntityList != null && problemEntityList.size() > 0){

                            boolean isPass = true;

                            for (ProblemEntity pem : problemEntityList) {
                                if(!"已通过".equals(pem.getStatus())){
                                    isPass = false;
                                    break;
                                }

                            }

                            if(isPass){

                                i.putExtra("status", "0");

                            }else{
                                i.putExtra("status", "1");

                            }

                        }
                    }

                    // The caller tells the actions apart by which extra is present: receive,
                    // reject, info or isAdd.
                    i.putExtra("receive", "receive");
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            //拒绝
            bt_reject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("reject", "reject");
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            //交付信息
            bt_delivery_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("info", "info");
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

        }



    }
}
