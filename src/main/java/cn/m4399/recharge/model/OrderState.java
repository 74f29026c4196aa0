package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.ResUtils;

/** State of an order, as the platform reports it by code. */
public enum OrderState {
    /** Created, not paid yet. */
    UNPAID(0, "m4399_rec_order_state_unpaid"),
    SUCCESS(1, "m4399_rec_order_state_success"),
    FAILED(2, "m4399_rec_order_state_failed");

    private final int code;
    private final String textName;

    OrderState(int code, String textName) {
        this.code = code;
        this.textName = textName;
    }

    /** The state of the code; an unknown code counts as unpaid. */
    public static OrderState fromCode(int code) {
        for (OrderState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return UNPAID;
    }

    public int getCode() {
        return code;
    }

    /** The state as shown to the player. */
    public String getText() {
        return ResUtils.getString(textName);
    }
}
