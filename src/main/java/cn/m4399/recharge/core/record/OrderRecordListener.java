package cn.m4399.recharge.core.record;

import cn.m4399.recharge.model.HistoryOrder;

/**
 * Hears about the order records of {@link OrderRecordManager}.
 */
public interface OrderRecordListener {
    /** A refresh from the platform has started. */
    void onLoadStart();

    /**
     * One record was added or changed its state. {@link OrderRecordManager} does not report it:
     * its listener reads the records back when a load finishes.
     */
    void onRecordChanged(HistoryOrder order);

    /** The refresh is over; count records of the current account are held. */
    void onLoadFinished(int count);
}
