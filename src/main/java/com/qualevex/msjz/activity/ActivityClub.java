/*
 * Lets the user pick one of their clubs and one of its rooms, and returns both in the result
 * intent. The left list loads the clubs at start. Tapping a club stores it in mClub, shows its
 * name as the title and reloads the right list for that club. The shared name field feeds two
 * buttons that add a club, or a room to mClub, through startAdd, which reloads the matching list
 * on success. Room replies are matched against mClub and add replies against mHttpAdd, so replies
 * for an earlier selection or a canceled dialog are dropped.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterClubList;
import com.qualevex.msjz.adapter.AdapterClubRoomList;
import com.qualevex.msjz.asynctask.HttpAddClub;
import com.qualevex.msjz.asynctask.HttpAddClubRoom;
import com.qualevex.msjz.asynctask.HttpGetUserClubList;
import com.qualevex.msjz.asynctask.HttpGetUserClubRoomList;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.control.LoadMoreListView;
import com.qualevex.msjz.model.ModelClub;
import com.qualevex.msjz.model.ModelClubRoom;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择麻将会和房间：左边是我的麻将会，点一个麻将会在右边列出它的房间，点房间返回两者。
 */
public class ActivityClub extends ActivityFrame {
    /**
     * Result extras read by ActivityEdit.
     */
    public static final String SELECT_CLUB = "selectClub";
    public static final String SELECT_CLUB_ROOM = "selectClubRoom";
    private LoadMoreListView listClub, listRoom;
    private EditText etName;
    private Button btnAddClub, btnAddRoom;
    /**
     * Data lists shared with the two adapters. They are changed in place and then the adapter is
     * notified.
     */
    private List<ModelClub> mClubs;
    private List<ModelClubRoom> mRooms;
    private AdapterClubList mClubAdapter;
    private AdapterClubRoomList mRoomAdapter;
    /**
     * The club whose rooms are shown; null until one is tapped.
     */
    private ModelClub mClub;
    /**
     * Holds whichever add request, club or room, is running now. A dialog cancel sets it to null.
     */
    private HttpRequestBaseTask<String> mHttpAdd;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_club);
    }

    @Override
    protected void initValues() {
        mClubs = new ArrayList<>();
        mRooms = new ArrayList<>();
        mClubAdapter = new AdapterClubList(mClubs, mActivityFrame);
        mRoomAdapter = new AdapterClubRoomList(mRooms, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listClub = (LoadMoreListView) findViewById(R.id.listClub);
        listRoom = (LoadMoreListView) findViewById(R.id.listRoom);
        etName = (EditText) findViewById(R.id.etName);
        btnAddClub = (Button) findViewById(R.id.btnAddClub);
        btnAddRoom = (Button) findViewById(R.id.btnAddRoom);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择麻将会");
        listRoom.setEmptyViewNone();
    }

    @Override
    protected void setListeners() {
        listClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Footer rows lie past the data.
                if (i >= mClubs.size()) {
                    return;
                }
                mClub = mClubs.get(i);
                tvTitle.setText(mClub.getName());
                requestRooms();
            }
        });
        listRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= mRooms.size()) {
                    return;
                }
                Intent intent = new Intent();
                // mClub is set here, because rooms are only loaded after a club has been tapped.
                intent.putExtra(SELECT_CLUB, mClub);
                intent.putExtra(SELECT_CLUB_ROOM, mRooms.get(i));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        listClub.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Load-more runs the full club request again, and that request replaces the list
                // rather than appending to it.
                requestClubs();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listRoom.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Reloads the rooms of the club currently held in mClub.
                requestRooms();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        btnAddClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();
                if (name.length() == 0) {
                    MethodsUtil.showToast("请输入麻将会名称");
                    return;
                }
                startAdd(name, false);
            }
        });
        btnAddRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A room needs a chosen club, because startAdd sends mClub's id with the request.
                if (mClub == null) {
                    MethodsUtil.showToast("请先选择麻将会");
                    return;
                }
                String name = etName.getText().toString();
                if (name.length() == 0) {
                    MethodsUtil.showToast("请输入房间名称");
                    return;
                }
                startAdd(name, true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listClub.setAdapter(mClubAdapter);
        listRoom.setAdapter(mRoomAdapter);
    }

    @Override
    protected void initOver() {
        requestClubs();
    }

    /**
     * Shows the loading state, and on success replaces the whole club list. Any failure shows the
     * refresh state. No task is kept, so every reply that arrives is applied.
     */
    private void requestClubs() {
        listClub.setEmptyViewPbLoading();
        HttpGetUserClubList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelClub>>() {
            @Override
            public void responseSuccess(List<ModelClub> obj, HttpRequestBaseTask<List<ModelClub>> task) {
                // Replaces the list rather than appending to it, so repeat loads do not duplicate
                // clubs.
                mClubs.clear();
                mClubs.addAll(obj);
                mClubAdapter.notifyDataSetChanged();
                listClub.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelClub> obj) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                listClub.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception e, Object task) {
                listClub.setEmptyViewRefresh();
            }
        });
    }

    private void requestRooms() {
        // The club is captured so that a reply for a club tapped earlier is dropped.
        final ModelClub club = mClub;
        // The old club's rooms are cleared at once so they are not shown while the new ones load.
        mRooms.clear();
        mRoomAdapter.notifyDataSetChanged();
        listRoom.setEmptyViewPbLoading();
        HttpGetUserClubRoomList.runTask(club.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelClubRoom>>() {
            @Override
            public void responseSuccess(List<ModelClubRoom> obj, HttpRequestBaseTask<List<ModelClubRoom>> task) {
                // A reply whose captured club is no longer mClub is ignored, so tapping club A and
                // then club B never shows A's rooms under B.
                if (club != mClub) {
                    return;
                }
                mRooms.clear();
                mRooms.addAll(obj);
                mRoomAdapter.notifyDataSetChanged();
                listRoom.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelClubRoom> obj) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                // The refresh state is shown only for the club that is still selected.
                if (club == mClub) {
                    listRoom.setEmptyViewRefresh();
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (club == mClub) {
                    listRoom.setEmptyViewRefresh();
                }
            }
        });
    }

    /**
     * Adds a club, or a room to the shown club, then reloads that list. Both requests are
     * background ones, so failures are shown here.
     */
    private void startAdd(String name, final boolean room) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAdd = null;
            }
        });
        HttpRequestBaseTask.OnHttpRequestListener<String> listener = new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mHttpAdd != task) {
                    return;
                }
                dismissProgressDialog();
                // On success the name field is cleared so the next add starts empty.
                etName.setText("");
                if (room) {
                    requestRooms();
                } else {
                    requestClubs();
                }
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpAdd != task) {
                    return;
                }
                dismissProgressDialog();
                if (null != failed && null != failed.getValue() && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpAdd != task) {
                    return;
                }
                dismissProgressDialog();
                if (null != e) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "提交失败," + e.getClass(), "知道了", null, true);
                }
            }
        };
        if (room) {
            // The room request takes the club id as text.
            mHttpAdd = HttpAddClubRoom.runTask(name, String.valueOf(mClub.getId()), listener);
        } else {
            mHttpAdd = HttpAddClub.runTask(name, listener);
        }
    }
}
