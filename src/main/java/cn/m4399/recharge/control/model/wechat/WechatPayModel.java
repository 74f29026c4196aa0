package cn.m4399.recharge.control.model.wechat;

import cn.m4399.recharge.control.model.PayModel;

/**
 * The model of WeChat pay: its orders are asked for like every other order ({@link PayModel}).
 */
public class WechatPayModel extends PayModel {
}
