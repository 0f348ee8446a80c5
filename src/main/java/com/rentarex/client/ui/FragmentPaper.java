/*
 * Shows the signed-in student's paper list and lets the student filter it and open a paper.
 * onResume shows progress and requests the list; onResut either shows an error text or passes the
 * reply's "list" array to the inner adapter, then broadcasts how many entries are not done. The
 * adapter keeps the full array plus a filtered display list, which it rebuilds whenever the data,
 * the kind filter from the segment control or the done filter from the action-bar popup changes.
 * Rows are drawn by paper kind, and onStart/onStop add and remove this fragment's menu entry.
 */
package com.rentarex.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.compent.ActivityPaper;
import com.rentarex.client.compent.ActivityPaperMark;
import com.rentarex.client.compent.ActivityPaperReview;
import com.rentarex.client.compent.BaseActivity;
import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.util.Util;
import com.example.lib_segments.Segments;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPaper extends FragmentProgressable implements
        BaseApi.ApiCallback, BaseActivity.MenuCallback,
        Segments.SegmentsSelectChangeListener {
    /**
     * Values of a paper's "kind" field; a row whose kind matches none of them, or lacks the key
     * (read as -1), is returned unfilled after a toast.
     */
    private static final int PAPER_KIND_NORMAL = 1; // 普通试卷
    private static final int PAPER_KIND_SUIT_PAPER = 2; // 套题
    private static final int PAPER_KIND_SYNC = 3; // 同步题

    ListView mListView;
    TextView mErrorMessage;
    /**
     * Created with the fragment, not in onCreateView, so its data and both filters are kept when
     * the view is recreated.
     */
    MyAdapter mAdapter = new MyAdapter();
    private Segments mSegment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_paper, container,
                false);

        mErrorMessage = (TextView) rootView.findViewById(R.id.error_msg);

        mListView = (ListView) rootView.findViewById(R.id.paper_list);
        mListView.setAdapter(mAdapter);

        mSegment = (Segments) rootView.findViewById(R.id.segment);
        // The first segment is checked before the listener is attached, so this initial check does
        // not reach onSelectChange.
        mSegment.check(mSegment.getChildAt(0).getId());
        mSegment.setSegmentsSelectChangeListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a paper screen fetches the list again and
        // refreshes each paper's done state.
        showProgress();
        Qishi.instance(getActivity()).getApi().getPaperList(this);
    }

    @Override
    public void onStart() {
        // The menu entry exists only while the fragment is started; onStop swaps in the empty menu
        // so other screens do not show it.
        super.onStart();
        ((BaseActivity) getActivity()).updateMenuList(
                R.menu.menu_paper_did_type_switch, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((BaseActivity) getActivity()).updateMenuList(R.menu.menu_empty, this);
    }

    @Override
    public void onResut(boolean successed, String message, JSONObject data,
            Object tag) {
        // Progress is hidden before the activity check, so it is cleared even when the reply is
        // dropped.
        hideProgress();
        // the reply may come after the screen has closed
        if (null == getActivity()) {
            return;
        }

        if (!successed) {
            showError(message);
        } else {

            try {
                // A missing or non-array "list" makes buildAdapter throw, and the generic network
                // message is shown instead.
                buildAdapter(data);
            } catch (Exception e) {
                showError("网络通信出现一点问题，请稍后重试");
                e.printStackTrace();
            }

            // The count runs even if buildAdapter failed; because it uses optJSONArray, a missing
            // list sends no broadcast. An entry without "done" counts as done here, so
            // [{done:false},{},{done:true}] gives a count of 1.
            int undoCnt = 0;
            JSONArray list = data.optJSONArray("list");
            if (list != null) {
                // 只传递未完成问题数目
                for (int i = 0; i < list.length(); ++i) {
                    JSONObject paper = list.optJSONObject(i);
                    if (paper == null) {
                        continue;
                    }

                    boolean isDone = paper.optBoolean("done", true);
                    if (isDone)
                        continue;
                    else
                        ++undoCnt;
                }

                // The action string comes from resources; receivers read the number from the
                // "count" extra.
                Intent intent = new Intent(getResources().getString(
                        R.string.broadcast_action_user_undo_paper_update));
                intent.putExtra("count", undoCnt);
                getActivity().sendBroadcast(intent);
            }
        }
    }

    /**
     * For an empty list the adapter is not updated: it keeps its previous data, hidden behind the
     * message.
     */
    private void buildAdapter(JSONObject data) throws JSONException {
        JSONArray list = data.getJSONArray("list");

        if (list.length() == 0) {
            showError("暂时还没有作业");
        } else {
            showContent();
            mAdapter.setData(list);
        }
    }

    /**
     * The segment control is hidden as well, so the filters cannot be used while nothing is
     * listed.
     */
    private void showError(String message) {
        mListView.setVisibility(View.GONE);
        mSegment.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.VISIBLE);
        mErrorMessage.setText(message);
    }

    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
        mSegment.setVisibility(View.VISIBLE);
        mErrorMessage.setVisibility(View.GONE);
    }

    @Override
    public void onMenuClick(MenuItem menuItem, View view) {
        int id = menuItem.getItemId();
        // Only the paper-type list action opens the popup; any other menu id is ignored.
        switch (id) {
        case R.id.action_paper_type_list:
            showTypeSelectMenu(menuItem, view);
            break;

        default:
            break;
        }
    }

    @Override
    public void onSelectChange(int menuId) {
        // Maps the segment's ids to the adapter's kind filter; the suit filter hides normal and
        // sync papers, and unknown ids leave the filter unchanged.
        switch (menuId) {
        case R.id.action_paper_type_paper:
            mAdapter.setPaperType(MyAdapter.PAPER_TYPE_ALL);
            break;

        case R.id.action_paper_type_suit:
            mAdapter.setPaperType(MyAdapter.PAPER_TYPE_SUIT);
            break;

        default:
            break;
        }
    }

    /**
     * Opens a popup of done filters at the right edge, just below the action bar, with a check
     * mark on the filter currently in use.
     */
    private void showTypeSelectMenu(MenuItem menuItem, View view) {
        int[] coord = new int[2];
        // Looks up the platform's action bar container by resource name; if that view is not
        // found, the clicked menu view's bottom edge is used instead.
        final int actionbarId = getResources().getIdentifier(
                "action_bar_container", "id", "android");
        View actionbarView = getActivity().getWindow().getDecorView()
                .findViewById(actionbarId);
        if (actionbarView == null) {
            actionbarView = view;
        }
        actionbarView.getLocationOnScreen(coord);
        // Screen bottom = top on screen + height; for example, a bar whose top is at 48 px and
        // height is 96 px gives 144, the popup's y offset.
        int actionbarBottom = coord[1] + actionbarView.getBottom()
                - actionbarView.getTop();

        // 生成PopupWindow
        final PopupWindow pw = new PopupWindow(getActivity());
        final View contentView = View.inflate(getActivity(),
                R.layout.paper_type_selector, null);
        pw.setContentView(contentView);

        // Outside-touchable, focusable and a non-null background together let a tap outside the
        // popup dismiss it.
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));
        pw.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        pw.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.RIGHT | Gravity.TOP, Util.dip2px(getActivity(), 3),
                actionbarBottom);

        // Only the current filter's check mark is made visible; the others keep the layout's
        // default.
        switch (mAdapter.getPapaerDidType()) {
        case MyAdapter.PAPER_DID_TYPE_ALL:
            contentView.findViewById(R.id.paper_type_all_check).setVisibility(
                    View.VISIBLE);
            break;

        case MyAdapter.PAPER_DID_TYPE_DID:
            contentView.findViewById(R.id.paper_type_did_check).setVisibility(
                    View.VISIBLE);
            break;

        case MyAdapter.PAPER_DID_TYPE_UNDID:
            contentView.findViewById(R.id.paper_type_undo_check)
                    .setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }

        contentView.findViewById(R.id.paper_type_all).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The popup closes first; the adapter then rebuilds only if the chosen
                        // filter differs from the current one.
                        pw.dismiss();
                        mAdapter.setPaperDidType(MyAdapter.PAPER_DID_TYPE_ALL);

                    }
                });

        contentView.findViewById(R.id.paper_type_undo).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                        mAdapter.setPaperDidType(MyAdapter.PAPER_DID_TYPE_UNDID);
                    }
                });

        contentView.findViewById(R.id.paper_type_did).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                        mAdapter.setPaperDidType(MyAdapter.PAPER_DID_TYPE_DID);
                    }
                });
    }

    /**
     * Holds the full reply array and a filtered list for display; the kind filter and the done
     * filter both apply, and a paper is shown only if it passes both.
     */
    class MyAdapter extends BaseAdapter {
        public final static int PAPER_DID_TYPE_ALL = 0;
        public final static int PAPER_DID_TYPE_DID = 1;
        public final static int PAPER_DID_TYPE_UNDID = 2;

        private static final int PAPER_TYPE_ALL = 0;
        private static final int PAPER_TYPE_SUIT = 1;

        private int mPaperDidType = PAPER_DID_TYPE_ALL;
        private int mPaperType = PAPER_TYPE_ALL;

        private JSONArray mData = new JSONArray();
        private List<JSONObject> mDisplayData = new LinkedList<JSONObject>();

        /**
         * Always rebuilds, even when the same array is passed again.
         */
        public void setData(final JSONArray data) {
            mData = data;
            rebuildDisplayData();
        }

        public void setPaperType(final int type) {
            if (mPaperType != type) {
                mPaperType = type;
                rebuildDisplayData();
            }
        }

        public void setPaperType() {

        }

        public void setPaperDidType(final int type) {
            if (mPaperDidType != type) {
                mPaperDidType = type;
                rebuildDisplayData();
            }
        }

        public int getPapaerDidType() {
            return mPaperDidType;
        }

        /**
         * Example: kinds [1,2,3] with done [true,false,false], under the suit filter and the
         * undone filter, leaves only the kind-2 paper. Both filters are checked for each entry, in
         * array order.
         */
        private void rebuildDisplayData() {
            mDisplayData.clear();

            for (int i = 0; i < mData.length(); ++i) {
                final JSONObject paper = mData.optJSONObject(i);

                if (PAPER_TYPE_SUIT == mPaperType) {
                    if (PAPER_KIND_NORMAL == paper.optInt("kind", -1)
                            || PAPER_KIND_SYNC == paper.optInt("kind", -1))
                        continue;
                }

                if (PAPER_DID_TYPE_DID == mPaperDidType) {
                    // A missing "done" key reads as false here, so such papers appear under
                    // undone, unlike the count in onResut.
                    if (!paper.optBoolean("done"))
                        continue;
                } else if (PAPER_DID_TYPE_UNDID == mPaperDidType) {
                    if (true == paper.optBoolean("done"))
                        continue;
                }

                mDisplayData.add(paper);
            }

            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return mDisplayData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the paper's "_id" string, or null when that key is missing or the lookup
            // throws.
            String string = null;
            try {
                string = mDisplayData.get(position).getString("_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return string;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position within the filtered list, so a paper's id changes whenever a
            // filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are found once and cached in the tag; a recycled view keeps the
            // visibility and listeners of its last row, so every build path sets them again.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_paper,
                        null);

                ViewHolder holder = new ViewHolder();
                holder.text_paper_name = (TextView) convertView
                        .findViewById(R.id.paper_name);
                holder.text_teacher_name = (TextView) convertView
                        .findViewById(R.id.teacher_name);
                holder.text_broadcast_time = (TextView) convertView
                        .findViewById(R.id.broadcast_time);

                holder.btn_review = convertView.findViewById(R.id.btn_review);
                holder.btn_doit = convertView.findViewById(R.id.btn_doit);
                holder.btn_analyse = convertView.findViewById(R.id.btn_analyse);
                holder.btn_buy_suit = convertView
                        .findViewById(R.id.btn_buy_suit_paper);

                holder.icon_suit_paper = (ImageView) convertView
                        .findViewById(R.id.icon_suit_paper);

                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final JSONObject paper = mDisplayData.get(position);

            // The kind decides the layout: normal and sync share buildPaperView, and suit papers
            // extend it.
            if (PAPER_KIND_NORMAL == paper.optInt("kind", -1)
                    || PAPER_KIND_SYNC == paper.optInt("kind", -1)) {
                buildPaperView(holder, paper);
            } else if (PAPER_KIND_SUIT_PAPER == paper.optInt("kind", -1)) {
                buildSuitPaperView(holder, paper);
            } else {
                Toast.makeText(getActivity(), "错误的试卷类型", Toast.LENGTH_SHORT)
                        .show();
            }

            return convertView;
        }

        private void buildPaperView(final ViewHolder holder,
                final JSONObject paper) {
            final String paper_name = paper.optString("name");
            final String teacher_name = paper.optString("author");
            final String id = paper.optString("id");
            final boolean has_analysed = paper.optBoolean("done");
            final int complete_percent = paper.optInt("complete_percent");

            // pub_time is in seconds and Date takes milliseconds; 86400 becomes 86400000 ms, shown
            // as "01-02" in the device's time zone when that zone is at or ahead of UTC.
            long broadcast_time = paper.optLong("pub_time");
            SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.CHINA);
            String broadcast_time_s = df.format(new Date(broadcast_time * 1000));

            holder.text_paper_name.setText(paper_name);
            holder.text_teacher_name.setText("来自: " + teacher_name);
            holder.text_broadcast_time.setText("时间: " + broadcast_time_s);

            // A done paper shows the review button and a paper not yet done shows the do-it
            // button; both start the target activity with this row's "id" and "name".
            if (true == has_analysed) {
                holder.btn_doit.setVisibility(View.GONE);
                holder.btn_review.setVisibility(View.VISIBLE);

                // Listeners are replaced on every bind so each captures the current row's id and
                // name, not those of the row the view was recycled from.
                holder.btn_review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                ActivityPaperReview.class);
                        intent.putExtra("id", id);
                        intent.putExtra("name", paper_name);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                holder.btn_review.setVisibility(View.GONE);
                holder.btn_doit.setVisibility(View.VISIBLE);

                holder.btn_doit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                ActivityPaper.class);
                        intent.putExtra("id", id);
                        intent.putExtra("name", paper_name);
                        getActivity().startActivity(intent);
                    }
                });
            }

            holder.btn_analyse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            ActivityPaperMark.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", paper_name);
                    getActivity().startActivity(intent);
                }
            });

            // These resets undo state left by a recycled suit row; buildSuitPaperView overrides
            // them afterwards when needed.
            holder.icon_suit_paper.setVisibility(View.GONE);
            holder.btn_analyse.setVisibility(View.VISIBLE);
            holder.btn_buy_suit.setVisibility(View.GONE);

            // Mark papers that are started but not finished with a saved icon.
            if (0 != complete_percent && !has_analysed) {
                // The icon is scaled to 60% of the text line height and keeps its aspect ratio:
                // with a 40 px line height and a 48×32 icon, it becomes 36×24.
                final int lineHeight = (int) (holder.text_paper_name
                        .getLineHeight() * 0.6);

                Html.ImageGetter imgGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;

                        if (source.equals("ic_saved")) {
                            drawable = getResources().getDrawable(
                                    R.drawable.ic_saved);
                        }

                        // Multiplying before dividing keeps integer precision in the width.
                        drawable.setBounds(0, 0, lineHeight
                                * drawable.getIntrinsicWidth()
                                / drawable.getIntrinsicHeight(), lineHeight);

                        return drawable;
                    }
                };

                // The name just set as plain text is re-parsed as HTML with an img tag added,
                // which the image getter resolves to the saved icon.
                String html = holder.text_paper_name.getText().toString()
                        + " <img src=\"ic_saved\"/>";
                holder.text_paper_name.setText(Html.fromHtml(html, imgGetter,
                        null));
            }
        }

        /**
         * Builds the normal row first. Authorized suit papers keep those buttons; unauthorized
         * ones get only the buy button. The suit icon is shown either way.
         */
        private void buildSuitPaperView(final ViewHolder holder,
                final JSONObject paper) {
            this.buildPaperView(holder, paper);

            // A missing "authorized" key counts as not authorized.
            if (!paper.optBoolean("authorized", false)) {
                holder.btn_analyse.setVisibility(View.GONE);
                holder.btn_doit.setVisibility(View.GONE);
                holder.btn_review.setVisibility(View.GONE);
                holder.btn_buy_suit.setVisibility(View.VISIBLE);

                holder.btn_buy_suit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only tells the student to buy the set on the website; its
                        // button does nothing beyond closing the dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("请登录示例网站购买套题")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                    }
                });
            }

            holder.icon_suit_paper.setVisibility(View.VISIBLE);
        }

        /**
         * Child views of one row, cached in the row view's tag.
         */
        class ViewHolder {
            public TextView text_paper_name;
            public TextView text_teacher_name;
            public TextView text_broadcast_time;
            public ImageView icon_suit_paper;

            public View btn_review;
            public View btn_doit;
            public View btn_analyse;
            public View btn_buy_suit;
        }
    }
}
