/*
 * Lists past recharge orders held by the shared OrderRecordManager. initView starts a load with
 * this fragment as listener; onLoadStart shows a progress dialog, and onLoadFinished dismisses it,
 * takes the manager's records and either attaches an adapter or shows the empty message and hides
 * the list container. The adapter reads the records field, so it reflects the array last fetched
 * in onLoadFinished.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.recharge.core.record.OrderRecordListener;
import cn.m4399.recharge.core.record.OrderRecordManager;
import cn.m4399.recharge.model.HistoryOrder;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.ui.widget.OrderRecordRow;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;

public class HistoryRecordFragment extends BaseFragment
        implements OrderRecordListener {

    private OrderRecordManager recordPresenter;
    private FtnnProgressDialog progressDialog;

    private HistoryOrder[] records;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(findLayoutId("m4399_rec_page_history_record"),
                              container, false);
        initView();
        return rootView;
    }

    @Override
    protected void initNavigation() {
        super.initNavigation();

        // Adds a back row that behaves like the system back button; the lookup may return null, in
        // which case nothing is bound.
        LinearLayout back = (LinearLayout) findView("ll_record_back");
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    protected void initVariables() {
        recordPresenter = OrderRecordManager.getInstance();
    }

    @Override
    protected void initView() {
        // The load reports back through onLoadStart and onLoadFinished on this fragment.
        recordPresenter.load(this);
    }

    private ListView recordList;

    @Override
    public void onLoadStart() {
        progressDialog = FtnnProgressDialog.createAndShow(getActivity(),
                                                              ResUtils.getString("m4399_rec_on_updating_order"));
    }

    @Override
    public void onRecordChanged(HistoryOrder order) {
    }

    @Override
    public void onLoadFinished(int count) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Records come from the manager; a null or empty array leads to the empty-state branch.
        records = recordPresenter.getRecords();
        if (records != null && records.length > 0) {
            Logger
                    .log("After refresh, %d record found.",
                            records.length);

            recordList = (ListView) findView("lv_order_list");
            if (recordList != null) {
                // Existing child views are cleared before a fresh adapter is attached.
                recordList.removeAllViewsInLayout();
                recordList = (ListView) findView("lv_order_list");
                recordList.setAdapter(new RecordAdapter());
            }
        } else {
            TextView noRecord = (TextView) findView("tv_no_record");
            noRecord.setVisibility(View.VISIBLE);

            LinearLayout container = (LinearLayout) findView("ll_record_container");
            container.setVisibility(View.GONE);
        }
    }

    /**
     * This adapter is only attached when records is non-empty, so getCount can read its length
     * directly.
     */
    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length;
        }

        @Override
        public Object getItem(int position) {
            return records[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built for every position rather than reusing convertView.
            return new OrderRecordRow(getActivity(),
                    records[position]);
        }

    }

}
