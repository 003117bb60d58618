/*
 * Room diagram screen for simulated inspection, built on RoomDiagramActivity. Tapping the finish
 * mark returns the point and position to the caller with is_local set to 0. For a room not yet
 * checked and not opened with explore "1", a stub layout adds a check-pass button that returns the
 * batch room and batch building IDs. Both paths set RESULT_OK and finish.
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.zalrevio.mobilecheckroom.R;

public class SimulateDiagramActivity extends RoomDiagramActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sceneMap.setFinishMarkClickListener(new MyMap.FinishMarkClickListener() {

			@Override
			public void onFinishMarkClick(int x, int y, String positionId) {
				try {
					Intent intentBack = new Intent();
					intentBack.putExtra("x", x);
					intentBack.putExtra("y", y);
					intentBack.putExtra("positionId", positionId);
					intentBack.putExtra("is_local", 0);

					setResult(RESULT_OK, intentBack);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//不支持模拟验房，explore是泛虚拟(泛模拟验房)
		if (roomEntity.getIsChecked() != 1 && (TextUtils.isEmpty(explore) || !"1".equals(explore))) {
			// 获取viewStub。
			ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
			// 设置需要inflate的layout文件。
			viewStub.setLayoutResource(R.layout.room_diagram_simulate);
			// 进行inflate操作。
			viewStub.inflate();

			// The button exists only in the stub's layout, so this lookup has to come after
			// inflate.
			Button bt_check_pass = (Button) findViewById(R.id.bt_check_pass);

			bt_check_pass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The batch room ID is sent under the plain key "id".
					intent.putExtra("id", roomEntity.getBatchRoomId());
					intent.putExtra("batchBuildingId", roomEntity.getBatchBuildingId());

					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}
}
