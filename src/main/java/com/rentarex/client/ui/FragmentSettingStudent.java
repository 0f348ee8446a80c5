/*
 * Student settings screen: lists the teachers from the locally stored user, sends add-teacher
 * requests by username, removes teachers, collects feedback and logs out. One onClick serves every
 * button, dispatching on which view was clicked; any other view is taken to be a teacher's delete
 * button that carries the teacher's username in its tag. Each API call passes one of three integer
 * tags, and onResut switches on the tag to update the screen. A successful removal rewrites the
 * stored Student and rebuilds the list, and a successful logout resets the user, broadcasts, and
 * moves to the login screen.
 */
package com.rentarex.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.ActivityLogin;
import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.model.Student;
import com.rentarex.client.model.User;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.util.Util;
import com.pelrarel.statistics.Statistics;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FragmentSettingStudent extends FragmentProgressable implements
        View.OnClickListener, BaseApi.ApiCallback {

    /**
     * Passed with each API call and handed back as the tag in onResut, where they tell the replies
     * apart.
     */
    private final static int API_ADD_TEACHER = 0;
    private final static int API_DEL_TEACHER = 1;
    private final static int API_LOG_OUT = 2;

    Button mBtnAddTeacher;
    Button mBtnExit;
    Button mBtnFeedback;
    LinearLayout mTachersListView;
    LinearLayout mTachersListViewContener;
    EditText mEditTeacherUserName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_student,
                container, false);

        mTachersListView = (LinearLayout) rootView
                .findViewById(R.id.teacher_list);
        mTachersListViewContener = (LinearLayout) rootView
                .findViewById(R.id.teacher_list_contener);
        mEditTeacherUserName = (EditText) rootView
                .findViewById(R.id.edit_teacher_username);
        mBtnAddTeacher = (Button) rootView.findViewById(R.id.btn_add_teacher);
        mBtnFeedback = (Button) rootView.findViewById(R.id.btn_feedback);
        mBtnExit = (Button) rootView.findViewById(R.id.btn_exit);

        mBtnAddTeacher.setOnClickListener(this);
        mBtnFeedback.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);

        // The teacher list comes from the locally stored user, not from a network request.
        buildView();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnAddTeacher) {
            Statistics.event("btn_add_teacher");

            String teacherUserName = mEditTeacherUserName.getText().toString();
            // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
            if (TextUtils.isEmpty(teacherUserName.trim()))
                Toast.makeText(getActivity().getApplicationContext(),
                        "请输入老师用户名", Toast.LENGTH_LONG).show();
            else {
                showProgress();
                // The button stays disabled until the add reply arrives, whether the request
                // succeeded or failed, which blocks duplicate requests.
                mBtnAddTeacher.setClickable(false);
                Qishi.instance(getActivity()).getApi()
                        .addTeacher(teacherUserName, this, API_ADD_TEACHER);
            }
        } else if (v == mBtnExit) {
            Statistics.event("btn_exit_app");
            showProgress();
            Qishi.instance(getActivity()).getApi()
                    .logOut(this, API_LOG_OUT);
        } else if (v == mBtnFeedback) {
            final EditText input = new EditText(getActivity());
            input.setLines(3);
            new AlertDialog.Builder(getActivity()).setTitle("意见反馈")
                    .setView(input)
                    .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String msg = input.getText().toString();

                            // Fewer than three characters are rejected; for example, "ok" (2) gets
                            // the fill-in prompt.
                            if (3 > msg.length())
                                Toast.makeText(getActivity(), "请完整填写反馈",
                                        Toast.LENGTH_LONG).show();
                            else {
                                Statistics.feedback(msg);

                                Toast.makeText(getActivity(), "十分感谢您的反馈!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // Apart from the three buttons, only the delete buttons built in buildView use this
            // listener, and each one's tag is the teacher's username.
            Statistics.event("btn_remove_teacher");
            showProgress();
            final String teacherUserName = (String) v.getTag();
            Qishi.instance(getActivity()).getApi()
                    .removeTeacher(teacherUserName, this, API_DEL_TEACHER);
        }
    }

    @Override
    public void onResut(boolean successed, String message, JSONObject data,
            Object tag) {
        // the reply may come after the screen has closed
        if (null == getActivity()) {
            return;
        }

        // The tag is cast to Integer; every call in this class passes one of the int constants
        // above.
        switch ((Integer) tag) {
        case API_ADD_TEACHER: {
            mBtnAddTeacher.setClickable(true);

            hideProgress();
            if (true == successed) {
                mEditTeacherUserName.setText("");
                Toast.makeText(getActivity().getApplicationContext(),
                        "已将请求发送给老师，请等待老师同意", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
            }
        }
            break;

        case API_DEL_TEACHER: {
            hideProgress();
            if (true == successed) {
                try {
                    // The username to drop locally is read from the reply's "teacher_removed"
                    // value, not the one that was sent; a missing key ends up in the catch branch.
                    String teacherUserName = data.getString("teacher_removed");
                    Student st = Qishi.instance(getActivity()).getMe()
                            .toStudent();
                    st.removeTeacher(teacherUserName);

                    // The stored user is replaced with the updated Student before buildView, which
                    // reads it back to draw the list.
                    Qishi.instance(getActivity()).setUser(st);
                    Toast.makeText(getActivity().getApplicationContext(),
                            "成功移除老师", Toast.LENGTH_LONG).show();
                    buildView();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(),
                            "移除老师出现问题", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
            }
        }
            break;

        case API_LOG_OUT: {
            hideProgress();
            if (true == successed) {
                // The stored user is reset to a blank User and the logout broadcast is sent for
                // other components. The activity then finishes, so Back does not return to
                // settings.
                Qishi.instance(getActivity()).setUser(new User());
                Intent brodcast_intent = new Intent(
                        getString(R.string.broadcast_action_user_logout));
                getActivity().sendBroadcast(brodcast_intent);

                Intent intent = new Intent(getActivity(), ActivityLogin.class);
                startActivity(intent);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
            }
            break;
        }
        }
    }

    /**
     * Clears the list and rebuilds it from the stored user; if that user is not a student, a toast
     * is shown and the list stays empty.
     */
    private void buildView() {
        mTachersListView.removeAllViews();
        Student st = Qishi.instance(getActivity()).getMe().toStudent();
        if (st == null) {
            Toast.makeText(getActivity().getApplicationContext(), "用户角色不正确",
                    Toast.LENGTH_LONG).show();
        } else {

            mBtnExit.setText("退出登录 (" + st.userName + ")");

            final Map<String, String> teachers = st.teachers;

            // With no teachers, the whole list container is hidden.
            if (teachers.size() == 0) {
                mTachersListViewContener.setVisibility(View.GONE);
            } else {
                mTachersListViewContener.setVisibility(View.VISIBLE);

                // A dotted split is added before every entry but the first, and a 1 dp line after
                // every entry but the last. Three teachers give: entry, line, split, entry, line,
                // split, entry.
                boolean isFirst = true;
                Iterator<Map.Entry<String, String>> itr = teachers.entrySet()
                        .iterator();
                while (itr.hasNext()) {
                    // add split view
                    if (true == isFirst)
                        isFirst = false;
                    else {
                        View split_view = new View(getActivity());
                        // If the split drawable cannot be set, the split view is still added, with
                        // no background.
                        try {
                            split_view
                                    .setBackgroundResource(R.drawable.es_split_dot_line);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mTachersListView.addView(split_view,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    // add teacher view
                    final Map.Entry<String, String> kv = itr.next();

                    final String techerUserName = kv.getKey();
                    final String teacherName = kv.getValue();

                    View view = View.inflate(getActivity(),
                            R.layout.item_setting_user_list, null);
                    Button button = (Button) view.findViewById(R.id.btn_delete);
                    TextView textview = (TextView) view
                            .findViewById(R.id.user_name);

                    // The tag holds the username that onClick sends for removal; the label shows
                    // the map's value, the display name.
                    button.setTag(techerUserName);
                    textview.setText(teacherName);
                    button.setOnClickListener(this);

                    mTachersListView.addView(view);

                    if (itr.hasNext()) {
                        View v = new View(getActivity());
                        v.setBackgroundResource(com.pelrarel.theme.R.drawable.round_croner_split_line);
                        mTachersListView.addView(v,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Util.dip2px(getActivity(), 1));
                    }
                }
            }
        }
    }
}
