/*
 * Room diagram screen for the opening flow, built on the sceneMap, roomEntity, status and explore
 * it inherits from RoomDiagramActivity. Tapping the finish mark hands the tapped point back to the
 * calling activity. For a room that is not virtual and was not opened with explore "1", a stub
 * layout adds reception buttons that return the batch and batch-room IDs instead. Every path ends
 * the activity with RESULT_OK and a marker extra that tells the caller which action was taken.
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.zalrevio.mobilecheckroom.R;

public class OpeningDiagramActivity extends RoomDiagramActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Appends one more entry to the inherited status list.
		status.add("非正常关闭");
		
		sceneMap.setFinishMarkClickListener(new MyMap.FinishMarkClickListener() {
			
			@Override
			public void onFinishMarkClick(int x, int y, String positionId) {
				try {
					Intent intentBack = new Intent();
					intentBack.putExtra("x", x);
					intentBack.putExtra("y", y);
					intentBack.putExtra("positionId", positionId);
					// The value of the "isAdd" extra repeats its name; it sets this result apart
					// from the reception results below.
					intentBack.putExtra("isAdd", "isAdd");
					
					setResult(RESULT_OK, intentBack);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//是否不支持  虚拟开启  ，explore是泛虚拟(泛新增)
		if (roomEntity.getIsVirtual() != 1 && (TextUtils.isEmpty(explore) || !"1".equals(explore))) {
			// 获取viewStub。
			ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
			// 设置需要inflate的layout文件。
			viewStub.setLayoutResource(R.layout.room_diagram_opening);
			// 进行inflate操作。
			viewStub.inflate();
			
			Button bt_reception = (Button) findViewById(R.id.bt_reception);
			Button bt_reception_record = (Button) findViewById(R.id.bt_reception_record);

			String openingStatus = roomEntity.getOpeningStatus();
			// Once the room's opening status is "已接待", the reception button is hidden and the
			// record button is shown; otherwise both keep the visibility the layout gives them.
			if (!TextUtils.isEmpty(openingStatus) && "已接待".equals(openingStatus)) {
				bt_reception.setVisibility(View.GONE);
				bt_reception_record.setVisibility(View.VISIBLE);
			}
	
	
			bt_reception.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();

					String batchId = roomEntity.getBatchId();
					String batchRoomId = roomEntity.getBatchRoomId();
					intent.putExtra("batchRoomId", batchRoomId);
					intent.putExtra("batchId", batchId);
					intent.putExtra("reception", "reception");
	
					setResult(RESULT_OK, intent);
					finish();
				}
			});
	
	
			// Returns the same IDs as the reception button and differs only in the
			// "receptionRecord" extra.
			bt_reception_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	
					String batchId = roomEntity.getBatchId();
					String batchRoomId = roomEntity.getBatchRoomId();
					intent.putExtra("batchRoomId", batchRoomId);
					intent.putExtra("batchId", batchId);
					intent.putExtra("receptionRecord", "receptionRecord");
	
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}
}
